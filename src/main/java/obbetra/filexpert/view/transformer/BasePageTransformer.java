package obbetra.filexpert.view.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer
{
	@Override
	public void transformPage(View page, float position) {
		// The base reset runs first so that scalePage and applyExtra can override pivot, scale and
		// translation.
		applyBaseTransform(page, position);
		scalePage(page, position);
		applyExtra(page, position);
	}

	/**
	 * Apply any pre/post animation transformations to the View here.
	 */
	protected void applyExtra(View page, float position) {

	}

	/**
	 * Whether the fade animation feature is enabled.
	 */
	protected boolean isAlphaEnabled() {
		return true;
	}

	/**
	 * Scales the page for the given position.
	 */
	protected abstract void scalePage(View page, float position);

	/**
	 * Whether the Y and X positions of the pages should be kept static at
	 * initial values.
	 */
	protected boolean keepsPosition() {
		return false;
	}

	/**
	 * Resets the page's transform, then sets its base translationX and alpha.
	 */
	protected void applyBaseTransform(View page, float position) {

		int pageWidth = page.getWidth();

		page.setRotationX(0);
		page.setRotationY(0);
		page.setRotation(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setPivotX(0);
		page.setPivotY(0);
		page.setTranslationY(0);
		// This cancels the pager's own scroll so pages stay put; width 400 at position 0.5 gives
		// -200.
		page.setTranslationX(keepsPosition() ? 0f : -pageWidth * position);

		if (isAlphaEnabled()) {
			// Pages one full width or more from centre are hidden; every page in between is fully
			// opaque.
			page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
		} else {
			page.setAlpha(1f);
		}
	}
}
