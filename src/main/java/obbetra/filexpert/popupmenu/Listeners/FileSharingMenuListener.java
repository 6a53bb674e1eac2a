/*
 * Shows a network-sharing dialog for one file or folder and acts on the chosen entry: FTP sharing
 * of its path, or starting or stopping the Bluetooth OBEX FTP service. showMenu rewrites the
 * second slot of the static MENU_IDS_FILE array before building the dialog. The click listener
 * then maps the clicked index back through that same array, so the labels and the dispatch come
 * from one source. The context passed in must be a FileLister, because onMenuClick casts it.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.WiFiFileReceiver;
import obbetra.filexpert.bluetooth.ObexFTP.FeObexFTPServerService;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.ServerController;

public class FileSharingMenuListener {

	/**
	 * Set only in onMenuClick, just before the user is asked to switch Bluetooth on, and never
	 * cleared here.
	 */
	public static String sharingDir;
	/**
	 * Static and mutable: every showMenu call overwrites index 1, so all instances see the same
	 * contents.
	 */
	public static final int[] MENU_IDS_FILE = { R.string.setup_ftp_share,
			R.string.obexftp_on };

	private FeLogicFile file;

	public FileSharingMenuListener(FeLogicFile file) {
		this.file = file;
	}

	public static void showMenu(final Context context, final FeLogicFile file) {

		// Hide the OBEX FTP entry when the device has no Bluetooth
		if (BluetoothAdapter.getDefaultAdapter() != null) {
			// The label follows the service's started flag: the on entry while it is stopped, the
			// off entry while it runs.
			MENU_IDS_FILE[1] = FeObexFTPServerService.started ? R.string.obexftp_off
					: R.string.obexftp_on;
		} else {
			MENU_IDS_FILE[1] = -1;
		}

		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each click gets a fresh instance carrying the file, and which is looked up in a
				// list built from the same array.
				new FileSharingMenuListener(file).onMenuClick(context,
						ArrayToArrayList.toList(MENU_IDS_FILE), which);
			}
		};

		new AlertDialog.Builder(context).setTitle(R.string.network_share)
				.setItems(MenuIds.toList(context, MENU_IDS_FILE), listener)
				.show();
	}

	public void onMenuClick(Context context, ArrayList<Integer> menuIds,
			int which) {

		// A context that is not a FileLister throws ClassCastException here.
		FileLister lister = (FileLister) context;
		int curMode = lister.getCurrentProvider().getHandleMode();

		if (menuIds.get(which) == R.string.setup_ftp_share) {

			StatisticsHelper.recordActionIdClick(curMode, 30, 1);
			ServerController.startFtpSharing(file.getPath(), true);
		} else if (menuIds.get(which) == R.string.http_on
				|| menuIds.get(which) == R.string.httpoff
				|| menuIds.get(which) == R.string.ftp_on
				|| menuIds.get(which) == R.string.ftpoff) {
			// These entries are not handled here
		} else if (menuIds.get(which) == R.string.obexftp_on) {

			StatisticsHelper.recordActionIdClick(curMode, 31, 1);
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// With no adapter this entry records the click and does nothing else.
			if (bluetoothAdapter != null) {
				// When Bluetooth is off, the path is parked in sharingDir and the system enable
				// prompt is launched with request code 296, so the service is not started in this
				// call.
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					sharingDir = file.getPath();
					lister.startActivityForResult(enableBtIntent, 296);
				} else {
					FeObexFTPServerService.startObexFTPService(lister,
							file.getPath());
				}
			}
		} else if (menuIds.get(which) == R.string.obexftp_off) {
			FeObexFTPServerService.stopObexFTPService(lister,
					lister.getString(R.string.obexftp_off_msg));
		} else if (menuIds.get(which) == R.string.enable_wifi_recv) {
			WiFiFileReceiver.enableService(lister);
		} else if (menuIds.get(which) == R.string.disable_wifi_recv) {
			WiFiFileReceiver.disableService();
		}
	}
}
