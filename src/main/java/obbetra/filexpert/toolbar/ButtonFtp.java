/*
 * Toolbar action that runs the lister's ftpProcess when touched. ButtonBase loads this class
 * reflectively by name and reads its icon, ftp_on label and normal and pressed drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonFtp {
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.ftpProcess();
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_tb_ftp;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.ftp_on;
	}
	
	public static int getImageIdPressed() {
		return R.drawable.menu_ftp_press;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.menu_ftp_normal;
	}
}
