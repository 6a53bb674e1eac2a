/*
 * Binds the search-result toolbar's buttons to the operations the file toolbar offers: select all,
 * copy, cut and delete through FileOperator on the current provider, plus a back button that
 * clears the selection. The base class attaches touch handling to each BUTTONS row and calls
 * executeClick with the row's first id after an uncancelled press.
 */
package obbetra.filexpert.toolbar;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;

public class SearchToolbarListener extends ToolbarListenerBase {

    private FileLister mLister;

    /**
     * Row order only sets the search order in btnIndex; the back row reuses the cancel icon and
     * label.
     */
    private final static int[][] BUTTONS = {
            {R.id.toolbar_search_result_selall, R.id.toolbar_search_result_selall_img, R.id.toolbar_search_result_selall_txt,
                    R.drawable.select_icon, R.drawable.select_icon, R.string.selall},
            {R.id.toolbar_search_result_copy, R.id.toolbar_search_result_copy_img, R.id.toolbar_search_result_copy_txt,
                    R.drawable.copy_icon, R.drawable.copy_icon, R.string.copy},
            {R.id.toolbar_search_result_cut, R.id.toolbar_search_result_cut_img, R.id.toolbar_search_result_cut_txt,
                    R.drawable.cut_icon, R.drawable.cut_icon, R.string.cut},
            {R.id.toolbar_search_result_delete, R.id.toolbar_search_result_delete_img, R.id.toolbar_search_result_delete_txt,
                    R.drawable.recycle_icon, R.drawable.recycle_icon, R.string.delete},
            {R.id.toolbar_search_result_back, R.id.toolbar_search_result_back_img, R.id.toolbar_search_result_back_txt,
                    R.drawable.canceled_icon, R.drawable.canceled_icon, R.string.cancel},
    };

    public SearchToolbarListener(FileLister act) {
        super(BUTTONS, act);
        mLister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        // Read before the switch on every click; the select-all branch ignores it and the base
        // reads the provider again.
        FeDataProvider provider = FileLister.getInstance().getCurrentFragment().getCurrentProvider();
        switch (touchedViewId) {
            case R.id.toolbar_search_result_selall: {
                onClickSelectAll(touchedViewId);
            }
            break;
            case R.id.toolbar_search_result_copy: {
                FileOperator.CopyCutProcess(provider, false);
            }
            break;
            // Passing true selects cut, false selects copy.
            case R.id.toolbar_search_result_cut: {
                FileOperator.CopyCutProcess(provider, true);
            }
            break;
            case R.id.toolbar_search_result_delete: {
                FileOperator.deleteProcessFirstStep(provider);
            }
            break;
            case R.id.toolbar_search_result_back: {
                // Only clears the selection and redraws; no navigation happens here.
                provider.deselectAll();
                mLister.refresh();
            }
            break;
        }
    }

}
