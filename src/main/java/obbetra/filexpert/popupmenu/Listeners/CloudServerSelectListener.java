/*
 * Shows a one-item dialog of cloud servers and handles the click on the same context, which must
 * be a FileLister. The clicked index is mapped through MENU_IDS, and after the choice is handled
 * the lister is always refreshed.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.MenuIds;

public class CloudServerSelectListener {
	/**
	 * Supplies both the dialog labels and the id lookup, so label order and id order are the same
	 * by construction.
	 */
	public static int[] MENU_IDS = { R.string.baidu };

	public static void showMenu(final Context context) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CloudServerSelectListener listener = new CloudServerSelectListener();
				listener.onMenuClick(context, ArrayToArrayList.toList(MENU_IDS),
						which);
			}
		};
		new AlertDialog.Builder(context).setTitle(R.string.oper)
				.setItems(MenuIds.toList(context, MENU_IDS), listener).show();
	}

	public void onMenuClick(Context context, ArrayList<Integer> menuIds,
			int which) {
		FileLister lister = (FileLister) context;
		// The Integer from the list is unboxed for the comparison with the resource id.
		if (menuIds.get(which) == R.string.baidu) {
			// Choosing this entry requires the current provider to be a NetworkServerDataProvider,
			// otherwise the cast throws ClassCastException.
			NetworkServerDataProvider currentProvider = (NetworkServerDataProvider) lister
					.getCurrentProvider();
		}
		lister.refresh();
	}
}
