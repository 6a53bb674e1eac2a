package obbetra.filexpert.contentprovider.smb;

import obbetra.filexpert.R;
import obbetra.filexpertcore.widgets.FeImageView;

/** Puts the Ftp account icon on its row, on the UI thread. */
class FtpThumbRunnable implements Runnable {
	private final FtpAccountContentProvider provider;
	private final FeImageView imageView;

	FtpThumbRunnable(FtpAccountContentProvider provider, FeImageView imageView) {
		this.provider = provider;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		if (imageView != null) {
			imageView.setImageResource(R.drawable.img_network_ftp_icon);
		}
	}
}
