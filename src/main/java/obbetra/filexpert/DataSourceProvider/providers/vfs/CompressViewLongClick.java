/*
 * Shows a long-press operations menu for an entry in a compressed view, then carries out the
 * chosen operation. The static showMenu picks one of two fixed id lists and creates a listener
 * bound to the pressed file. It registers that listener and pops the menu up, and the menu later
 * passes the chosen string resource id to onClick. Copy acts on the current provider at the
 * lister's selected position, while detail and Bluetooth sending use the stored file.
 */
package obbetra.filexpert.DataSourceProvider.providers.vfs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchProcess;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.PopupMenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;
import obbetra.filexpert.R;
import obbetra.filexpert.ShowFileDetail;

class CompressViewLongClick implements FePopuMenuListener {


	/**
	 * Menu entries are identified by their string resource ids, which onClick switches on; the
	 * Bluetooth list differs only by its final send entry.
	 */
	private static final int[] IDS_BT = {R.string.copy, R.string.detail,R.string.search, R.string.send_via_bt};
	private static final int[] IDS = {R.string.copy, R.string.detail, R.string.search};

	private FeLogicFile file;


	private CompressViewLongClick(final FeLogicFile file) {
		this.file = file;

	}

	static public void showMenu(final Context context, final FeLogicFile file) {
		FePopupMenu dlg;
		// Offer Bluetooth sending only for plain files on devices with an adapter
		if(file.getType() == 0 && BluetoothAdapter.getDefaultAdapter() != null) {
			dlg = new FePopupMenu(IDS_BT, context.getString(R.string.operation), context);

		} else {
			dlg = new FePopupMenu(IDS, context.getString(R.string.operation), context);
		}
		CompressViewLongClick listener = new CompressViewLongClick(file);
		dlg.registerOnClickListener(listener);
		dlg.popup();


	}

	@Override
	public void onClick(int id, final Context context) {
		// Only a FileLister context is handled, since every action needs it; any other context
		// makes the click do nothing.
		if (context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			FeLogicFileDataProvider provider = (FeLogicFileDataProvider) FileLister.getCurrentProvider();
			switch (id) {



				case R.string.copy:
					FileOperator.CopyCutProcess((FeDataProvider) provider, lister.getItemPosition(), false);
					break;

				case R.string.detail:
					ShowFileDetail.showDetail(file, lister);
					break;
				case R.string.search:
					SearchProcess.startSearchIfPossibile();
					break;

				case R.string.send_via_bt:
					BtDeviceSelectListeners.showMenu(lister, file);
					break;


			}
		}
	}
}
