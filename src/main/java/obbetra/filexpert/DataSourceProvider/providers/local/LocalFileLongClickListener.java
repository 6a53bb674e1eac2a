/*
 * Builds the long-press popup menu for a local file and routes the chosen entry to the file
 * lister's operations. showMenu picks one of four string-id arrays, based on whether root is
 * enabled and whether the name counts as an image. It writes -1 into the unzip slot for names that
 * are not archives, then registers this object as the click handler. onClick acts only when the
 * context is a FileLister and dispatches each string id to provider-based copy, cut or delete, to
 * dialogs, or to a background wallpaper task. Two nested listeners build the send and more
 * submenus the same way, each rewriting its own static id array before popping it up.
 */
package obbetra.filexpert.DataSourceProvider.providers.local;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.example.android.wifidirect.WiFiDirectActivity;

import valvolio.iShareSDK.iShareUtil;
import valvolio.java.BackgroudTask.BackgroudCallbacks;
import valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.Batch.NetworkServerFinder;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.EventListener.WiFiSendServiceFinder;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.FilePermissionDlg;
import obbetra.filexpert.FormatChecker;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.PopupMenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;
import obbetra.filexpert.PopupMenu.Listeners.UnknowFileOpenListener;
import obbetra.filexpert.PopupMenu.Listeners.WifiDirectListener;
import obbetra.filexpert.ProgressDlg.FeProgressDialog;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.utils.PhoneDevices;

/**
 * 长按列表点击事件处理
 *
 */
public class LocalFileLongClickListener implements FePopuMenuListener{

	/**
	 * The file every action and submenu works on; it is set once by the constructor.
	 */
	protected FeLogicFile file ;
	
	/**
	 * Menu entries are string resource ids. In all four arrays, index 6 holds R.string.unzip,
	 * which resetMenu relies on. These arrays are instance fields, so each new listener starts
	 * with its full list.
	 */
	private int FILE_OPE[] = {R.string.copy,R.string.cut,R.string.delete,R.string.rename,R.string.detail,
			R.string.zip,R.string.unzip, R.string.send_to_1190,R.string.send, R.string.add_bookmark,
			R.string.search_handler,R.string.openas,R.string.more};
	
	/**
	 * Same as FILE_OPE, plus set_permission after add_bookmark, for devices where root is enabled.
	 */
	private int FILE_OPE_ROOT[] = {R.string.copy,R.string.cut,R.string.delete,R.string.rename,R.string.detail,
			R.string.zip,R.string.unzip,R.string.send_to_1190, R.string.send, R.string.add_bookmark,R.string.set_permission,
			R.string.search_handler,R.string.openas,R.string.more};

	
	/**
	 * Same as FILE_OPE, plus set_as_wallpaper before search_handler, for image files.
	 */
	private int IMG_FILE_OPE[] = {R.string.copy,R.string.cut,R.string.delete,R.string.rename,R.string.detail,
			R.string.zip, R.string.unzip,R.string.send_to_1190, R.string.send, R.string.add_bookmark,
			R.string.set_as_wallpaper,R.string.search_handler,R.string.openas, R.string.more};
	
	/**
	 * Combines both extras: set_permission and set_as_wallpaper.
	 */
	private int IMG_FILE_OPE_ROOT[] = {R.string.copy,R.string.cut,R.string.delete,R.string.rename,R.string.detail,
			R.string.zip,R.string.unzip,R.string.send_to_1190,R.string.send, R.string.add_bookmark,R.string.set_permission,R.string.set_as_wallpaper,
			R.string.search_handler,R.string.openas, R.string.more};
	
	
	
	
	
	
	public LocalFileLongClickListener(FeLogicFile file) {
		this.file = file ;
	}

	public void showMenu(Context context) {
		resetMenu(file);
		FePopupMenu dlg = null;
		// Root takes priority in the choice; the image check then picks between the plain and
		// wallpaper variants.
		if(RootShell.isRootEnabled()) {
			if(FileOperator.isImageFile(file.getName()))
				dlg = new FePopupMenu(IMG_FILE_OPE_ROOT,context.getString(R.string.file_operation), context);
			else
				dlg = new FePopupMenu(FILE_OPE_ROOT,context.getString(R.string.file_operation), context);
		}
		else {
			if(FileOperator.isImageFile(file.getName()))
				dlg = new FePopupMenu(IMG_FILE_OPE,context.getString(R.string.file_operation), context);
			else
				dlg = new FePopupMenu(FILE_OPE,context.getString(R.string.file_operation), context);
		}
		dlg.registerOnClickListener(this);
		dlg.popup();
	}
	
