/*
 * Lets the user pick a compression format for one target file in a fragment. showMenu shows the
 * format dialog, and each click builds a new instance bound to that fragment and target and
 * resolves the clicked index through MENU_IDS. The zip entry calls the fragment's zipUnzip with
 * UTF8 as the encoding and shows a toast when it returns false.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.MenuIds;

public class CompressMethodListener {
	private BaseFragment mFragment;
	private FeLogicFile target;
	/**
	 * Index order here is the order of the dialog items, so which maps straight to a format id.
	 */
	private final static int[] MENU_IDS = { R.string.zipformat, R.string.zip7, };

	public CompressMethodListener(final BaseFragment fragment,
			FeLogicFile target) {
		this.mFragment = fragment;
		this.target = target;
	}

	public static void showMenu(final Context context,
			final BaseFragment fragment, final FeLogicFile target) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new CompressMethodListener(fragment, target).onMenuClick(
						context, ArrayToArrayList.toList(MENU_IDS), which);
			}
		};
		// The title is a literal string, not a resource, so it is not localized.
		new AlertDialog.Builder(context).setTitle("Choose Compression Method")
				.setItems(MenuIds.toList(context, MENU_IDS), listener).show();
	}

	public void onMenuClick(Context context, ArrayList<Integer> menuIds,
			int which) {
		if (menuIds.get(which) == R.string.zipformat) {
			// A false result from zipUnzip is the only failure reported; the toast is posted
			// safely from any thread.
			if (!mFragment.zipUnzip(target, "UTF8")) {
				FeUtil.showToastSafeWay("Failed!");
			}
		}
	}
}
