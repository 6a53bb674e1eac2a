/*
 * Toolbar action that calls the lister's donateViaWeb when touched. ButtonBase loads this class
 * reflectively by name and reads its icon, donation label and normal and pressed drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonDonate {
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.donateViaWeb();
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_tb_donate;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.donation;
	}
	
	public static int getImageIdPressed() {
		return R.drawable.menu_donate_press;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.menu_donate_normal;
	}
}
