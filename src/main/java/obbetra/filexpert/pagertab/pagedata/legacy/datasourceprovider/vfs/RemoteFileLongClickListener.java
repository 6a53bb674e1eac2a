/*
 * Shows and handles the long-press popup for a file on a remote virtual file system, offering
 * copy, cut, delete, rename, details, Bluetooth send and bookmarking. showMenu first calls
 * resetIds to rewrite one slot of the shared static label array, then builds the popup with this
 * instance as its listener. onClick maps the chosen string id to a file operation on the page
 * data's current provider and item position.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.vfs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.bookmark.FeBookmarkMgr;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.popupmenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;

public class RemoteFileLongClickListener implements FePopuMenuListener {

	protected LegacyPageData mPageData;
	protected FeLogicFile file;
	
	public RemoteFileLongClickListener(LegacyPageData mPageData, FeLogicFile file) {
		this.mPageData = mPageData;
		this.file = file;
	}
	

	/**
	 * Static and mutable: every instance shares this array, and its slot 5 reflects the last call
	 * to resetIds.
	 */
	private static final int[]  IDS = new int[] {
		R.string.copy,
		R.string.cut,
		R.string.delete,
		R.string.rename,
		R.string.detail,
		R.string.send_via_bt,
		R.string.add_bookmark
	};
	
	public void showMenu(Context context) {
			// Must run before the popup is built, because the popup reads IDS as it stands at that
			// moment.
			resetIds(file);
			
			FePopupMenu dlg = null;
				
			dlg = new FePopupMenu(context,
					IDS,
					context.getString(R.string.operation));
				
			// The instance itself is the listener, so the file given to the constructor is the one
			// every action uses.
			dlg.registerOnClickListener(this);
			dlg.popupShow();
	}
	
	// Slot 5 holds the Bluetooth entry; -1 hides it for non-files or without an adapter
	private static void resetIds(FeLogicFile file) {
		// Example: a directory, or a device with no Bluetooth adapter, takes the else branch.
		if(file.getType() == 0 && BluetoothAdapter.getDefaultAdapter() != null)
			IDS[5] = R.string.send_via_bt;
		else 
			IDS[5] = -1;
	}
	
	@Override
	public void onClick(int id, Context context) {
		// Actions run only when the context is a FileLister. Other contexts make the click a
		// no-op.
		if(context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData.getCurrentProvider();
			
			switch(id) {
			case R.string.add_bookmark:
				FeBookmarkMgr.addFeLogicFile(file);
				break;
				
			case R.string.delete:			
				// Only the first step of deletion starts here. The provider and position are
				// handed on rather than the file itself.
				FileOperator.deleteProcessFirstStep((FeDataProvider) provider, mPageData.getItemPosition());		
				break;
				
			case R.string.copy:					
				FileOperator.CopyCutProcess((FeDataProvider) provider, mPageData.getItemPosition(), false);
				break;
				
			case R.string.cut:					
				// The same call as copy, with the true flag selecting cut.
				FileOperator.CopyCutProcess((FeDataProvider) provider, mPageData.getItemPosition(), true);
				break;
				
			case R.string.rename:			
				// Renaming goes through a dialog built from the lister and the file.
				new RenameDlg(lister, file);		
				break;

			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
				
			case R.string.send_via_bt:
				BtDeviceSelectListeners.showMenu(lister, file);
				break;
				
			}
		}
	}
}
