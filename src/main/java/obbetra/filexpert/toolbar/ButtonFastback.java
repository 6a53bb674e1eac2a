/*
 * Toolbar action that opens the FeDirListener popup menu for the lister. ButtonBase loads this
 * class reflectively by name from the slot setting, calls handle on touch, and reads its icon,
 * label and drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.FeDirListener;
import obbetra.filexpert.R;

public class ButtonFastback {
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		FeDirListener.showMenu(lister);
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_fastback_icon;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.fastback;
	}
	
	public static int getImageIdPressed()
	{
		return R.drawable.btn_fastback_press;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.btn_fastback_normal;
	}
}
