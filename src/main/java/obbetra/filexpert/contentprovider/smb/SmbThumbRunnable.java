package obbetra.filexpert.contentprovider.smb;

import obbetra.filexpert.R;
import obbetra.filexpertcore.widgets.FeImageView;

/** Puts the Smb account icon on its row, on the UI thread. */
class SmbThumbRunnable implements Runnable {
	private final SmbAccountContentProvider provider;
	private final FeImageView imageView;

	SmbThumbRunnable(SmbAccountContentProvider provider, FeImageView imageView) {
		this.provider = provider;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		if (imageView != null) {
			imageView.setImageResource(R.drawable.img_network_windows_icon);
		}
	}
}
