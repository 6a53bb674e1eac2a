package obbetra.filexpert;

/**
 * Start-up work that runs on its own thread while FileLister shows the splash: the settings, the
 * bookmarks and the first page's data are loaded here. When it is done, FileLister becomes the
 * main lister on the UI thread.
 */
public class SplashLoader implements Runnable {

	private final FileLister mLister;

	public SplashLoader(FileLister lister) {
		mLister = lister;
	}

	@Override
	public void run() {
		try {
			mLister.loadStartupData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The splash stays for its whole fade-in, which plays from when the splash shows on top.
		while (!mLister.isFinishing()) {
			long shownAt = mLister.splashShownAt;
			long rest = shownAt == 0 ? 50 : mLister.animationDuration - (System.currentTimeMillis() - shownAt);
			if (rest <= 0) {
				break;
			}
			try {
				Thread.sleep(Math.min(rest, 50));
			} catch (InterruptedException e) {
				return;
			}
		}
		mLister.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A splash closed before the work ended stays closed.
				if (!mLister.isFinishing()) {
					mLister.showLister();
				}
			}
		});
	}
}
