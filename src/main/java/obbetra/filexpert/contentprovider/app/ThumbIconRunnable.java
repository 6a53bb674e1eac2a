package obbetra.filexpert.contentprovider.app;

import android.graphics.drawable.Drawable;

import obbetra.filexpertcore.widgets.FeImageView;

/** Puts an app's icon on its row, on the UI thread. */
class ThumbIconRunnable implements Runnable {
	private final AppContentProvider provider;
	private final String uri;
	private final FeImageView imageView;
	private final Drawable icon;

	ThumbIconRunnable(AppContentProvider provider, String uri, FeImageView imageView, Drawable icon) {
		this.provider = provider;
		this.uri = uri;
		this.imageView = imageView;
		this.icon = icon;
	}

	@Override
	public void run() {
		if (imageView != null) {
			imageView.setImageDrawable(icon);
		}
	}
}
