/*
 * Toolbar action that starts a batch delete: ButtonBase resolves this class by name and calls
 * handle, which runs the lister's batchDeleteProcess. The other methods supply its icon, label and
 * normal and pressed drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonDelete
{
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.batchDeleteProcess();
	}

	public static int getImageResource()
	{
		return R.drawable.btn_tb_del;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.delete;
	}

	public static int getImageIdNormal()
	{
		return R.drawable.btn_delete_normal;
	}
	
	public static int getImageIdPressed()
	{
		return R.drawable.btn_delete_pressed;
	}

}
