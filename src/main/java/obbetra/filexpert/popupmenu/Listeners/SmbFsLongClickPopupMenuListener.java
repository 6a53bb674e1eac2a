/*
 * Builds the long-press menu for an entry on an SMB share and routes each chosen item to the
 * FileLister. The constructor adjusts the file menu to match Bluetooth availability. showMenu
 * picks one of three id arrays, depending on whether the entry is a directory and whether the
 * lister has its mount plugin. onClick dispatches on the selected string id.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import obbetra.filexpert.FeFile;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.popupmenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;
import obbetra.filexpert.R;
import obbetra.filexpert.VfsWrapper.FeFileObject;

public class SmbFsLongClickPopupMenuListener implements FePopuMenuListener {

	public static final int MENU_IDS_FILE_SMB[] = { R.string.file_operation,
			R.string.detail, R.string.openwith, R.string.send_via_bt };
	public int MENU_IDS_DIR_SMB[] = { R.string.file_operation, R.string.detail };

	public int MENU_IDS_DIR_SMB_MOUNT[] = { R.string.file_operation,
			R.string.detail, R.string.mount};

	private FeFile mFeFile;

	public SmbFsLongClickPopupMenuListener(FeFile f) {
		mFeFile = f;
		// The array is static, so this write affects every instance; slot 3 becomes -1 when the
		// device has no Bluetooth adapter.
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			MENU_IDS_FILE_SMB[3] = R.string.send_via_bt;
		} else {
			MENU_IDS_FILE_SMB[3] = -1;
		}

	}

	public void showMenu(Context context) {

		FePopupMenu dlg = null;
		if (mFeFile.isDirectory()) {
			FileLister lister = (FileLister) context;
			if (lister.mSmbMountPlugin) {
				dlg = new FePopupMenu(MENU_IDS_DIR_SMB_MOUNT, context.getString(R.string.operation), context);
			} else {
				dlg = new FePopupMenu(MENU_IDS_DIR_SMB, context.getString(R.string.operation), context);
			}
		} else {
			dlg = new FePopupMenu(MENU_IDS_FILE_SMB, context.getString(R.string.operation), context);
		}
		dlg.registerOnClickListener(this);
		dlg.popup();
	}

	@Override
	public void onClick(int id, Context context) {
		FileLister lister = (FileLister) context;
		switch (id) {
		case R.string.file_operation:
			FileOperMenuListener.showMenu(context, mFeFile);
			break;
		case R.string.detail:
			// Entries of the VFS wrapper type pass their friendly URI instead of the raw path.
			if (mFeFile instanceof FeFileObject)
				lister.detailProcess(((FeFileObject) mFeFile).getFriendlyURI());
			else
				lister.detailProcess(mFeFile.getPath());
			break;
		case R.string.mount:
			lister.server_remote_path = mFeFile.getPath();
			lister.server_remote_path = "//" + lister.server_remote_path.substring(lister.server_remote_path.indexOf(lister.server_ip));
			lister.server_remote_path = lister.server_remote_path.substring(0, lister.server_remote_path.length() - 1);
			lister.ask4Mount();
			break;
		case R.string.add_bookmark:
			// add bookmark
			if (lister.mBookmarkMgr.isAdded(mFeFile.getName(), lister.getCurrentPath())) {
				lister.showInfo(lister.getString(R.string.already_bookmark), lister.getString(R.string.error), false);
				break;
			}
			lister.mBookmarkMgr.add(mFeFile.getName(), lister.getCurrentPath());
			break;
		case R.string.openwith:
			FileOperator.open_file_with_type(mFeFile, "*/*", lister);
			break;
		case R.string.send_via_bt:
			BtDeviceSelectListeners.showMenu(lister, mFeFile);
			break;
		}

	}

}
