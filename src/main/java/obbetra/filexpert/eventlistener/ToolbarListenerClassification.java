/*
 * Toolbar for a classified file list with copy, delete, select-all and back buttons. Each click
 * reads the current provider from FileLister and hands it to FileOperator. Copy passes false, the
 * same flag the file list toolbar uses for copy as opposed to cut.
 */
package obbetra.filexpert.EventListener;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;

public class ToolbarListenerClassification extends ToolbarListenerBase{
	private FileLister lister;
	private static final int[][] BUTTONS ; 

	static {
		// The first column of each row must match a case label in executeClick; a row without one
		// still animates but does nothing on release.
		BUTTONS = new int[][]{
				/*
				 *                    touched view id,              img id                    text view id                   normal image                               pressed image                                   string resorce id
				 * */
				{R.id.toolbar_cf_copy,                       R.id.toolbar_cf_copy_img,             R.id.toolbar_cf_copy_txt,             R.drawable.btn_copy_normal,        R.drawable.btn_copy_pressed,                R.string.copy},
				{R.id.toolbar_cf_delete,                     R.id.toolbar_cf_delete_img,           R.id.toolbar_cf_delete_txt,           R.drawable.btn_delete_normal,      R.drawable.btn_delete_pressed,              R.string.delete},
				{R.id.toolbar_cf_selall,                     R.id.toolbar_cf_selall_img,           R.id.toolbar_cf_selall_txt,           R.drawable.btn_selall_normal,      R.drawable.btn_selall_pressed,              R.string.selall},
				{R.id.toolbar_class_list_back,               R.id.toolbar_class_list_back_img,     R.id.toolbar_class_list_back_txt,     R.drawable.btn_back_normal,        R.drawable.btn_back_pressed,                R.string.back},
		};
		
	}
	
	public ToolbarListenerClassification(FileLister act) {
		super(BUTTONS,act);
		lister = act;
	}

	@Override
	protected void executeClick(int touchedViewId) {
		// Read once per click, before the switch, so each case acts on the provider that is
		// current when the button is released.
		FeDataProvider provider = FileLister.getCurrentProvider();
		switch (touchedViewId) {
			case R.id.toolbar_cf_copy:
				FileOperator.CopyCutProcess(provider,false);
				break;
			case R.id.toolbar_cf_delete:
				FileOperator.deleteProcessFirstStep(provider);
				break;
			case R.id.toolbar_cf_selall:
				onClickSelectAll(touchedViewId);
				break;
			// Back is passed on to the lister's own backProcess.
			case R.id.toolbar_class_list_back:
				lister.backProcess();
				break;
		}
	}

}
