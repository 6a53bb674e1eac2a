/*
 * Handles the main-page toolbar, whose button table comes from the caller; only the exit id
 * reacts, finishing the activity, and other ids are ignored.
 */
package obbetra.filexpert.toolbar;

import android.app.Activity;

import obbetra.filexpert.R;

public class MainPageToolbarListener extends ToolbarListenerBase {

    private Activity mLister;

    public MainPageToolbarListener(int[][] buttons, Activity act) {
        super(buttons, act);
        mLister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        switch (touchedViewId) {
            case R.id.toolbar_main_page_exit: {
                mLister.finish();
            } break;
        }
    }

}
