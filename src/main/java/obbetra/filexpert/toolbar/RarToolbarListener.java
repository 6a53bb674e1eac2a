/*
 * Handles the archive-view toolbar; its button table has no rows, and executeClick maps only the
 * back id, which calls the lister's backProcess.
 */
package obbetra.filexpert.toolbar;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class RarToolbarListener extends ToolbarListenerBase {

    private final static int[][] BUTTONS = new int[][] {
    };

    private FileLister mLister;

    public RarToolbarListener(FileLister act) {
        super(BUTTONS, act);
        mLister = act;
    }


    @Override
    protected void executeClick(int touchedViewId) {
        switch (touchedViewId) {
            case R.id.toolbar_rar_view_back:
                mLister.backProcess();
                break;
        }
    }

}
