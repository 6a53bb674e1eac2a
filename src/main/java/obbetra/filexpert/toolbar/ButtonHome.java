/*
 * Toolbar action that calls the lister's openHomeDirectory when touched. ButtonBase loads this
 * class reflectively by name and reads its icon, label and normal and pressed drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonHome {
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.openHomeDirectory();
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_home_icon;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.home;
	}
	
	public static int getImageIdPressed()
	{
		return R.drawable.btn_home_pressed;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.btn_home_normal;
	}
}
