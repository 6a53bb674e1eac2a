/*
 * Binds the file-list toolbar's five buttons (delete, copy, cut, select all, cancel) to actions on
 * the current fragment's data provider. The base class wires each row of BUTTONS to its views and
 * turns a completed press into executeClick with the row's first id. This class maps that id to a
 * FileOperator call or a selection change, and refreshes the lister where the list must redraw.
 */
package obbetra.filexpert.toolbar;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;

public class FileToolbarListener extends ToolbarListenerBase {

    private FileLister mLister;

    /**
     * Each row follows the ResouceIndex column order: clickable layout, image view, text view,
     * normal and pressed drawables, label string.
     */
    private final static int[][] BUTTONS = {
            {R.id.toolbar_file_list_delete, R.id.toolbar_file_list_delete_img, R.id.toolbar_file_list_delete_txt,
                    R.drawable.recycle_icon, R.drawable.recycle_icon, R.string.delete},
            {R.id.toolbar_file_list_copy, R.id.toolbar_file_list_copy_img, R.id.toolbar_file_list_copy_txt,
                    R.drawable.copy_icon, R.drawable.copy_icon, R.string.copy},
            {R.id.toolbar_file_list_cut, R.id.toolbar_file_list_cut_img, R.id.toolbar_file_list_cut_txt,
                    R.drawable.cut_icon, R.drawable.cut_icon, R.string.cut},
            {R.id.toolbar_file_list_selall, R.id.toolbar_file_list_selall_img, R.id.toolbar_file_list_selall_txt,
                    R.drawable.select_icon, R.drawable.select_icon, R.string.selall},
            {R.id.toolbar_file_list_cancle, R.id.toolbar_file_list_cancle_img, R.id.toolbar_file_list_cancle_txt,
                    R.drawable.canceled_icon, R.drawable.canceled_icon, R.string.cancel}
    };

    public FileToolbarListener(FileLister act) {
        super(BUTTONS, act);
        mLister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        // Fetched once per click from the lister singleton rather than mLister; the select-all
        // branch ignores it, since the base reads the provider again.
        FeDataProvider provider = FileLister.getInstance().getCurrentFragment().getCurrentProvider();
        switch (touchedViewId) {
            case R.id.toolbar_file_list_delete: {
                FileOperator.deleteProcessFirstStep(provider);
            }
            break;
            case R.id.toolbar_file_list_copy: {
                // The boolean picks cut when true and copy when false.
                FileOperator.CopyCutProcess(provider, false);
            }
            break;
            case R.id.toolbar_file_list_cut: {
                FileOperator.CopyCutProcess(provider, true);
            }
            break;
            case R.id.toolbar_file_list_selall: {
                onClickSelectAll(touchedViewId);
            }
            break;
            case R.id.toolbar_file_list_cancle: {
                // Clears the selection, then refreshes so the list drops its selection marks.
                provider.deselectAll();
                mLister.refresh();
            }
            break;
        }
    }

}
