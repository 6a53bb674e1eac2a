/*
 * Shows the long-press popup for an entry inside a compressed archive view and carries out the
 * chosen action. The static showMenu picks one of two label arrays, builds the popup and registers
 * a new instance holding the page data and file, so onClick later acts on that same entry. Only
 * copy, detail, search and, when allowed, Bluetooth send are offered.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search.SearchProcess;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.popupmenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;

class CompressViewLongClick implements FePopuMenuListener {

	private LegacyPageData mPageData;
	private FeLogicFile file;
	
	/**
	 * Private, so instances exist only as the click listener that showMenu registers.
	 */
	private CompressViewLongClick(LegacyPageData pageData, FeLogicFile file) {
		mPageData = pageData;
		this.file = file;
	}

	/**
	 * Menu entry ids are string resource ids, which onClick then matches in its switch.
	 */
	private static final int[] IDS_BT = new int[] {
		R.string.copy,
		R.string.detail,
		R.string.search,
		R.string.send_via_bt
	};
	
	private static final int[] IDS = new int[] {
		R.string.copy,
		R.string.detail,
		R.string.search
	};
	
	public static void showMenu(Context context, LegacyPageData pageData,
			FeLogicFile file) {
		FePopupMenu dlg = null;
		
		// Type 0 is a plain file; only those can be sent over Bluetooth
		if(file.getType() == 0 && BluetoothAdapter.getDefaultAdapter() != null)
			dlg = new FePopupMenu(context,
					IDS_BT,
					context.getString(R.string.operation));
		else
			dlg = new FePopupMenu(context,
					IDS,
					context.getString(R.string.operation));
			
		// The listener keeps pageData and file so the click handler needs no lookup of which entry
		// was pressed.
		dlg.registerOnClickListener(new CompressViewLongClick(pageData, file));
		dlg.popupShow();
	}
	
	@Override
	public void onClick(int id, Context context) {
		// Any context other than a FileLister is ignored, since the detail and Bluetooth actions
		// need the lister.
		if(context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData.getCurrentProvider();
			
			switch(id) {			
			case R.string.copy:					
				// The false flag selects copy rather than cut. The position comes from the page
				// data rather than from file, so it relies on the page data still pointing at the
				// pressed item.
				FileOperator.CopyCutProcess((FeDataProvider) provider, mPageData.getItemPosition(), false);
				break;
						
			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
				
			case R.string.search:
				// Search needs no file or provider.
				SearchProcess.startSearchIfPossibile();
				break;
				
				
			case R.string.send_via_bt:
				BtDeviceSelectListeners.showMenu(lister, file);
				break;
			}
		}
	}

}
