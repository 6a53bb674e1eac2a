/*
 * Builds the long-press popup for a local directory and maps each chosen string-resource id to a
 * file action. The main menu gains a permission entry when root is enabled. Its send and more
 * entries open nested popups, SendPopup and MorePopup, which each hold the same FeLogicFile. Copy,
 * cut and delete act on the lister's current item position and provider rather than on the held
 * file, so the two are expected to match.
 */
package obbetra.filexpert.DataSourceProvider.providers.local;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.Batch.NetworkServerFinder;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchProcess;
import obbetra.filexpert.EventListener.WiFiSendServiceFinder;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.FilePermissionDlg;
import obbetra.filexpert.PopupMenu.FePopuMenuListener;
import obbetra.filexpert.PopupMenu.FePopupMenu;
import obbetra.filexpert.PopupMenu.Listeners.FileSharingMenuListener;
import obbetra.filexpert.ProgressDlg.FeProgressDialog;
import obbetra.filexpert.R;
import obbetra.filexpert.RenameDlg;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.Shortcut;
import obbetra.filexpert.ShowFileDetail;
import obbetra.filexpert.TapProcessActivity;
import obbetra.filexpert.utils.PhoneDevices;

public class LocalDirLongClickListener implements FePopuMenuListener {
	/**
	 * Each id serves both as the menu label and as the switch key in onClick. The root variant
	 * differs only by set_permission, placed before more.
	 */
	private int[] MENU_IDS = { R.string.network_share, R.string.copy,
			R.string.cut, R.string.delete, R.string.rename, R.string.detail,
			R.string.search, R.string.zip, R.string.add_bookmark,
			R.string.send, R.string.more };

	private int[] MENU_IDS_ROOT = { R.string.network_share, R.string.copy,
			R.string.cut, R.string.delete, R.string.rename, R.string.detail,
			R.string.search, R.string.zip, R.string.add_bookmark,
			R.string.send, R.string.set_permission, R.string.more };
	protected FeLogicFile file;

	public LocalDirLongClickListener(FeLogicFile file) {
		this.file = file;
	}

	public void showMenu(Context context) {
		FePopupMenu dlg;
		// The root check runs on every showMenu call, so the menu follows the current root state.
		if (RootShell.isRootEnabled()) {
			dlg = new FePopupMenu(MENU_IDS_ROOT,
					context.getString(R.string.file_operation), context);
		} else {
			dlg = new FePopupMenu(MENU_IDS,
					context.getString(R.string.file_operation), context);
		}
		dlg.registerOnClickListener(this);
		dlg.popup();
	}

	@Override
	public void onClick(int id, Context context) {
		// Does nothing unless the context is a FileLister. The provider cast requires the current
		// provider to be a FeLogicFileDataProvider.
		if (context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			FeLogicFileDataProvider provider = (FeLogicFileDataProvider) FileLister
					.getCurrentProvider();
			switch (id) {
			case R.string.network_share:
				FileSharingMenuListener.showMenu(context, file);
				break;
			case R.string.delete:
				// Deletion starts a multi-step process at the selected position; copy and cut
				// below share one routine, and their boolean is true only for cut.
				FileOperator.deleteProcessFirstStep((FeDataProvider) provider,
						lister.getItemPosition());
				break;
			case R.string.copy:
				FileOperator.CopyCutProcess((FeDataProvider) provider,
						lister.getItemPosition(), false);
				break;
			case R.string.cut:
				FileOperator.CopyCutProcess((FeDataProvider) provider,
						lister.getItemPosition(), true);
				break;
			case R.string.rename:
				new RenameDlg(lister, file);
				break;
			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
			case R.string.zip:
				// Zipping uses the "UTF8" encoding; a false result shows an error dialog instead
				// of throwing.
				if (!lister.zipUnzip(file, "UTF8")) {
					lister.showInfo(lister.getString(R.string.next_version_support),  lister.getString(R.string.error), false);
				}
				break;
			case R.string.unzip:

				lister.decompressProcess((File) file);
				break;
			case R.string.search:
				SearchProcess.startSearchIfPossibile();
				break;
			case R.string.add_bookmark:
				FeBookmarkMgr.addFeLogicFile(file);
				break;
			case R.string.send:
				SendPopup.showMenu(context, file);
				break;
			case R.string.more:
				MorePopup.showMenu(context, file);
				break;
			case R.string.set_permission:
				// The permission dialog is a single static instance. It is built once with the
				// file, re-initialised with the new file on later calls, and then shown through
				// showDialog.
				FilePermissionDlg.lastFile = file;
				if (FilePermissionDlg.dlg == null) {
					FilePermissionDlg.dlg = new FilePermissionDlg(context,
							FilePermissionDlg.lastFile);
				} else {
					FilePermissionDlg.dlg.init(FilePermissionDlg.lastFile);
				}
				lister.showDialog(R.id.ll_per_dlg);
				break;
			}
		}
	}

