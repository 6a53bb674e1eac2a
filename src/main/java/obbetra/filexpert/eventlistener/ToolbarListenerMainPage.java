/*
 * Toolbar for the main page with exit, custom and back buttons. Exit finishes the FileLister
 * activity, and back calls its backProcess.
 */
package obbetra.filexpert.EventListener;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ToolbarListenerMainPage extends ToolbarListenerBase  {
	private FileLister mLister;
	
	private static final int[][] BUTTONS ;

	
	static {
		// The custom row uses the exit images and the cancel label.
		BUTTONS = new int[][]{
				/*
				 *                    touched view id,                       img id                  text view id                        normal image                                     pressed image                                       string resorce id
				 * */
				{R.id.toolbar_main_page_exit,                     R.id.toolbar_main_page_exit_img,        R.id.toolbar_main_page_exit_txt,          R.drawable.btn_exit_normal,                    R.drawable.btn_exit_pressed,                                      R.string.exit_app },
				{R.id.toolbar_main_page_custom,                   R.id.toolbar_main_page_custom_img,      R.id.toolbar_main_page_custom_txt,        R.drawable.btn_exit_normal,                    R.drawable.btn_exit_pressed,                                      R.string.cancel },
				{R.id.toolbar_main_page_back,                     R.id.toolbar_main_page_back_img,        R.id.toolbar_main_page_back_txt,          R.drawable.btn_back_normal,                    R.drawable.btn_back_pressed,                                      R.string.back },
		};
		
	}

	public ToolbarListenerMainPage(FileLister act) {
		super(BUTTONS,act);
		this.mLister = act;
	}

	@Override
	protected void executeClick(int touchedViewId) {
		// The custom button has no case, so releasing it only restores its normal look.
		switch (touchedViewId) {
			case R.id.toolbar_main_page_exit:
				mLister.finish();
				break;
			case R.id.toolbar_main_page_back:
				mLister.backProcess();
				break;
		}
	}

}
