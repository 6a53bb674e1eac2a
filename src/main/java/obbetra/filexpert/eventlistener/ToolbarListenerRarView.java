/*
 * Supplies a two-button toolbar layout to the shared base listener and maps clicks to actions;
 * only the back button does anything, handing control to the lister's back handling.
 */
package obbetra.filexpert.EventListener;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ToolbarListenerRarView extends ToolbarListenerBase {

	private static final int[][] BUTTONS = {
		{
			R.id.toolbar_rar_view_custom,
			R.id.toolbar_rar_view_custom_img,
			R.id.toolbar_rar_view_custom_txt,
			R.drawable.btn_exit_normal,
			R.drawable.btn_exit_pressed,
			R.string.cancel
		},
		{
			R.id.toolbar_rar_view_back,
			R.id.toolbar_rar_view_back_img,
			R.id.toolbar_rar_view_back_txt,
			R.drawable.btn_back_normal,
			R.drawable.btn_back_pressed,
			R.string.back
		}
	};

	private FileLister mLister;

	public ToolbarListenerRarView(FileLister act) {
		super(ToolbarListenerRarView.BUTTONS, act);
		mLister = act;
	}
	
	@Override
	protected void executeClick(int touchedViewId) {
		// Ids other than the back button, including the first row's, fall to the empty default and
		// do nothing.
		switch (touchedViewId) {
			case R.id.toolbar_rar_view_back :
				mLister.backProcess();
				break;
			default:
		}
	}

}
