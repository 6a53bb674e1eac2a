/*
 * Toolbar action that shows the NewOperateMenu popup for the lister. ButtonBase loads this class
 * reflectively by name from the slot setting, calls handle on touch, and reads its icon, label and
 * drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.NewOperateMenu;
import obbetra.filexpert.R;

public class ButtonNew {
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		NewOperateMenu.showMenu(lister);
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_new_icon;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.create_somthing;
	}

	public static int getImageIdPressed()
	{
		return R.drawable.btn_new_pressed;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.btn_new_normal;
	}	
}
