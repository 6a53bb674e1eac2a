/*
 * Toolbar action that calls finish on the lister when touched. ButtonBase loads this class
 * reflectively by name and reads its icon, label and normal and pressed drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonExit
{
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.finish();
	}

	public static int getImageResource()
	{
		return R.drawable.btn_exit_icon;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.exit_app;
	}
	
	public static int getImageIdPressed()
	{
		return R.drawable.btn_exit_pressed;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.btn_exit_normal;
	}
}
