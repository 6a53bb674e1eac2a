/*
 * Shows a two-entry mount dialog and remounts through LocalRootFileDataProvider as read-only or
 * read-write, then toasts failure or success. The click listener reads the fragment's current
 * handle mode at click time and passes it to onMenuClick for the statistics record.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.local.LocalRootFileDataProvider;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.MenuIds;

public class MountMenuListener {

	public static final int[] MENU_IDS = { R.string.mount_read,
			R.string.mount_read_write };

	/**
	 * Takes the fragment but keeps no state; each click builds a new instance.
	 */
	public MountMenuListener(BaseFragment baseFragment) {
	}

	public static void showMenu(final BaseFragment baseFragment,
			final Context context) {

		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new MountMenuListener(baseFragment).onMenuClick(context,
						ArrayToArrayList.toList(MENU_IDS), which, baseFragment
								.getCurrentProvider().getHandleMode());
			}
		};

		new AlertDialog.Builder(context).setTitle(R.string.mount)
				.setItems(MenuIds.toList(context, MENU_IDS), listener).show();
	}

	public void onMenuClick(Context context, ArrayList<Integer> menuIds,
			int which, int curMode) {

		if (menuIds.get(which) == R.string.mount_read) {

			StatisticsHelper.recordActionIdClick(curMode, 56, 4);
			// remount returning false shows the mount_fail text; true shows success.
			boolean result = LocalRootFileDataProvider.remount("ro", "ro");
			if(!result){
				FeUtil.showToast(context, context.getString(R.string.mount_fail));
			}else{
				FeUtil.showToast(context, R.string.success);
			}
			
		} else if (menuIds.get(which) == R.string.mount_read_write) {

			StatisticsHelper.recordActionIdClick(curMode, 57, 4);
			// The first argument is the same as in the read-only case; only the second changes to
			// rw.
			boolean result = LocalRootFileDataProvider.remount("ro", "rw");
			if(!result){
				FeUtil.showToast(context, context.getString(R.string.mount_fail));
			}else{
				FeUtil.showToast(context, R.string.success);
			}
		}
	}
}
