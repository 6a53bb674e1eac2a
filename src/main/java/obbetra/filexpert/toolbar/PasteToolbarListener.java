/*
 * Drives the two-button toolbar shown while files sit on the clipboard: paste hands the current
 * fragment's provider to FileOperator, and cancel releases the clipboard and refreshes the lister.
 */
package obbetra.filexpert.toolbar;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;

public class PasteToolbarListener extends ToolbarListenerBase {
    private final static int[][] BUTTONS = {
            {R.id.toolbar_file_paste_paste, R.id.toolbar_file_paste_img, R.id.toolbar_file_paste_txt,
                    R.drawable.paste_icon, R.drawable.paste_icon, R.string.paste},
            {R.id.toolbar_file_paste_cancel, R.id.toolbar_file_paste_cancel_img, R.id.toolbar_file_paste_cancel_txt,
                    R.drawable.canceled_icon, R.drawable.canceled_icon, R.string.cancel}
    };

    private FileLister mLister;

    public PasteToolbarListener(FileLister act) {
        super(BUTTONS, act);
        mLister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        switch (touchedViewId) {
            case R.id.toolbar_file_paste_paste: {
                // The provider is read at click time, so the paste targets whichever fragment is
                // current then, not the one where the copy began.
                FileOperator.PasteProcess(FileLister.getInstance().getCurrentFragment().getCurrentProvider());
            } break;
            case R.id.toolbar_file_paste_cancel: {
                FileOperator.releaseClipboard();
                mLister.refresh();
            } break;
        }
    }
}
