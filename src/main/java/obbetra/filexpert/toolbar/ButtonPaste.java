/*
 * Toolbar action that runs the lister's pasteProcess: ButtonBase resolves this class by name and
 * calls handle on touch. The other methods supply its icon, label and drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonPaste
{
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.pasteProcess();
	}

	public static int getImageResource()
	{
		return R.drawable.btn_tb_paste;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.paste;
	}

	public static int getImageIdPressed()
	{
		return R.drawable.menu_paste_press;
	}

	public static int getImageIdNormal()
	{
		return R.drawable.menu_paste_normal;
	}
}
