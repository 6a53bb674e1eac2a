/*
 * Offers a create dialog for a new folder or an empty file in the fragment's current path, opening
 * NewFileDlg with mode 0 or 1. The constructor does all the work: it stores the lister and
 * fragment, rewrites the static IDS array to suit the current provider, then builds and shows the
 * dialog. Clicks map their index back through IDS, so the array is adjusted before both the labels
 * and the dispatch are taken from it.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.cloud.boxnet.BoxnetDataProvider;
import obbetra.filexpert.dataprovider.cloud.dropbox.DropboxDataProvider;
import obbetra.filexpert.dataprovider.cloud.kdrive.KDriveDataProvider;
import obbetra.filexpert.dataprovider.cloud.skydrive.SkyDriveDataProvider;
import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskDataProvider;
import obbetra.filexpert.dialog.NewFileDlg;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.MenuIds;

public class NewOperateMenu {
	/**
	 * Static and rewritten on every construction; slot 1 holds either the empty-file entry or -1.
	 */
	private static int[] IDS = { R.string.create_new_folder,
			R.string.create_empty_file };

	private FileLister fl;
	private BaseFragment mFragment;

	public NewOperateMenu(final FileLister fl, final BaseFragment baseFragment) {

		this.fl = fl;
		mFragment = baseFragment;
		resetIds();

		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The handle mode is read when the user clicks, not when the dialog opens.
				onMenuClick(fl, ArrayToArrayList.toList(IDS), which,
						baseFragment.getCurrentProvider().getHandleMode());
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(fl);
		builder.setTitle(R.string.create_somthing);
		builder.setItems(MenuIds.toList(fl, IDS), listener);

		builder.create().show();

	}

	public void onMenuClick(Context context, ArrayList<Integer> menuIds,
			int which, int curMode) {
		if (menuIds.get(which) == R.string.create_new_folder) {

			StatisticsHelper.recordActionIdClick(curMode, 37, 4);
			// The third argument 0 goes with the folder entry; the empty-file branch below passes
			// 1.
			new NewFileDlg(fl, mFragment.getCurrentPath(), 0);
		} else if (menuIds.get(which) == R.string.create_empty_file) {

			StatisticsHelper.recordActionIdClick(curMode, 58, 4);
			new NewFileDlg(fl, mFragment.getCurrentPath(), 1);
		}

	}

	// Cloud providers cannot create empty files, so the entry is hidden there
	private void resetIds() {
		// -1 in slot 1 leaves only the folder entry; otherwise the entry is put back, because an
		// earlier construction may have cleared the shared array.
		if (!needCreateEmptyFile())
			IDS[1] = -1;
		else
			IDS[1] = R.string.create_empty_file;
	}


	private boolean needCreateEmptyFile() {
		// Reads the provider from the FileLister singleton, not from the fragment used at click
		// time.
		FeDataProvider p = FileLister.getInstance().getCurrentProvider();
		// True only for providers outside the five cloud types listed, e.g. a local folder keeps
		// the entry and a Dropbox folder loses it.
		return !(p instanceof VdiskDataProvider)
				&& !(p instanceof KDriveDataProvider)
				&& !(p instanceof SkyDriveDataProvider)
				&& !(p instanceof BoxnetDataProvider)
				&& !(p instanceof DropboxDataProvider);
	}

}
