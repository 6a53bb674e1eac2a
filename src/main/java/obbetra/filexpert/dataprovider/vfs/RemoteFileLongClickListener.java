/*
 * Shows the long-press operation menu for remote VFS entries and runs the chosen action. showMenu
 * first rewrites the Bluetooth slot of the shared static IDS array for this file through resetIds.
 * It then turns IDS into labels, both for the dialog items and again when a click arrives.
 * onMenuClick finds the action by comparing the clicked label text with each action's string, so
 * it does not depend on item positions. The whole handler runs only when the context is a
 * FileLister.
 */
package obbetra.filexpert.dataprovider.vfs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dialog.RenameDlg;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.popupmenu.Listeners.BtDeviceSelectListeners;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.ShowFileDetail;

public class RemoteFileLongClickListener {

	/**
	 * Index 5 must stay the Bluetooth entry, because resetIds overwrites that slot directly. The
	 * array is static, so every instance shares the change.
	 */
	private static final int[] IDS = new int[] { R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail, R.string.send_via_bt,
			R.string.add_bookmark };

	protected FeLogicFile file;
	protected LegacyPageData<?> mPageData;

	public RemoteFileLongClickListener(LegacyPageData<?> pageData, FeLogicFile file) {
		mPageData = pageData;
		this.file = file;
	}

	public void showMenu(final Context context) {
		resetIds(file);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// The labels are rebuilt from IDS at click time, not captured when the dialog was
				// built.
				onMenuClick(context, MenuIds.toList(context, IDS), which);
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.operation).setItems(MenuIds.toList(context, IDS), listener);
		
		
		builder.show();
	}


	// Enables the Bluetooth entry only for plain files (type 0) when an adapter exists; -1 marks it hidden
	private static void resetIds(FeLogicFile file) {
		if (file.getType() == FeLogicFile.TYPE_FILE && BluetoothAdapter.getDefaultAdapter() != null) {
			IDS[5] = R.string.send_via_bt;
		}
		else {
			IDS[5] = -1;
		}
	}


	/**
	 * Compares the clicked text with strings taken from FileLister.getInstance(), so each label
	 * must be distinct for the matching to work. For example, a click on the cut label reaches the
	 * cut branch wherever it appears in the list. A context that is not a FileLister does nothing.
	 */
	public void onMenuClick(Context context, CharSequence[] menuList, int which){
		if(context instanceof FileLister){
			FileLister lister = (FileLister)context;
			// The cast happens before the label is matched, so it applies to every action,
			// including bookmark and detail.
			FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData.getCurrentProvider();

			if (TextUtils.equals(menuList[which], FileLister.getInstance().getString(R.string.send_via_bt))) {
				BtDeviceSelectListeners.showMenu(lister, file);
			}
			else if (TextUtils.equals(menuList[which], FileLister.getInstance().getString(R.string.copy))) {
				FileOperator.CopyCutProcess((FeDataProvider) provider,mPageData.getItemPosition(), false);
			}
			else if (TextUtils.equals(menuList[which], FileLister.getInstance().getString(R.string.cut))) {
				// The same copy/cut routine as copy, with true selecting cut.
				FileOperator.CopyCutProcess((FeDataProvider) provider,mPageData.getItemPosition(), true);
			}
			else if (TextUtils.equals(menuList[which], FileLister.getInstance().getString(R.string.delete))) {
				// Deletion starts from the page's current item position, not from the file field.
				FileOperator.deleteProcessFirstStep((FeDataProvider) provider, mPageData.getItemPosition());
			}
			else if (TextUtils.equals(menuList[which], FileLister.getInstance().getString(R.string.rename))) {
				// The rename dialog is created with the lister and file; the instance is not kept
				// here.
				new RenameDlg(lister, file);
			}
			else if (TextUtils.equals(menuList[which], FileLister.getInstance().getString(R.string.more))) {
				// "more" has no action here
			}
			else if (TextUtils.equals(menuList[which], FileLister.getInstance().getString(R.string.detail))) {
				ShowFileDetail.showDetail(file, lister);
			}
			else if (TextUtils.equals(menuList[which], FileLister.getInstance().getString(R.string.add_bookmark))) {
				// The bookmark is built from the logic file itself.
				FeBookmarkMgr.addFeLogicFile(file);

			}
		}
	}
	
}
