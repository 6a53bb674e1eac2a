/*
 * Toolbar for the plain file list with select-all, paste, copy, cut, delete and back buttons. Copy
 * and cut both call FileOperator.CopyCutProcess and differ only in the flag: false for copy and
 * true for cut. Paste and delete likewise hand the current provider to FileOperator, and back goes
 * to the lister.
 */
package obbetra.filexpert.EventListener;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;

public class ToolbarListenerFileList extends ToolbarListenerBase {

    private static final int[][] BUTTONS;
    private FileLister mLister;

    static {
        // Each row's first id must be matched by a case in executeClick. A row without a case
        // would draw and animate but do nothing on release.
        BUTTONS = new int[][]{
				/*
				 *                    touched view id,              img id                    text view id                   normal image                               pressed image                                   string resorce id
				 * */
                {R.id.toolbar_file_list_selall, R.id.toolbar_file_list_selall_img, R.id.toolbar_file_list_selall_txt, R.drawable.btn_selall_normal, R.drawable.btn_selall_pressed, R.string.selall},
                {R.id.toolbar_file_list_paste, R.id.toolbar_file_list_paste_img, R.id.toolbar_file_list_paste_txt, R.drawable.btn_paste_normal, R.drawable.btn_paste_pressed, R.string.paste},
                {R.id.toolbar_file_list_copy, R.id.toolbar_file_list_copy_img, R.id.toolbar_file_list_copy_txt, R.drawable.btn_copy_normal, R.drawable.btn_copy_pressed, R.string.copy},
                {R.id.toolbar_file_list_cut, R.id.toolbar_file_list_cut_img, R.id.toolbar_file_list_cut_txt, R.drawable.btn_cut_normal, R.drawable.btn_cut_pressed, R.string.cut},
                {R.id.toolbar_file_list_delete, R.id.toolbar_file_list_delete_img, R.id.toolbar_file_list_delete_txt, R.drawable.btn_delete_normal, R.drawable.btn_delete_pressed, R.string.delete},
                {R.id.toolbar_file_list_back, R.id.toolbar_file_list_back_img, R.id.toolbar_file_list_back_txt, R.drawable.tb_file_list_back, R.drawable.tb_file_list_back_pressed, R.string.back},
        };

    }

    public ToolbarListenerFileList(FileLister act) {
        super(BUTTONS, act);
        this.mLister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        // Used by the copy, cut and delete cases. Paste reads FileLister.getCurrentProvider() a
        // second time instead of using this local.
        FeDataProvider provider = FileLister.getCurrentProvider();
        switch (touchedViewId) {
            case R.id.toolbar_file_list_selall:
                onClickSelectAll(touchedViewId);
                break;
            case R.id.toolbar_file_list_paste:
                FileOperator.PasteProcess(FileLister.getCurrentProvider());
                break;
            case R.id.toolbar_file_list_copy:
                FileOperator.CopyCutProcess(provider, false);
                break;
            case R.id.toolbar_file_list_cut:
                // Same call as copy, with true marking a cut.
                FileOperator.CopyCutProcess(provider, true);
                break;
            case R.id.toolbar_file_list_delete:
                FileOperator.deleteProcessFirstStep(provider);
                break;
            case R.id.toolbar_file_list_back:
                mLister.backProcess();
                break;
        }
    }

}