	/**
	 * Only ever writes -1 and never restores the unzip id, so it depends on each listener instance
	 * having fresh arrays.
	 */
	private void resetMenu(FeLogicFile file) {
		if(! isCompressFile(file)){
			// Slot 6 is unzip in every array, so a file like notes.txt loses the unzip entry in
			// whichever array is shown.
			FILE_OPE[6] = -1 ;
			FILE_OPE_ROOT[6] = -1 ;
			IMG_FILE_OPE[6] = -1 ;
			IMG_FILE_OPE_ROOT[6] = -1 ;
		}
	}
	
	/**
	 * Returns true when the extension matches any of these twelve names; the matching rule itself
	 * lives in FileOperator.extendFileNameCompare.
	 */
	protected static boolean isCompressFile(FeLogicFile file){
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
	public void onClick(int id, Context context) {
		// Every branch below needs a FileLister, so clicks from any other context are ignored.
		if(context instanceof FileLister == false)
			return ;
		
		FileLister lister = (FileLister)context;
		// Delete, copy and cut act on the lister's selected item position within this provider,
		// not on the file field directly.
		FeLogicFileDataProvider provider = (FeLogicFileDataProvider)FileLister.getCurrentProvider();
		switch(id){
		case R.string.detail://文件细节
			ShowFileDetail.showDetail(file ,lister);
		break;
		case R.string.send://发送
			SendPopup.showMenu(context, file);
		break;
		case R.string.add_bookmark://收藏
			FeBookmarkMgr.addFeLogicFile(file);
		break;
		case R.string.delete://删除
			FileOperator.deleteProcessFirstStep((FeDataProvider)provider, lister.getItemPosition());
			break;
		case R.string.copy://复制
			FileOperator.CopyCutProcess((FeDataProvider)provider, lister.getItemPosition(),false);
			break;
		case R.string.cut://剪切
			FileOperator.CopyCutProcess((FeDataProvider)provider, lister.getItemPosition(),true);
			break;
		case R.string.rename://重命名
			new RenameDlg(lister, file);
			break;
		case R.string.zip://压缩
			// The zip operation is asked for UTF8 names; a false result shows the "next version
			// support" message as an error.
			if(!lister.zipUnzip(file, "UTF8"))
				lister.showInfo(lister.getString(R.string.next_version_support), lister.getString(R.string.error), false);
			break;
		case R.string.unzip://解压
			// Unzipping works on a java.io.File built from the logical file's path.
			String paths = file.getPath().toString();
			File files = new File(paths);
			lister.decompressProcess(files);
			break;
		case R.string.more:
			MorePopup.showMenu(context, file);
			break;
		case R.string.set_permission://修改权限
			// One static permission dialog is shared. The target is stored first, then the dialog
			// is either created for it or re-initialised with it, so the reused dialog never shows
			// the previous file.
			FilePermissionDlg.lastFile = file ;
			if(FilePermissionDlg.dlg == null)
				FilePermissionDlg.dlg = new FilePermissionDlg(context, FilePermissionDlg.lastFile);
			else
				FilePermissionDlg.dlg.init(FilePermissionDlg.lastFile);
			lister.showDialog(R.id.ll_per_dlg);
			break ;
		case R.string.openas://打开方式
			UnknowFileOpenListener.showMenu(lister, file);
			break ;
		case R.string.set_as_wallpaper:
			final File target = new File(file.getPath());
			FileLister l = lister;
			// Carries the wallpaper result from doWork to onEnd, since the anonymous callbacks
			// cannot assign a captured local variable.
			final AtomicBoolean r = new AtomicBoolean(true);
			BackgroudCallbacks callback = new BackgroudCallbacks() {
				
				@Override
				public void onStart(BackgroudTask task) {}
				
				@Override
				public void doWork(BackgroudTask task) {
					if(FeUtil.setSystemWallpaper(target, l))
						r.set(true);
					else
						r.set(false);
				}
				
				@Override
				public void onEnd(BackgroudTask task) {
					if(r.get())
						FeUtil.showToastSafeWay(R.string.operate_ok);
					else
						FeUtil.showToastSafeWay(R.string.operate_failed);
				}
				
				@Override
				public void onCancel(BackgroudTask task) {}
			};
			
			// The task is started against the lister, and then its text is set to a single space.
			BackgroudTask gotoTask = new BackgroudTask(callback);
			gotoTask.start(l);
			gotoTask.setText(" ", l);
			break;
		case R.string.search_handler:
			// The search uses the file's extension, not its full name.
			FormatChecker.startFindHandler(FileOperator.getExtendFileName(file), lister);
			break;
		case R.string.send_to_1190:
			// Uploads the file at the logical path as a java.io.File.
			iShareUtil.uploadProcess(lister, new File(file.getPath()));
			break;
		default:
			break;
		}
	}

	
	/**
	 * Submenu of transport choices for sending one file; one new instance is registered per popup,
	 * holding that file.
	 */
	private static class SendPopup implements FePopuMenuListener {
		
		FeLogicFile file ;
		SendPopup(FeLogicFile file){
			this.file = file ;
		}
		
		//蓝牙，NFC，wifi，共享 wifidirect WiFiDirect
		static int IDS[] = {R.string.send_via_bt, R.string.nfc_tapping,R.string.sendWifi, R.string.share,R.string.wifi_direct,R.string.wifi_direct_test};
		
		static void showMenu(Context context,FeLogicFile file){
			resetIds(context);
			FePopupMenu dlg = new FePopupMenu(IDS,context.getString(R.string.operation), context);
			dlg.registerOnClickListener(new SendPopup(file));
			dlg.popup();
		}
		
		static void resetIds(Context context) {
			// getDefaultAdapter returns null on devices without Bluetooth; there the Bluetooth
			// entry becomes -1.
			BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
			if(blueadapter != null)
				IDS[0] = R.string.send_via_bt ;
			else
				IDS[0] = -1 ;
			
			// The NFC entry is kept only when PhoneDevices reports NFC support.
			if(PhoneDevices.isSupportNFC(context))
				IDS[1] = R.string.nfc_tapping ;
			else
				IDS[1] = -1;
			
			// Both WiFi Direct entries are always set to -1 and never restored, so their cases in
			// onClick are not reached from this menu.
			IDS[4] = -1 ;
			IDS[5] = -1 ;
		}
		
		@Override
		public void onClick(int id, Context context) {
			if(context instanceof FileLister == false )
				return ;
			
			FileLister lister = (FileLister)context;
			switch (id) {
				case R.string.share://分享
					FeUtil.startShareMediaActivity(new File(file.getPath()), lister,false);
				break;
				case R.string.send_via_bt://蓝牙发送
					BtDeviceSelectListeners.showMenu(lister, file);
				break;
				case R.string.nfc_tapping://NFC
					// The file path travels as the intent's data URI to TapProcessActivity.
					Intent i = new Intent();
					i.setData(Uri.parse(file.getPath()));
					i.setClass(lister, TapProcessActivity.class);
					lister.startActivity(i);
				break;
				case R.string.sendWifi://wifi发送
					// One finder object is passed as both arguments to NetworkServerFinder; the
					// progress dialog then runs the search.
					WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(new File(file.getPath()), lister);
					NetworkServerFinder finder = new NetworkServerFinder(wifiFinder, wifiFinder);
					FeProgressDialog dlg = new FeProgressDialog(lister, finder, false);
					dlg.start();
				break;
				case R.string.wifi_direct:
					WifiDirectListener.showDialog(lister, file);
				break;
				case R.string.wifi_direct_test: {
					Intent intent = new Intent();
					intent.setData(Uri.parse(file.getPath()));
					intent.setClass(lister, WiFiDirectActivity.class);
					lister.startActivity(intent);
				}
				break;
				default:
					break;
			}
		}
	}
	
	

	/**
	 * Submenu for opening the file; like SendPopup, it shares a static id array that is adjusted
	 * per file.
	 */
	private static class MorePopup implements FePopuMenuListener {
		
		FeLogicFile file ;
		MorePopup(FeLogicFile file){
			this.file = file ;
		}
		
		/**
		 * Index 1 is view_file, the only slot resetIds changes.
		 */
		static int IDS[] = {R.string.open, R.string.view_file,R.string.openwith} ;
		
		static void showMenu(Context context,FeLogicFile file) {
			resetIds(file);
			FePopupMenu dlg = new FePopupMenu(IDS,context.getString(R.string.operation), context);
			dlg.registerOnClickListener(new MorePopup(file));
			dlg.popup();
		}
		
		static void resetIds(FeLogicFile file) { 
			boolean isapk = false ;
			// view_file is offered only for apk files; for any other extension, slot 1 becomes -1.
			if(FileOperator.extendFileNameCompare(file, "apk"))
				isapk = true ;
			if(isapk)
				IDS[1] = R.string.view_file ;
			else
				IDS[1] = -1 ;
		}
		
		@Override
		public void onClick(int id, Context context) {
			// The context is cast directly, so it must be a FileLister.
			FileLister lister = (FileLister)context;
			switch (id) {
			case R.string.open://打开
				FileOperator.perform_file_operation(file, lister);
				break ;
			case R.string.openwith://打开方式
				UnknowFileOpenListener.showMenu(lister, file);
				break ;
			case R.string.view_file: {
				String extName = FileOperator.getExtendFileName(file);
				// rar archives are excluded from opening as a virtual file system here, even if
				// this case is reached.
				if(!extName.equals("rar")) //rar 压缩档不在此处打开
					FileOperator.open_vfs_format(file, lister);
			}
				break;
			default:
				break;
			}
		}
	}
}
