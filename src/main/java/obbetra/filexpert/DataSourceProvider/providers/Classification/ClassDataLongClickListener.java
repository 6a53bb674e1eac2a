/*
 * Shows a one-item popup menu for a long-pressed home entry and, if "create shortcut" is chosen,
 * asks the current provider to make a shortcut for that entry. showMenu builds a listener holding
 * the path and position, and the popup later calls onClick with the chosen string id.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification;

import android.content.Context;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.R;

public class ClassDataLongClickListener implements FePopuMenuListener {

	/**
	 * Popup item ids, which are also the whichButton values that onClick receives.
	 */
	private static int[] IDS = { R.string.create_shortcut };

	private String path;

	private int pos;

	public void onClick(int whichButton, Context ctx) {
		switch (whichButton) {
		case R.string.create_shortcut:
			// The cast assumes the active provider is a ClassDataProvider; any other provider
			// would throw ClassCastException here.
			ClassDataProvider p = (ClassDataProvider) FileLister
					.getCurrentProvider();
			p.createKindShortcut(path, pos);
			break;

		default:
			break;
		}
	}

	public ClassDataLongClickListener(String path, int pos) {
		this.path = path;
		this.pos = pos;
	}

	public static void showMenu(Context ctx, final String path, int pos) {
		ClassDataLongClickListener listener = new ClassDataLongClickListener(
				path, pos);
		FePopupMenu dlg = new FePopupMenu(IDS, ctx.getString(R.string.operation), ctx);
		dlg.registerOnClickListener(listener);
		dlg.popup();
	}

}
