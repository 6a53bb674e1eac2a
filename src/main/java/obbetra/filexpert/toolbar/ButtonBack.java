/*
 * Toolbar action that steps back: ButtonBase finds this class by name through reflection, and its
 * static handle calls the lister's backProcess. The other methods supply its icon, label and
 * drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonBack
{
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.backProcess();
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_tb_back;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.back;
	}
	
	public static int getImageIdPressed()
	{
		return R.drawable.menu_back_press;
	}
	
	
	public static int getImageIdNormal()
	{
		return R.drawable.menu_back_normal;
	}
	
}
