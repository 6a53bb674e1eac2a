/*
 * Offers batch actions for the files currently multi-selected in a file list fragment. showMenu
 * opens a dialog listing the MENU_IDS_FILE labels. A tap creates a listener bound to the fragment
 * and calls onMenuClick with the tapped index, which maps back to the same string id. onMenuClick
 * then logs a statistics event with a numeric action id and dispatches to size details, zipping,
 * bookmarking or Wi-Fi sending. The bookmark and send paths read the selected indexes from the
 * current provider and act only when it is an FeLogicFileDataProvider.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.eventlistener.WiFiSendServiceFinder;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.task.FindServerProgressTask;
import obbetra.filexpert.task.ZipProgressTask;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.MenuIds;
import obbetra.filexpert.util.ShowFileDetail;

public class BatchPopupMenuListener {
	/**
	 * Dialog item positions index this array, so reordering it changes which action a tap runs.
	 */
	public static final int MENU_IDS_FILE[] = {
		R.string.file_size,
		R.string.batch_zip,
		R.string.batch_each_zip,
		R.string.favour,
		R.string.sendWifi,
		R.string.send_wifi_below_5_0_2
	};
	private BaseFragment mFragment;
	
	public BatchPopupMenuListener(BaseFragment baseFragment) {
		mFragment = baseFragment;
	}
	
	public static void showMenu(final Context context, final BaseFragment baseFragment, final int from_parent) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A new listener is created for each tap, so it holds only the fragment captured
				// when the menu was shown.
				new BatchPopupMenuListener(baseFragment).onMenuClick(context,
						ArrayToArrayList.toList(MENU_IDS_FILE), which, from_parent);
			}
		};
		
		new AlertDialog.Builder(context).setTitle(R.string.batch)
				.setItems(MenuIds.toList(context, MENU_IDS_FILE), listener)
				.show();
	}

	/**
	 * which is an index into menuIds. For example, which = 1 with MENU_IDS_FILE selects
	 * R.string.batch_zip. Ids that match no branch, such as backup or uninstall, do nothing.
	 * from_parent is used only for the statistics calls.
	 */
	public void onMenuClick(Context context, ArrayList<Integer> menuIds, int which, int from_parent) {
        FileLister lister = mFragment.getLister();
        FeDataProvider provider = mFragment.getCurrentProvider();
        int curMode = provider.getHandleMode();
        
		if (menuIds.get(which) == R.string.file_size) {
			StatisticsHelper.recordActionIdClick(curMode, 7, from_parent);
            ShowFileDetail.showDetail(provider, lister);
		} else if (menuIds.get(which) == R.string.backup
				|| menuIds.get(which) == R.string.uninstall) {
			// Nothing to do for these items
		} else if (menuIds.get(which) == R.string.batch_zip) {
			StatisticsHelper.recordActionIdClick(curMode, 8, from_parent);
			ZipProgressTask.WorkMan.batchZip(lister, mFragment, provider);
		} else if (menuIds.get(which) == R.string.batch_each_zip) {
			StatisticsHelper.recordActionIdClick(curMode, 48, from_parent);
			ZipProgressTask.WorkMan.bacthEachZip(lister, mFragment, provider);
		} else if (menuIds.get(which) == R.string.favour) {
			StatisticsHelper.recordActionIdClick(curMode, 21, from_parent);
			batchAddBookmark();
		} else if (menuIds.get(which) == R.string.sendWifi) {
			StatisticsHelper.recordActionIdClick(curMode, 13, from_parent);
			// getFiles returns null when the provider is not an FeLogicFileDataProvider, and that
			// null value is what gets passed to the sender.
			WiFiSearchListener.showMenu(FileLister.getInstance(), getFiles());
		} else if (menuIds.get(which) == R.string.send_wifi_below_5_0_2) {
			StatisticsHelper.recordActionIdClick(curMode, 33, from_parent);
			// The finder is passed to the progress task twice, filling both of its callback
			// parameters.
			WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(getFiles(), lister);
			new FindServerProgressTask(lister, wifiFinder, wifiFinder).execute();
		}
	}
	
	private void batchAddBookmark() {
		LegacyDataProviderBase dp = (LegacyDataProviderBase) mFragment.getCurrentProvider();
		
		// Providers that are not file providers return here, so the selection is not cleared and
		// no toast is shown.
		if (!(dp instanceof FeLogicFileDataProvider)) {
			return;
		}
		
		FeLogicFileDataProvider fdp = (FeLogicFileDataProvider) dp;
		Set<Integer> sels = dp.getMulResult();
		Iterator<Integer> ite = sels.iterator();
		
		while (ite.hasNext()) {
			int i = (Integer) ite.next();
			// Indexes that have no writable logic file are skipped without any message.
			FeLogicFile ff = fdp.getWritableLogicFile(i);
			
			if (ff != null) {
				FeBookmarkMgr.addFeLogicFile(ff);
			}
		}
		
		// The selection is cleared and the list refreshed only after every bookmark has been
		// added.
		dp.deselectAll();
		mFragment.getLister().refresh();
		FeUtil.showToastSafeWay(R.string.operate_ok);
	}
	 
	/**
	 * Builds a File for each selected index from its logic file path. The HashSet drops duplicate
	 * paths, and unlike batchAddBookmark this leaves the selection untouched.
	 */
	private Set<File> getFiles() {
		LegacyDataProviderBase dp = (LegacyDataProviderBase) mFragment.getCurrentProvider();
		Set<File> files;
		
		if (!(dp instanceof FeLogicFileDataProvider)) {
			files = null;
			return files;
		}
		
		FeLogicFileDataProvider fdp = (FeLogicFileDataProvider) dp;
		Set<Integer> sels = dp.getMulResult();
		files = new HashSet<File>();
		Iterator<Integer> ite = sels.iterator();
		
		while (ite.hasNext()) {
			int i = (int) ite.next();
			FeLogicFile ff = fdp.getWritableLogicFile(i);
			
			if (ff != null) {
				files.add(new File(ff.getPath()));
			}
		}

		return files;
	}
}
