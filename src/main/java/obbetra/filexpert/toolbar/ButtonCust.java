/*
 * Toolbar action that calls the lister's openToolbarCust when touched. ButtonBase loads this class
 * reflectively by name and reads its icon, label and normal and pressed drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonCust {
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.openToolbarCust();
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_tb_freetb;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.tb_cust;
	}
	
	public static int getImageIdNormal()
	{
		return R.drawable.menu_free_tb_normal;
	}
	
	public static int getImageIdPressed()
	{
		return R.drawable.menu_free_tb_press;
	}
}
