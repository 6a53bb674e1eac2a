package obbetra.filexpert.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the pager page transformers: puts each page back to its resting state, then lets the
 * subclass move it for its position (-1 left, 0 centre, 1 right).
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

	protected abstract void onTransform(View view, float position);

	@Override
	public void transformPage(View view, float position) {
		onPreTransform(view, position);
		onTransform(view, position);
	}

	protected void onPreTransform(View view, float position) {
		view.setRotationX(0);
		view.setRotationY(0);
		view.setRotation(0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setPivotX(0);
		view.setPivotY(0);
		view.setTranslationY(0);
		view.setTranslationX(0);
		// pages further than one screen away are hidden
		view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
	}
}
