/*
 * Handles the bookmark toolbar's select-all and delete buttons. The selection is a static list
 * shared by all instances, filled either through the static add, remove and contains helpers or by
 * select-all, while selall records which way the next select-all press goes. Delete first shows a
 * confirmation dialog; only the positive button removes the selected bookmarks through the
 * lister's bookmark manager, clears the selection, resets the toggle and its button text, and
 * refreshes the lister.
 */
package obbetra.filexpert.eventlistener;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FEAlertDialog;
import obbetra.filexpert.FeBookmark;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class BookmarkToolbarListener extends ToolbarListenerBase {

    /**
     * Static, so the selection outlives any one listener and is shared between instances; being an
     * ArrayList, adding the same bookmark twice keeps two entries and one remove drops only one of
     * them.
     */
    private static final List<FeBookmark> selected = new ArrayList<FeBookmark>();

    /**
     * Each row holds a button's touched, image and text view ids followed by its normal and
     * pressed drawables, and is handed to the base constructor.
     */
    private static final int[][] BUTTONS = {
        {R.id.toolbar_bookmark_selall_touched, R.id.toolbar_bookmark_selall_img, R.id.toolbar_bookmark_selall_txt, R.drawable.btn_selall_normal, R.drawable.btn_selall_pressed},
        {R.id.toolbar_bookmark_delete_touched, R.id.toolbar_bookmark_delete_img, R.id.toolbar_bookmark_delete_txt, R.drawable.btn_delete_normal, R.drawable.btn_delete_pressed}};

    private FileLister mFl;

    private boolean selall = false;

    public BookmarkToolbarListener(FileLister fl) {
        super(BUTTONS, fl);
        this.mFl = fl;
    }

    public static boolean addSelected(FeBookmark bm) {
        boolean b = selected.add(bm);
        return b;
    }

    public static boolean removeSelected(FeBookmark bm) {
        boolean b = selected.remove(bm);
        return b;
    }

    public static boolean isSelected(FeBookmark bm) {
        boolean b = selected.contains(bm);
        return b;
    }
    
    @Override
    protected void executeClick(int touchedViewId) {
        switch (touchedViewId) {
            case R.id.toolbar_bookmark_selall_touched:
                selectAll(touchedViewId);
                mFl.refresh();
                break;
            case R.id.toolbar_bookmark_delete_touched:
                removeSelected();
                break;
        }
    }
    
    private void selectAll(int touchedViewId) {
        // With no bookmarks nothing happens: the selection, the toggle and the button text all
        // stay as they were.
        if (!mFl.mBookmarkMgr.list().isEmpty()) {
            if (!selall) {/*全选*/
                // Clearing first keeps entries added one by one from being duplicated when
                // everything is added.
                selected.clear();
                selected.addAll(mFl.mBookmarkMgr.listBookmark());
                changeBtnText(touchedViewId,  mFl.getString(R.string.removeall));
                selall = true;
            } else {/*取消全选*/
                selected.clear();
                changeBtnText(touchedViewId, mFl.getString(R.string.selall));
                selall = false;
            }
        }
    }
    
    private void removeSelected() {
        FEAlertDialog.Builder fb = new FEAlertDialog.Builder(mFl, mFl.getString(R.string.warning), mFl.getString(R.string.alert_remove_bookmar_msg));
        ClickListener lis = new ClickListener();
        fb.setPositiveButton(mFl.getString(R.string.Okay), lis);
        fb.setNegativeButton(mFl.getString(R.string.cancel), lis);;
        fb.show();
    }

    private class ClickListener implements android.content.DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dlg, int btn) {
            dlg.dismiss();
            // Only the positive button deletes; the dialog has already been dismissed, so the
            // negative button just closes it.
            switch (btn) {
                case DialogInterface.BUTTON_POSITIVE:
                    doRemoveSelected();
                    mFl.refresh();
                    break;
            }
        }
    }
    
    private void doRemoveSelected() {
        mFl.mBookmarkMgr.remove(selected);
        // The selection is emptied and selall reset after removal, so the next select-all press
        // selects everything again and the button shows the select-all text.
        selected.clear();
        selall = false;
        changeBtnText(R.id.toolbar_bookmark_selall_touched, mFl.getString(R.string.selall));
    }
}
