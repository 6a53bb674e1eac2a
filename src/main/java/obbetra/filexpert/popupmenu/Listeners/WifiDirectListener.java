/*
 * Starts Wi-Fi Direct peer discovery for a content URI when the P2P state check passes, and
 * otherwise offers to open the wireless settings; once peers are known, showMenu lists them and
 * sends the URI to the chosen one. The URI and activity are held in static fields, so every call
 * shares them, and a later showDialog or constructor call replaces them.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.ArrayListToArray;

public class WifiDirectListener   {

	private static Uri mUri;
	private static Activity mActivity;

	public static void showDialog(final FileLister lister, Uri uri) {

		// Only a state value of 0 stores the URI and starts discovery; any other value leads to
		// the settings prompt.
		if (FeApp.getWifiP2p().getWifiP2pState() == 0) {

			mUri = uri;
			showWifiP2pSearchDialog();
		} 
		 else {

			 ask4SettingWifiP2p(lister);

		}

	}

	public static void showWifiP2pSearchDialog() {


		// Without a stored URI there is nothing to send, so discovery is not started.
		if (mUri != null) {

			FeApp.getWifiP2p().getWifiP2pReceiver().startDiscovery();
		}
	}

	public static void ask4SettingWifiP2p(final FileLister lister) {
		new AlertDialog.Builder(lister)
				.setTitle(R.string.warning)
				.setMessage(R.string.p2p_off_warning)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.settings,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// request code for returning from the wireless settings
								lister.startActivityForResult(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS),
										309);

							}
						}).show();

	}

	public static void showMenu(final FileLister fl,
			final ArrayList<CharSequence> names) {
		// With no peers to choose from, no dialog is shown.
		if (names == null || names.isEmpty()) {

			return;
		}

		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new WifiDirectListener(mUri,fl).onMenuClick(fl, names, which);

			}
		};

		new AlertDialog.Builder(fl).setTitle(R.string.wifi_p2p_peers)

		.setItems(ArrayListToArray.toArray(names), onClickListener).show();

	}

	public WifiDirectListener(Uri uri,Activity activity) {
		mUri=uri;
	mActivity=activity;
	}

	/**
	 * which is passed straight to getPeer, so the row order of the names list selects the peer;
	 * menuItems is not read.
	 */
	public void onMenuClick(Context context, ArrayList<CharSequence> menuItems,
			int which) {

		FeApp.getWifiP2p().send(context,
				FeApp.getWifiP2p().getWifiP2pReceiver().getPeer(which),mUri);

	}

}
