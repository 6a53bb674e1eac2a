package obbetra.filexpert.dialog.FunctionDialog.copy2;

import obbetra.filexpertcore.widgets.TabPageListener;

/**
 * Keeps the activity's current tab, whose page handles the dialog buttons.
 */
public class CopyToPageChangeListener implements TabPageListener {
    private final FileCopyToActivity activity;

    public CopyToPageChangeListener(FileCopyToActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentTab = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
