/*
 * Builds the long-press popup for a single local file and carries out the chosen action. showMenu
 * first lets resetMenu blank the unzip slot for non-archives. It then picks one of four id arrays,
 * depending on whether root is enabled and whether the name is an image. onClick routes the chosen
 * string id to detail, copy, cut, delete, rename, zip, unzip, permissions, wallpaper or a nested
 * popup. The nested MorePopup and SendPopup keep static id arrays that they rewrite before each
 * display.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import valvolio.iShareSDK.iShareUtil;
import valvolio.java.BackgroudTask.BackgroudCallbacks;
import valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.FilePermissionDlg;
import obbetra.filexpert.FormatChecker;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.batch.NetworkServerFinder;
import obbetra.filexpert.bookmark.FeBookmarkMgr;
import obbetra.filexpert.eventlistener.WiFiSendServiceFinder;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.popupmenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;
import obbetra.filexpert.popupmenu.Listeners.UnknowFileOpenListener;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.PhoneDevices;

public class LocalFileLongClickListener implements FePopuMenuListener {
	
	/**
	 * Base action list. Root variants add set_permission and image variants add set_as_wallpaper,
	 * but all four keep unzip at index 6, so resetMenu can blank the same slot in each.
	 */
	private int[] FILE_OPE = {R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail, 
		     R.string.zip, R.string.unzip,
			 R.string.send_to_1190, R.string.send,R.string.add_bookmark, 
			 R.string.search_handler, R.string.openas, R.string.more};

	private int[] FILE_OPE_ROOT = {R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail, 
			R.string.zip, R.string.unzip,
			R.string.send_to_1190, R.string.send,R.string.add_bookmark, 
			R.string.set_permission,R.string.search_handler, R.string.openas, R.string.more};

	private int[] IMG_FILE_OPE = {R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail, 
			R.string.zip, R.string.unzip, 
			R.string.send_to_1190, R.string.send,R.string.add_bookmark, 
			R.string.set_as_wallpaper,R.string.search_handler, R.string.openas, R.string.more};

	private int[] IMG_FILE_OPE_ROOT = {R.string.copy, R.string.cut, R.string.delete, R.string.rename, R.string.detail, 
			R.string.zip, R.string.unzip, 
			R.string.send_to_1190, R.string.send,R.string.add_bookmark, 
			R.string.set_permission, R.string.set_as_wallpaper,R.string.search_handler, R.string.openas, R.string.more};
	
	/**
	 * The file the menu acts on; copy, cut and delete instead use the page's current provider and
	 * selected item position.
	 */
	protected FeLogicFile file;
	protected LegacyPageData mPageData;

	public LocalFileLongClickListener(LegacyPageData pageData, FeLogicFile file) {
		this.mPageData = pageData;
		this.file = file;
	}
	
	public void showMenu(Context context) {
		// resetMenu must run before FePopupMenu is built so the array it receives already reflects
		// the archive check.
		resetMenu(file);
		FePopupMenu dlg;
		if (RootShell.isRootEnabled()) {
			if (FileOperator.isImageFile(file.getName())) {
				dlg = new FePopupMenu(context, IMG_FILE_OPE_ROOT, context.getString(R.string.file_operation));
			} else {
				dlg = new FePopupMenu(context, FILE_OPE_ROOT, context.getString(R.string.file_operation));
			}
			
		} else {
			if (FileOperator.isImageFile(file.getName())) {
				dlg = new FePopupMenu(context, IMG_FILE_OPE, context.getString(R.string.file_operation));
			} else {
				dlg = new FePopupMenu(context, FILE_OPE, context.getString(R.string.file_operation));
			}
		}
		dlg.registerOnClickListener(this);
		dlg.popupShow();
	}
	
	// Hide the unzip entry (index 6) for files that are not archives
	private void resetMenu(FeLogicFile file) {
		// The arrays are instance fields, so blanking stays within this listener, and nothing here
		// restores the slot afterward.
		if (!isCompressFile(file)) {
			FILE_OPE[6] = -1;
			FILE_OPE_ROOT[6]  = -1;
			IMG_FILE_OPE[6] = -1;
			IMG_FILE_OPE_ROOT[6] = -1;
		}
	}

	protected static boolean isCompressFile(FeLogicFile file) {
		// The match is by extension only; apk and jar count as archives, so APKs also offer unzip.
		return FileOperator.extendFileNameCompare(file, "zip")
				|| FileOperator.extendFileNameCompare(file, "rar")
				|| FileOperator.extendFileNameCompare(file, "apk")
				|| FileOperator.extendFileNameCompare(file, "jar")
				|| FileOperator.extendFileNameCompare(file, "war")
				|| FileOperator.extendFileNameCompare(file, "bz2")
				|| FileOperator.extendFileNameCompare(file, "gz")
				|| FileOperator.extendFileNameCompare(file, "tar")
				|| FileOperator.extendFileNameCompare(file, "ejb3")
				|| FileOperator.extendFileNameCompare(file, "par")
				|| FileOperator.extendFileNameCompare(file, "sar")
				|| FileOperator.extendFileNameCompare(file, "ear");
	}
	
	@Override
	public void onClick(int id, final Context context) {
		// Every action below needs FileLister methods, so any other context makes the click do
		// nothing.
		if (!(context instanceof FileLister)) {
			return;
		}
		final FileLister lister = (FileLister)context;
		// The provider is cast here and cast again to FeDataProvider for delete, copy and cut,
		// which work on the page's selected position rather than on file.
		FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData.getCurrentProvider();
		switch (id) {
		case R.string.detail:
			ShowFileDetail.showDetail(file, lister);
			break;
			
		case R.string.send:
			SendPopup.showMenu(context, file);
			break;
			
		case R.string.add_bookmark:
			FeBookmarkMgr.addFeLogicFile(file);
			break;
			
		case R.string.delete:
			FileOperator.deleteProcessFirstStep((FeDataProvider) provider, this.mPageData.getItemPosition());
			break;
			
		case R.string.copy:
			FileOperator.CopyCutProcess((FeDataProvider) provider, this.mPageData.getItemPosition(), false);
			break;
			
		case R.string.cut:
			FileOperator.CopyCutProcess((FeDataProvider) provider, this.mPageData.getItemPosition(), true);
			break;
			
		case R.string.rename:
			new RenameDlg(lister, file);
			break;
			
		case R.string.zip:
			// Under the class_path listing, zipping goes through zipUnzipClassProvider, which
			// returns a path to open or an empty string on failure. Elsewhere zipUnzip returns
			// false on failure. Both failures show the same error dialog.
			if (mPageData.getCurrentPath().equals("class_path")) {
				String srcPath = mPageData.zipUnzipClassProvider(file, "UTF8");
				if (srcPath.equals("")) {
					FeDialog.showInfo(lister, R.string.error, R.string.next_version_support, false);
				} else {
					lister.gotoDirGeneric(srcPath, DIR_ENTER_MODE.FORWARD, 0);
				}
			} else {
				if (!mPageData.zipUnzip(file, "UTF8")) {
					FeDialog.showInfo(lister, R.string.error, R.string.next_version_support, false);
				}
			}
			break;
			
		case R.string.unzip:
			// Unzip builds a java.io.File from the logic file's path and hands it to the lister's
			// decompress flow.
			String filePath = file.getPath().toString();
			File decompressFile = new File(filePath);
			lister.decompressProcess(decompressFile);
			break;
			
		case R.string.more:
			MorePopup.showMenu(context, file);
			break;
			
		case R.string.set_permission:
			// The permission dialog is one shared static instance. It is created on first use and
			// re-initialised with the new file on later uses, then shown through the activity's
			// dialog id.
			FilePermissionDlg.lastFile = file;
			if (FilePermissionDlg.dlg == null) {
				FilePermissionDlg.dlg = new FilePermissionDlg(context, FilePermissionDlg.lastFile);
			} else {
				FilePermissionDlg.dlg.init(FilePermissionDlg.lastFile);
			}
			lister.showDialog(R.id.ll_per_dlg);
			break;
			
		case R.string.openas:
			UnknowFileOpenListener.showMenu(lister, file);
			break;
			
		case R.string.set_as_wallpaper:
			// The wallpaper is set inside a BackgroudTask. doWork stores the outcome in an
			// AtomicBoolean that onEnd reads to choose the success or failure toast.
			final File target = new File(file.getPath());
			final FileLister fileLister = lister;
			final AtomicBoolean success = new AtomicBoolean(true);
			BackgroudCallbacks callback = new BackgroudCallbacks() {
				@Override public void onStart(BackgroudTask task) { }
				@Override public void onCancel(BackgroudTask task) {}
				@Override public void doWork(BackgroudTask task) {
					if (FeUtil.setSystemWallpaper(target, fileLister)) {
						success.set(true);
					} else {
						success.set(false);
					}
				}
				@Override
				public void onEnd(BackgroudTask task) {
					if (success.get()) {
						FeUtil.showToastSafeWay(R.string.operate_ok);
					} else {
						FeUtil.showToastSafeWay(R.string.operate_failed);
					}
				}
			};
			BackgroudTask gotoTask = new BackgroudTask(callback);
			gotoTask.start(lister);
			gotoTask.setText(" ", lister);
			break;
			
		case R.string.search_handler:
			// The handler search is keyed by the file's extension, not its full name.
			FormatChecker.startFindHandler(FileOperator.getExtendFileName(file), lister);
			break;
			
		case R.string.send_to_1190:
			iShareUtil.uploadProcess(lister, new File(file.getPath()));
			break;
		}
	}

	private static class MorePopup implements FePopuMenuListener {
		/**
		 * Static, so shared by every MorePopup. resetIds rewrites slot 1 before each show, keeping
		 * view_file for apk files and blanking it with -1 for all others.
		 */
		static int[] IDS = {R.string.open, R.string.view_file, R.string.openwith};
		
		FeLogicFile file;
		
		MorePopup(FeLogicFile file) {
			this.file = file;
		}
		
		static void showMenu(Context context, FeLogicFile file) {
			resetIds(file);
			FePopupMenu dlg = new FePopupMenu(context, IDS, context.getString(R.string.operation)) ;
			dlg.registerOnClickListener(new MorePopup(file));
			dlg.popupShow();
		}
		
		static void resetIds(FeLogicFile file) {
			if (FileOperator.extendFileNameCompare(file, "apk")) {
				IDS[1] = R.string.view_file;
			} else {
				IDS[1] = -1;
			}
		}

		@Override
		public void onClick(int id, Context context) {
			FileLister lister = (FileLister)context;
			switch (id) {
			case R.string.open:
				FileOperator.perform_file_operation(file, lister);
				break;
				
			case R.string.openwith:
				UnknowFileOpenListener.showMenu(lister, file);
				break;
				
			case R.string.view_file:
			   // rar files are skipped here even when view_file was offered.
			   if(! FileOperator.getExtendFileName(file).equals("rar"))
				    FileOperator.open_vfs_format(file, lister);
				break;
			}
		}
	}
	
	private static class SendPopup implements FePopuMenuListener {
		/**
		 * Static like MorePopup.IDS. Slots 0 (Bluetooth) and 1 (NFC) are rewritten on every show,
		 * set to -1 when there is no default Bluetooth adapter or no NFC support.
		 */
		static int[] IDS = {R.string.send_via_bt,R.string.nfc_tapping, R.string.sendWifi, R.string.share};
		
		FeLogicFile file;
		
		SendPopup(FeLogicFile file) {
			this.file = file;
		}

		static void showMenu(Context context, FeLogicFile file) {
			resetIds(context);
			FePopupMenu dlg = new FePopupMenu(context, IDS, context.getString(R.string.operation)) ;
			dlg.registerOnClickListener(new SendPopup(file));
			dlg.popupShow();
		}
		
		static void resetIds(Context context) {
			if (BluetoothAdapter.getDefaultAdapter() != null) {
				IDS[0] = R.string.send_via_bt;
			} else {
				IDS[0] = -1;
			}
			if (PhoneDevices.isSupportNFC(context)) {
				IDS[1] = R.string.nfc_tapping;
			} else {
				IDS[1] = -1;
			}
		}

		@Override
		public void onClick(int id, Context context) {
			// Non-FileLister contexts are ignored, as in the outer listener.
			if (!(context instanceof FileLister)) {
				return;
			}
			FileLister lister = (FileLister)context;
			switch (id) {
			
			case R.string.share :
				FeUtil.startShareMediaActivity(new File(file.getPath()), lister, false);
				break;

			case R.string.send_via_bt:
				BtDeviceSelectListeners.showMenu(lister, file);
				break;
				
			case R.string.nfc_tapping:
				// NFC sending starts TapProcessActivity with the file path parsed as the intent's
				// data URI.
				Intent intent = new Intent();
				intent.setData(Uri.parse(file.getPath()));
				intent.setClass(lister, TapProcessActivity.class);
				lister.startActivity(intent);
				break;
				
			case R.string.sendWifi:
				// Wi-Fi sending passes a WiFiSendServiceFinder for the file in both argument
				// positions of NetworkServerFinder. It then runs the server search under a
				// non-cancelable-flagged progress dialog.
				WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(new File(file.getPath()), lister);
				NetworkServerFinder finder = new NetworkServerFinder(wifiFinder, wifiFinder);
				FeProgressDialog dlg = new FeProgressDialog(lister, finder, false);
				dlg.start();
				break;
			}
			
		}
		
	}



}
