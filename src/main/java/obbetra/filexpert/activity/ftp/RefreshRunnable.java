/*
 * Runnable that calls refreshContent on the FtpFragment it was built with; FtpFragment posts it
 * with a delay.
 */
package obbetra.filexpert.activity.ftp;

public class RefreshRunnable implements Runnable {
    private final FtpFragment fragment;

    public RefreshRunnable(FtpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.refreshContent();
    }
}
