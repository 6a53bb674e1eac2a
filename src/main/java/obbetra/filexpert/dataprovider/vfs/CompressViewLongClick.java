/*
 * Shows the long-press operation menu for an entry inside a compressed-archive view and runs the
 * chosen action. showMenu picks one of two string-id arrays: the one with the Bluetooth send
 * entry, or the one without it. It builds a titled list dialog from that array's labels. On a
 * click it creates a short-lived instance that holds the page data and file, and passes the same
 * array as a list to onMenuClick, so the clicked index maps back to a string resource id.
 * onMenuClick acts only when the context is a FileLister.
 */
package obbetra.filexpert.dataprovider.vfs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.search.SearchProcess;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.popupmenu.Listeners.BtDeviceSelectListeners;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.ShowFileDetail;

class CompressViewLongClick {

	/**
	 * The same entries as IDS plus Bluetooth send. The order matters because the dialog's click
	 * index is used directly as an index into this array.
	 */
	private static final int[] IDS_BT = { R.string.copy, R.string.detail, R.string.search, R.string.send_via_bt };
	private static final int[] IDS = { R.string.copy, R.string.detail, R.string.search };
    private LegacyPageData<?> mPageData;
    private FeLogicFile file;

	/**
	 * Private, so instances exist only inside the click listeners that showMenu creates, one per
	 * click.
	 */
	private CompressViewLongClick(LegacyPageData<?> pageData, FeLogicFile file) {
        mPageData = pageData;
		this.file = file;
	}
	
	public static void showMenu(final Context context, final LegacyPageData<?> pageData, final FeLogicFile file) {
		AlertDialog.Builder builder;
		DialogInterface.OnClickListener listener;
		
		// type 0 is a plain file; offer Bluetooth sending only if an adapter exists
		if (file.getType() == FeLogicFile.TYPE_FILE && BluetoothAdapter.getDefaultAdapter() != null) {
			listener = new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// The list passed here must come from the same array as the dialog items;
					// otherwise the index would select the wrong action.
					new CompressViewLongClick(pageData, file).onMenuClick(context, ArrayToArrayList.toList(IDS_BT), which);
				}
			};
			
			builder = new AlertDialog.Builder(context).setTitle(R.string.operation).setItems(MenuIds.toList(context, IDS_BT), listener);

		}
		else {
			listener = new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					new CompressViewLongClick(pageData, file).onMenuClick(context, ArrayToArrayList.toList(IDS), which);
				}
			};
			
			builder = new AlertDialog.Builder(context).setTitle(R.string.operation).setItems(MenuIds.toList(context, IDS), listener);
		}
		
		builder.show();
	}

	/**
	 * Resolves the click by index. For example, with IDS_BT and which = 3, menuIds.get(3) is
	 * send_via_bt. The Integer is unboxed before comparison, so == compares values. A context that
	 * is not a FileLister makes the click do nothing.
	 */
	public void onMenuClick(Context context, ArrayList<Integer> menuIds, int which){
		if(context instanceof FileLister){
			FileLister lister = (FileLister)context;
			// The cast runs before any branch, even for detail or search, so the page's current
			// provider must be a FeLogicFileDataProvider.
			FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData.getCurrentProvider();
            if (menuIds.get(which) == R.string.send_via_bt) {
                BtDeviceSelectListeners.showMenu(lister, file);
            } else if (menuIds.get(which) == R.string.copy) {
				// Copies by the page's current item position rather than by the file field; false
				// selects copy instead of cut.
				FileOperator.CopyCutProcess((FeDataProvider) provider,mPageData.getItemPosition(), false);
            } else if (menuIds.get(which) == R.string.detail) {
				ShowFileDetail.showDetail( file, lister);
            } else if (menuIds.get(which) == R.string.search) {
				SearchProcess.startSearchIfPossibile(lister);
			}
        }
	}
}
