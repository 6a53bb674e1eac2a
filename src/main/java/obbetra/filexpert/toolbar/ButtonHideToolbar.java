/*
 * Toolbar action that hides the toolbar through the lister, saves the resulting state and
 * refreshes.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonHideToolbar {
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.hideToolbar();
		// Saves whatever mShowToolbar holds after hideToolbar has run, so the order of these calls
		// decides what is persisted.
		lister.mSettings.setShowToolBarState(lister.mShowToolbar);
		lister.refresh();
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_tb_hidetb;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.hide_toolbar;
	}
	
	public static int getImageIdPressed() {
		return R.drawable.menu_hidden_tb_press;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.menu_hidden_tb_normal;
	}
	
}