	private static class MorePopup implements FePopuMenuListener {
		/**
		 * The two lists differ only in their second entry. IDS_1 offers enable_media_pic when a
		 * .nomedia file exists, and IDS_2 offers disable_media_pic otherwise.
		 */
		private static int[] IDS_1 = { R.string.open_in_new_tab,
				R.string.enable_media_pic, R.string.default_sharing_dir,
				R.string.install_all_apk, R.string.create_shortcut,
				R.string.ftp_sharing_shortcut, R.string.web_sharing_shortcut };
		private static int[] IDS_2 = { R.string.open_in_new_tab,
				R.string.disable_media_pic, R.string.default_sharing_dir,
				R.string.install_all_apk, R.string.create_shortcut,
				R.string.ftp_sharing_shortcut, R.string.web_sharing_shortcut };
		private FeLogicFile file;

		MorePopup(FeLogicFile file) {
			this.file = file;
		}

		static void showMenu(Context context, FeLogicFile file) {
			// Example: for /sdcard/Pics this checks /sdcard/Pics/.nomedia.
			File media_file = new File(file.getPath(), ".nomedia");
			FePopupMenu dlg;
			if (media_file.exists()) {
				dlg = new FePopupMenu(IDS_1,
						context.getString(R.string.operation), context);
			} else {
				dlg = new FePopupMenu(IDS_2,
						context.getString(R.string.operation), context);
			}
			// A new listener holding the file is registered for each display, so the static
			// showMenu keeps no per-file state.
			dlg.registerOnClickListener(new MorePopup(file));
			dlg.popup();
		}

		@Override
		public void onClick(int id, Context context) {
			if (context instanceof FileLister) {
				FileLister lister = (FileLister) context;
				switch (id) {
				// Both labels run one toggle. An existing .nomedia is deleted without a toast,
				// otherwise it is created with a success or error toast. The reboot notice appears
				// in every case.
				case R.string.enable_media_pic:
				case R.string.disable_media_pic:
					File media_file = new File(file.getPath(), ".nomedia");
					if (media_file.exists()) {
						media_file.delete();
					} else {
						try {
							media_file.createNewFile();
							FeUtil.showToast(context, R.string.success);
						} catch (IOException e) {
							FeUtil.showToast(context, R.string.error);
						}
					}
					lister.showInfo(lister.getString(R.string.reboot_requ), lister.getString(R.string.info), false);
					break;
				case R.string.default_sharing_dir:
					lister.mSettings.setDefaultSharingDir(file.getPath());
					break;
				case R.string.install_all_apk:
					// The folder path is wrapped in a File; a false result shows an install error.
					if (!lister.installAllApk(new File(file.getPath()))) {
						lister.showInfo(context.getString(R.string.install_error), context.getString(R.string.error), false);
					}
					break;
				case R.string.create_shortcut:
					Shortcut.createFolderShortcut(lister, file);
					break;
				case R.string.ftp_sharing_shortcut:
					Shortcut.createFtpSharingShortcut(lister, file);
					break;
				case R.string.web_sharing_shortcut:
					Shortcut.createWebSharingShortcut(lister, file);
					break;
				case R.string.open_in_new_tab:
					// addNewTab returns the new tab's index, which switch2Tab then uses to display
					// the folder.
					int tab = lister.addNewTab(0, file.getPath());
					lister.switch2Tab(tab);
					break;
				}
			}
		}

	}

	private static class SendPopup implements FePopuMenuListener {
		/**
		 * Static and shared by every SendPopup. resetIds rewrites entry 1 before each display.
		 */
		private static int[] IDS = { R.string.sendWifi, R.string.nfc_tapping };

		private FeLogicFile file;

		SendPopup(FeLogicFile file) {
			this.file = file;
		}

		static void showMenu(Context context, FeLogicFile file) {
			resetIds(context, file);
			FePopupMenu dlg = new FePopupMenu(IDS,
					context.getString(R.string.operation), context);
			dlg.registerOnClickListener(new SendPopup(file));
			dlg.popup();
		}

		static void resetIds(Context context, FeLogicFile file) {
			// Restores nfc_tapping when NFC is supported, since an earlier call may have left -1
			// in the shared array.
			if (PhoneDevices.isSupportNFC(context)) {
				IDS[1] = R.string.nfc_tapping;
			} else {
				// Without NFC support, entry 1 becomes -1, which matches no case in onClick.
				IDS[1] = -1;
			}
		}

		@Override
		public void onClick(int id, Context context) {
			if (context instanceof FileLister) {
				FileLister lister = (FileLister) context;
				switch (id) {
				case R.string.sendWifi:
					// The same WiFiSendServiceFinder fills both constructor arguments of
					// NetworkServerFinder. The search runs under a progress dialog that starts at
					// once.
					WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(
							new File(file.getPath()), (FileLister) context);
					NetworkServerFinder finder = new NetworkServerFinder(
							wifiFinder, wifiFinder);
					FeProgressDialog dlg = new FeProgressDialog(
							(FileLister) context, finder, false);
					dlg.start();
					break;
				case R.string.nfc_tapping:
					// The file path becomes the intent's data URI, and the explicit class targets
					// TapProcessActivity.
					Intent i = new Intent();
					i.setData(Uri.parse(file.getPath()));
					i.setClass((FileLister) lister, TapProcessActivity.class);
					lister.startActivity(i);
					break;
				}

			}
		}

	}
}
