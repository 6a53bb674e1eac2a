/*
 * Toolbar action that starts a batch copy: ButtonBase resolves this class by name and calls
 * handle, which runs the lister's batchCopyProcess. The other methods supply its icon, label and
 * drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonCopy
{
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.batchCopyProcess();
	}
	
	public static int getImageResource()
	{
		return R.drawable.btn_tb_copy;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.copy;
	}

	public static int getImageIdPressed()
	{
		return R.drawable.menu_copy_press;
	}

	public static int getImageIdNormal()
	{
		return R.drawable.menu_copy_normal;
	}	
}
