/*
 * Builds and handles the long-click popup for a local directory in a legacy page. showMenu picks
 * the root or non-root id list and registers this object, so the chosen id comes back to onClick.
 * onClick dispatches to detail, copy, cut, delete, zip, bookmark and other actions. Two nested
 * popups, MorePopup and SendPopup, each create a new listener holding the same FeLogicFile for
 * their second-level menus. Subclasses reuse onClick and read the protected mPageData and file
 * fields.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.FilePermissionDlg;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.Shortcut;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.batch.NetworkServerFinder;
import obbetra.filexpert.bookmark.FeBookmarkMgr;
import obbetra.filexpert.eventlistener.WiFiSendServiceFinder;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.fav.FavDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search.SearchProcess;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.popupmenu.Listeners.FileSharingMenuListener;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.PhoneDevices;

public class LocalDirLongClickListener implements FePopuMenuListener{

	protected LegacyPageData mPageData;
	
	private int[] MENU_IDS = new int[] { R.string.network_share, R.string.copy,
			R.string.cut, R.string.delete, R.string.rename, R.string.detail,
			R.string.search, R.string.zip,   R.string.add_bookmark, R.string.send,R.string.more };

	/**
	 * Same as MENU_IDS with set_permission inserted before more; used only while root is enabled.
	 */
	private int[] MENU_IDS_ROOT = new int[] { R.string.network_share, R.string.copy,
			R.string.cut, R.string.delete, R.string.rename, R.string.detail,
			R.string.search, R.string.zip,  R.string.add_bookmark, R.string.send,  R.string.set_permission,
			R.string.more };
	
	

	/**
	 * The entry the menu was opened for; every action in onClick and in the nested popups works on
	 * it.
	 */
	protected FeLogicFile file;

	public LocalDirLongClickListener(LegacyPageData pageData, FeLogicFile file) {
		mPageData = pageData;
		this.file = file;
	}

	public void showMenu(Context context) {
		FePopupMenu dlg;
		// Root state is checked at each show, so the permission item appears or disappears without
		// recreating the listener.
		if (RootShell.isRootEnabled()) {
			dlg = new FePopupMenu(context, MENU_IDS_ROOT, context.getString(R.string.file_operation));
		} else {
			dlg = new FePopupMenu(context, MENU_IDS, context.getString(R.string.file_operation));
		}
		dlg.registerOnClickListener(this);
		dlg.popupShow();
	}

	public void showFileMenu(Context context) {
		FePopupMenu dlg;
		if (RootShell.isRootEnabled()) {
			dlg = new FePopupMenu(context, MENU_IDS_ROOT, context.getString(R.string.file_operation));
		} else {
			dlg = new FePopupMenu(context, MENU_IDS, context.getString(R.string.file_operation));
		}
		dlg.registerOnClickListener(this);
		dlg.popupShow();
	}

	@Override
	public void onClick(int id, Context context) {
		// Nothing happens unless the context is a FileLister, since every action uses it.
		if(context instanceof FileLister){
			FileLister lister = ((FileLister) context);
			String srcPath;
			// The cast comes before the switch, so the page's current provider must be a
			// FeLogicFileDataProvider for any id to be handled.
			FeLogicFileDataProvider provider = (FeLogicFileDataProvider) mPageData.getCurrentProvider();
			switch (id) {
			 case R.string.detail:
				 ShowFileDetail.showDetail(file, lister);
				 break;
			 case R.string.search:
				 SearchProcess.startSearchIfPossibile();
				 break;
			 case R.string.send:
				 SendPopup.showMenu(context,file);
				 break;
			 case R.string.add_bookmark:
				 FeBookmarkMgr.addFeLogicFile(file);
				 break;
			 case R.string.network_share:
				 FileSharingMenuListener.showMenu(context, file);
				 break;
			 case R.string.delete:
				 // Delete, copy and cut identify the target by the page's item position, not by
				 // file.
				 FileOperator.deleteProcessFirstStep((FeDataProvider) provider, mPageData.getItemPosition());
				break;
			 case R.string.copy:
				 FileOperator.CopyCutProcess((FeDataProvider) provider, mPageData.getItemPosition(), false);
				 break;
			 case R.string.cut:
				 FileOperator.CopyCutProcess((FeDataProvider) provider, mPageData.getItemPosition(), true);
				 break;
			 case R.string.rename:
				 new RenameDlg(lister,file);
				 break;
			 case R.string.zip:
				 // Bookmarked entries use zipUnzipClassProvider, which returns a path: an empty
				 // string is reported as an error, and any other path is opened going forward.
				 // Other providers use zipUnzip, and only its false result is reported.
				 if (provider instanceof FavDataProvider) {
						srcPath = mPageData.zipUnzipClassProvider(file, "UTF8");
						if(srcPath.equals("")){
							FeDialog.showInfo(lister, R.string.error, R.string.next_version_support, false);
						}else{
							lister.gotoDirGeneric(srcPath, DIR_ENTER_MODE.FORWARD, 0);
						}
					} else {
						if (!mPageData.zipUnzip(file, "UTF8")) {
							FeDialog.showInfo(lister, R.string.error, R.string.next_version_support, false);
						}
					}
					break;
			 case R.string.unzip:
				 lister.decompressProcess((File)file);
				 break;
			 case R.string.more:
				 MorePopup.showMenu(context, file);
				 break;
			 case R.string.set_permission:
				 // The permission dialog is a single static instance: it is built on first use and
				 // re-initialised with the new file after that, then shown through the lister's
				 // dialog id.
				 FilePermissionDlg.lastFile = file; 
				 if (FilePermissionDlg.dlg == null) {   
						FilePermissionDlg.dlg = new FilePermissionDlg(context,FilePermissionDlg.lastFile);
					} else {
						FilePermissionDlg.dlg.init(FilePermissionDlg.lastFile);
					}
					lister.showDialog(R.id.ll_per_dlg);
				 break;
			default:
				break;
			}
		}
	}

	private static class MorePopup implements FePopuMenuListener{
		
		/**
		 * IDS_1 is used when .nomedia already exists and offers enable_media_pic; IDS_2 offers
		 * disable_media_pic. Both lists share the other six items.
		 */
		static int[] IDS_1 = new int[] { R.string.open_in_new_tab, R.string.enable_media_pic,R.string.default_sharing_dir,R.string.install_all_apk ,R.string.create_shortcut,
			R.string.ftp_sharing_shortcut,R.string.web_sharing_shortcut};
		
		static int[] IDS_2 = new int[] {R.string.open_in_new_tab, R.string.disable_media_pic,R.string.default_sharing_dir,R.string.install_all_apk,R.string.create_shortcut,
			R.string.ftp_sharing_shortcut,R.string.web_sharing_shortcut};
		
		FeLogicFile file ;
		
		MorePopup(FeLogicFile file) {
			this.file = file;
		}
		
		static void showMenu(Context context,FeLogicFile file){
			FePopupMenu dlg;
			File media_file = new File(file.getPath(),".nomedia");
			if(media_file.exists()){
				dlg =  new FePopupMenu(IDS_1, context.getString(R.string.file_operation),context);
			}else{
				dlg =  new FePopupMenu(IDS_2, context.getString(R.string.file_operation),context);
			}
			
			// A new MorePopup is created for each show, so the clicked file travels with the
			// listener rather than through static state.
			dlg.registerOnClickListener(new MorePopup(file));
			dlg.popupShow();
		}
		
		
		@Override
		public void onClick(int id, Context context) {
			if(context instanceof FileLister){
				FileLister lister = ((FileLister) context);
				switch (id) {
				case R.string.disable_media_pic :
				case R.string.enable_media_pic:
					// Toggle the .nomedia marker in this directory
					File media_file = new File(file.getPath(),".nomedia");
					// Both media ids toggle the marker: an existing one is deleted with no toast,
					// and a missing one is created, with a toast reporting success or the
					// IOException. The reboot notice is shown in every case.
					if(media_file.exists()){
						media_file.delete();
					}else{
						 try {
							media_file.createNewFile();
							FeUtil.showToast(context, R.string.success);
						} catch (IOException e) {
							FeUtil.showToast(context,R.string.error);
						}
					}
					FeDialog.showInfo(lister, R.string.info, R.string.reboot_requ, false);
					break;
				case R.string.default_sharing_dir:
					// Stores this directory's path as the default sharing directory in the app
					// settings.
					FeApp.getSettings().setDefaultSharingDir(file.getPath());
					break;
				case R.string.install_all_apk:
					// An error dialog is shown only when installAllApk returns false.
					if(!lister.installAllApk(new File(file.getPath()))){
						FeDialog.showInfo(lister, R.string.error, R.string.install_error, false);
					}
					break;
				case R.string.create_shortcut:
					Shortcut.createFolderShortcut(lister, file);
					break;
				case R.string.ftp_sharing_shortcut:
					Shortcut.createFtpSharingShortcut(lister,file);
					break;
				case R.string.web_sharing_shortcut:
					Shortcut.createWebSharingShortcut(lister, file);
					break;
				case R.string.open_in_new_tab:
					Bundle bundle = new Bundle();
					// The new DIR tab receives mode 0 and the path in its intent extras; the id
					// returned by addNewTab is then used to switch to that tab.
					bundle.putInt("mode", 0);
					bundle.putString("path", file.getPath());
					int tabId = lister.addNewTab(FileLister.TabType.DIR,new Intent().putExtras(bundle));
					lister.setCurrentTabById(tabId);
					break;
				default:
					break;
				}
			}
			
		}
		
	}
	
	

	private static class SendPopup implements FePopuMenuListener{
		/**
		 * Static and shared by every SendPopup; showMenu calls resetIds to rewrite slot 1 before
		 * each show, so an earlier device check does not carry over.
		 */
		static int[] IDS = new int[] { R.string.sendWifi ,R.string.nfc_tapping };
		
		FeLogicFile file ;
		
		SendPopup(FeLogicFile file) {
			this.file = file;
		}
		
		static void showMenu(Context context,FeLogicFile file){
			resetIds(context, file);
			FePopupMenu dlg = new FePopupMenu(context, IDS, context.getString(R.string.operation));
			dlg.registerOnClickListener(new SendPopup(file));
			dlg.popupShow();
		}
		
		// Hides the NFC entry on devices without NFC support
		static void resetIds(Context context,FeLogicFile file){
			if(PhoneDevices.isSupportNFC(context)){
				IDS[1] = R.string.nfc_tapping;
			}else{
				IDS[1] = -1;
			}
		}
		
		
		@Override
		public void onClick(int id, Context context) {
			if(context instanceof FileLister){
				FileLister lister = ((FileLister) context);
				NetworkServerFinder finder;//wifi
				FeProgressDialog dlg;
				switch (id) {
				case R.string.nfc_tapping:
					Intent i = new Intent();
					// The directory path is passed as the intent data for TapProcessActivity.
					i.setData(Uri.parse(file.getPath()));
					i.setClass(lister, TapProcessActivity.class);
					lister.startActivity(i);
					break;
				case R.string.sendWifi:
					// The WiFi finder is given as both arguments to NetworkServerFinder, and the
					// progress dialog runs the search.
					WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(new File(file.getPath()),lister);
					finder = new NetworkServerFinder(wifiFinder, wifiFinder);
					dlg = new FeProgressDialog(lister,finder,false );
					dlg.start();
				default:
					break;
				}
			}
		}
	}
}
