/*
 * Shows the long-press menu for one OBEX entry and carries out the chosen action. popupMenu
 * creates the listener, stores the file and activity, and registers it on an FePopupMenu of seven
 * actions. onClick acts only when its context is a FileLister. Copy, cut and delete work on the
 * current provider and the lister's item position, while rename, detail and send use the stored
 * file. The nested SendPopup offers Wi-Fi send and NFC tapping, and drops the NFC entry on devices
 * without NFC.
 */
package obbetra.filexpert.DataSourceProvider.providers.BluetoothObexFtpClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import obbetra.filexpert.Batch.NetworkServerFinder;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchProcess;
import obbetra.filexpert.EventListener.WiFiSendServiceFinder;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.ProgressDlg.FeProgressDialog;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.utils.PhoneDevices;

public class ObexLongClickListener implements FePopuMenuListener{
	private Activity act ;
	private FeLogicFile file;
	
	/**
	 * Menu entries are string resource ids, and onClick switches on the same ids.
	 */
	private int[] IDS = { R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail, R.string.send, R.string.search };

	public static void popupMenu(FeLogicFile currentFile, Activity ctx) {
		ObexLongClickListener p = new ObexLongClickListener();
		p.file = currentFile;
		p.act = ctx;
		FePopupMenu dlg = new FePopupMenu(p.IDS, ctx.getString(R.string.file_operation), ctx);
		dlg.registerOnClickListener(p);
		dlg.popup();

	}

	@Override
	public void onClick(int id, Context context) {
		if(context instanceof FileLister)
		{
			FileLister lister = (FileLister) context;
			// Casts the current provider to FeLogicFileDataProvider; any other provider throws
			// ClassCastException here.
			FeLogicFileDataProvider p = (FeLogicFileDataProvider)FileLister.getCurrentProvider();
			switch (id) {
			case R.string.copy:
				// The last argument chooses cut (true) or copy (false).
				FileOperator.CopyCutProcess((FeDataProvider) p, lister.getItemPosition(), false);
				break;
			case R.string.cut:
				FileOperator.CopyCutProcess((FeDataProvider) p, lister.getItemPosition(), true);
				break;
			case R.string.delete:
				FileOperator.deleteProcessFirstStep((FeDataProvider) p, lister.getItemPosition());
				break;
			case R.string.rename:
				new RenameDlg(lister, file);
				break;
			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
			case R.string.send:
				new SendPopup().showMenu();
				break;
			case R.string.search:
				SearchProcess.startSearchIfPossibile();
				break ;

			}
		}
	}
	
	/**
	 * Inner class so it can use act and file from the menu that opened it.
	 */
	private class SendPopup implements FePopuMenuListener {

		int[] IDS = { R.string.sendWifi, R.string.nfc_tapping };

		void showMenu() {
			resetIds(act, file);
			FePopupMenu dlg = new FePopupMenu(IDS, act.getString(R.string.operation), act);
			dlg.registerOnClickListener(this);
			dlg.popup();
		}

		// hides the NFC entry on devices without NFC
		void resetIds(Context context, FeLogicFile file) {
			if (PhoneDevices.isSupportNFC(context)) {
				IDS[1] = R.string.nfc_tapping;
			} else {
				IDS[1] = -1;
			}
		}

		@Override
		public void onClick(int id, Context context) {
			if (context instanceof FileLister) {
				FileLister lister = (FileLister) context;
				switch (id) {
				case R.string.sendWifi: {
					// The Wi-Fi finder gets a java.io.File built from the entry's getPath, which
					// for these entries is the remote name alone.
					WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(new File(file.getPath()), lister);
					NetworkServerFinder finder = new NetworkServerFinder(wifiFinder, wifiFinder);
					FeProgressDialog dlg = new FeProgressDialog(lister, finder, false);
					dlg.start();
					
					break;
				}
				case R.string.nfc_tapping:
					Intent i = new Intent();
					// The entry's path goes to TapProcessActivity as the intent's data URI.
					i.setData(Uri.parse(file.getPath()));
					i.setClass(lister, TapProcessActivity.class);
					lister.startActivity(i);
					break;
				}
			}
		}
		
	}
	
	
}
