/*
 * Shows a Delete/Download dialog for one received QuickSend entry and carries out the user's
 * choice. popupMenu builds a fresh instance for each call and stores the chosen file on it. It
 * maps the dialog's item index back through IDS to a string id. onMenuClick acts only when the
 * context is a FileLister and the network is connected. Delete goes through FileOperator using the
 * page's current item position, while download wraps the stored file in a set and opens
 * QuickSendDownloadDlg.
 */
package obbetra.filexpert.dataprovider.quicksend.receivefile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dialog.QuickSendDownloadDlg;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.NetworkUtil;

public class QkReciveFileLongClickListener {

	private LegacyPageData<?> mPageData;

	private LegacyDataProviderBase mProvider;

	private FeLogicFile file;
	/**
	 * This order sets both the dialog labels and the meaning of the tapped index: 0 is delete and
	 * 1 is download.
	 */
	private int[] IDS = { R.string.delete, R.string.download };

	public QkReciveFileLongClickListener(LegacyPageData<?> pageData,
			QkReciveFileDataProvider provider) {
		mPageData = pageData;
		mProvider = provider;
	}

	public static void popupMenu(FeLogicFile file,
			final Activity act, LegacyPageData<?> pageData,
			QkReciveFileDataProvider provider) {
		final QkReciveFileLongClickListener p = new QkReciveFileLongClickListener(
				pageData, provider);
		// file is assigned after construction, and onMenuClick reads it when download is chosen.
		p.file = file;
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				p.onMenuClick(act,
						ArrayToArrayList.toList(p.IDS), which);
			}
		};
		new AlertDialog.Builder(act)
				.setTitle(R.string.file_operation)
				.setItems(MenuIds.toList(act, p.IDS), listener)
				.show();
		
		
	}

	public void onMenuClick(Context context, ArrayList<Integer> menuIds,
			int which) {
		if (context instanceof FileLister) {
			// With no connection, only a warning is shown and neither action runs.
			if (!NetworkUtil.isConnectedToNetwork(mPageData.getLister())) {
				NetworkUtil.showNetworkWarningIfPossibile(
						mPageData.getLister(),
						mPageData.getLister().getString(
								R.string.network_no_connection), null, null);
			} else {
				FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData
						.getCurrentProvider();
				// Delete works from the page's current item position, not from the stored file.
				if (menuIds.get(which) == R.string.delete) {
					StatisticsHelper.recordActionIdClick(55,
							3, 2);
					FileOperator.deleteProcessFirstStep(
							(FeDataProvider) provider,
							mPageData.getItemPosition());
				} else if (menuIds.get(which) == R.string.download) {
					StatisticsHelper.recordActionIdClick(
							55, 42, 2);
					// Download needs the stored file; without it only a failure toast appears.
					if(file == null){
						FeUtil.showToastSafeWay(R.string.operate_failed);
					}else{
						Set<Object> objs = new HashSet<Object>();
						// The cast throws ClassCastException if the stored file is a FeLogicFile
						// of another type.
						objs.add((QkReciveFileDataProvider.QkReceiveLogicFile) file);
						new QuickSendDownloadDlg(mProvider, mPageData.getLister(),
								objs);
					}
					
				}
			}
		}
	}
}
