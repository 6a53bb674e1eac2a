package obbetra.filexpert.view.transformer;

import android.view.View;

public class ZoomOutPageTransformer extends BasePageTransformer {

	@Override
	protected void scalePage(View page, float position) {

		// Scale shrinks linearly with distance from centre; positions -0.25 and 0.25 both give
		// 0.75.
		final float scale = position < 0f ? position + 1f : 1f - position;
		
		// Pivot is at the left edge for left pages and the right edge for right pages.
		page.setPivotX(position < 0f ? 0f : page.getWidth());
		page.setScaleX(scale);
	}

	@Override
	protected void applyExtra(View page, float position) {

		// Outside [-1,1] the base transform's pinning translation is reset to 0.
		if (position < -1f) { // [-Infinity,-1)
			// This page is way off-screen to the left.
			page.setTranslationX(0f);

		} else if (position <= 1f) { // [-1,1]

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			page.setTranslationX(0f);
		}
	}
}
