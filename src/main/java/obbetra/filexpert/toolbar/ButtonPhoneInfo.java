/*
 * Toolbar action that shows system information in the lister. ButtonBase loads this class
 * reflectively by name and reads its icon, label and drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.SysInfo;

public class ButtonPhoneInfo {
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		// The body comes from SysInfo.getSysInfo() and the title from R.string.info, the same
		// string used as this button's label.
		lister.showInfo(SysInfo.getSysInfo(), lister.getString(R.string.info), true);
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_tb_phoneinfo;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.info;
	}

	public static int getImageIdPressed() {
		return R.drawable.menu_phonedetail_press;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.menu_phonedetail_normal;
	}
}
