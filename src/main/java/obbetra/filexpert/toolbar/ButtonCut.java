/*
 * Toolbar action that starts a batch cut: ButtonBase resolves this class by name and calls handle,
 * which runs the lister's batchCutProcess. The other methods supply its icon, label and drawables.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonCut
{
	public static void handle(FileLister lister, ToolbarEventListener listener)
	{
		lister.batchCutProcess();
	}

	public static int getImageResource()
	{
		return R.drawable.btn_tb_cut;
	}
	
	public static int getDisplayNameResourceId()
	{
		return R.string.cut;
	}
	
	public static int getImageIdNormal() {
		return R.drawable.menu_cut_normal;
	}
	
	public static int getImageIdPressed() {
		return R.drawable.menu_cut_press;
	}
}
