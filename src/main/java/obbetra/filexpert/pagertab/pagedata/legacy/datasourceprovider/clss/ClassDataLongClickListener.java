/*
 * Shows a one-entry popup menu on long press of a category row. When "create shortcut" is picked,
 * it passes the remembered path and position to the current fragment's provider. showMenu is the
 * entry point and builds a new listener for each press, so each popup carries its own path and
 * position.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss;

import android.content.Context;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;

public class ClassDataLongClickListener implements FePopuMenuListener {
	private String path;
	private int pos;
	
	private static int[] IDS = { R.string.create_shortcut };
	
	@Override
	public void onClick(int id, Context context) {
		switch (id) {
		case R.string.create_shortcut: {
					// Assumes the current provider is a ClassDataProvider; any other provider type
					// makes this cast throw ClassCastException.
					ClassDataProvider p = (ClassDataProvider)FileLister.getInstance().getCurrentFragment().getCurrentProvider();
					p.createKindShortcut(path, pos);
				
				break;
			}
		}

	}

	public ClassDataLongClickListener(String path, int pos) {
		this.path = path;
		this.pos = pos;
	}
	
	public static void showMenu(Context context, String path, int pos) {
		ClassDataLongClickListener listener = new ClassDataLongClickListener(path, pos);
		
		FePopupMenu dlg = new FePopupMenu(IDS, context.getString( R.string.operation ), context);
		dlg.registerOnClickListener(listener);
		dlg.popup();
	}
	
}
