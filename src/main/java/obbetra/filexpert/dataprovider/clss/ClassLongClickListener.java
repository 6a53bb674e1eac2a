/*
 * Shows a long-press menu for a class entry whose only item is create_shortcut. showMenu builds
 * the dialog from IDS; a click creates a listener object holding path and pos and maps the clicked
 * position back to a string id through the same array, so dialog items and IDS stay aligned. The
 * shortcut is created through the current fragment's provider, which must be a ClassDataProvider
 * for the cast to succeed.
 */
package obbetra.filexpert.dataprovider.clss;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.MenuIds;

public class ClassLongClickListener {
	private String path;
	private int pos;
	/**
	 * Menu string ids; the position of a dialog click indexes into this array.
	 */
	private static int[] IDS = { R.string.create_shortcut, };

	public void onMenuClick(Context context, ArrayList<Integer> list, int which) {
		if (list.get(which).intValue() == R.string.create_shortcut) {
			ClassDataProvider p = (ClassDataProvider) FileLister.getInstance()
					.getCurrentFragment().getCurrentProvider();
			p.createKindShortcut(path, pos);
			// The action is recorded after the shortcut is created, under the provider's handle
			// mode.
			StatisticsHelper.recordActionIdClick(p.getHandleMode(),
					20, 2);
		}
	}

	public ClassLongClickListener(String path, int pos) {
		this.path = path;
		this.pos = pos;
	}

	public static void showMenu(final Context context, final String path, final int pos) {

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClassLongClickListener ld = new ClassLongClickListener(path,
						pos);
				ld.onMenuClick(context, ArrayToArrayList.toList(IDS), which);
			}
		};
		AlertDialog.Builder b = new AlertDialog.Builder(context)
				.setTitle(R.string.operation)
				.setItems(MenuIds.toList(context, IDS), listener);
		b.show();
	}

}
