/*
 * Chooses a toolbar mode from whether the selection holds files, directories or both, then removes
 * the menu items that do not fit that selection. Every method casts the lister's current provider
 * to PasteboardDataProvider and reads its selected snapshot, and each element is cast to
 * FeLogicFile. For one selected file, the file's type decides which actions stay. For several
 * files, most single-file actions are removed. For directories, install-all-apk stays only when
 * some selected directory directly contains an apk.
 */
package obbetra.filexpert.toolbar;

import com.actionbarsherlock.view.Menu;

import java.util.Set;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.util.FileOperator;

public class FileToolBarCheck {
	/**
	 * checkToolbar returns one of these three values, or -1.
	 */
	public static final int FILETOOLBAR = 0, DIRTOOLBAR = 1,
			FILEANDDIRTOOLBAR = 2;

	/**
	 * Removes the menu items that do not apply to the selected files.
	 */
	public static void FileToolBar(Menu menu, FileLister lister) {
		// A true flag means the matching item will be removed. Each flag starts true and is
		// cleared only when the single selected file qualifies for that action.
		boolean isRemoveSetAsWallpaper = true, isRemoveSetRingtone = true, isRemoveDlnaPlay = true, isWebInstallApk = true, isUnzip = true, isZip = true, isSaveToPdf = true;
		menu.removeItem(R.id.toolbar_file_network_share);
		menu.removeItem(R.id.toolbar_file_install_all_apk);
		menu.removeItem(R.id.toolbar_file_disable_media_pic);
		menu.removeItem(R.id.toolbar_file_create_ftp_short);
		PasteboardDataProvider pasteboardDataProvider = (PasteboardDataProvider) lister
				.getCurrentProvider();
		Set<Object> set = pasteboardDataProvider.getSelectedDataSnapshot();
		// When one item is selected, the loop leaves file set to that item.
		if (set.size() <= 1) {
			FeLogicFile file = null;
			for (Object obj : set) {
				file = (FeLogicFile) obj;
			}
			if (FileOperator.isImageFile(file.getName())) {
				isRemoveSetAsWallpaper = false;
				isRemoveDlnaPlay = false;
				isSaveToPdf = false;
			}
			if (FileOperator.isVideoFile(file.getName())) {
				isRemoveDlnaPlay = false;
			}
			if (FileOperator.isAudioFile(file.getName())) {
				isRemoveDlnaPlay = false;
				isRemoveSetRingtone = false;
			}
			if (FileOperator.isApkPackage(file.getName())) {
				isWebInstallApk = false;
			}
			// Archives keep unzip and lose zip, and any other file keeps zip and loses unzip.
			// Example: for "a.rar", isUnzip becomes false, so unzip stays and zip is removed.
			if (isCompressFile(file)) {
				isUnzip = false;
			} else {
				isZip = false;
			}
			if (isRemoveSetAsWallpaper)
				menu.removeItem(R.id.toolbar_image_set_as_wallpaper);
			if (isRemoveSetRingtone)
				menu.removeItem(R.id.toolbar_music_set_ringtone);
			if (isRemoveDlnaPlay)
				menu.removeItem(R.id.toolbar_class_dlna_play);
			if (isWebInstallApk)
				menu.removeItem(R.id.toolbar_apk_install);
			if (isUnzip)
				menu.removeItem(R.id.toolbar_file_unzip);
			if (isZip)
				menu.removeItem(R.id.toolbar_file_zip);
			if (isSaveToPdf)
				menu.removeItem(R.id.save_to_pdf);
		} else {
			menu.removeItem(R.id.toolbar_image_set_as_wallpaper);
			menu.removeItem(R.id.toolbar_class_dlna_play);
			menu.removeItem(R.id.toolbar_apk_install);
			menu.removeItem(R.id.toolbar_file_unzip);
			menu.removeItem(R.id.toolbar_music_set_ringtone);
			// With several files selected, save to PDF is removed for a local provider if any
			// selected file is not an image. For other providers, this check is skipped.
			if (pasteboardDataProvider instanceof LocalNormalFileDataProvider) {
				for (Object obj : set) {
					FeLogicFile file = (FeLogicFile) obj;
					if (file != null) {
						if (!FileOperator.isImageFile(file.getName())) {
							menu.removeItem(R.id.save_to_pdf);
						}
					}
				}
			}
		}
	}

	/**
	 * judge whether it's zip or rar file
	 */
	private static boolean isCompressFile(FeLogicFile file) {
		// Only the zip and rar extensions count as archives here.
		boolean isCompressFile = FileOperator.extendFileNameCompare(file,
				"zip")
				|| FileOperator.extendFileNameCompare(file,
						"rar");
		return isCompressFile;
	}

	/**
	 * Removes the menu items that do not apply to the selected directories.
	 */
	public static void DirToolBar(Menu menu, FileLister lister) {
		boolean isApk = false;
		menu.removeItem(R.id.toolbar_image_set_as_wallpaper);
		menu.removeItem(R.id.toolbar_class_dlna_play);
		menu.removeItem(R.id.toolbar_apk_install);
		menu.removeItem(R.id.toolbar_file_unzip);
		menu.removeItem(R.id.toolbar_file_openwith);
		menu.removeItem(R.id.toolbar_file_search_handler);
		menu.removeItem(R.id.toolbar_file_open_in_new_tab);
		menu.removeItem(R.id.save_to_pdf);
		menu.removeItem(R.id.toolbar_music_set_ringtone);
		PasteboardDataProvider pasteboardDataProvider = (PasteboardDataProvider) lister
				.getCurrentProvider();
		Set<Object> set = pasteboardDataProvider.getSelectedDataSnapshot();
		// Only the direct children of each selected directory are checked, and one apk anywhere in
		// the selection is enough to keep install-all-apk.
		for (Object obj : set) {
			FeLogicFile file = (FeLogicFile) obj;
			FeLogicFile[] files = file.listFiles();
			if (files == null || files.length == 0)
				continue;
			for (FeLogicFile file1 : files) {
				if (FileOperator.extendFileNameCompare(file1,
						"apk")) {
					isApk = true;
					break;
				}
			}
		}
		if (!isApk)
			menu.removeItem(R.id.toolbar_file_install_all_apk);
	}

	/**
	 * Returns the toolbar mode for the current selection, or -1 if none
	 * applies.
	 */
	public static int checkToolbar(FileLister lister) {
		// Type 1 marks a directory and type 0 a file, and nulls are skipped. Example: one file and
		// one directory give FILEANDDIRTOOLBAR. An empty selection, or a provider that is not a
		// PasteboardDataProvider, leaves the result at -1.
		int mode = -1;
		boolean isFile = false, isDir = false;
		if (lister.getCurrentProvider() instanceof PasteboardDataProvider) {
			PasteboardDataProvider pasteboardDataProvider = (PasteboardDataProvider) lister
					.getCurrentProvider();
			Set<Object> set = pasteboardDataProvider.getSelectedDataSnapshot();
			for (Object obj : set) {
				FeLogicFile file = (FeLogicFile) obj;
				if (file != null) {
					if (file.getType() == 1) {
						isDir = true;
					}
					if (file.getType() == 0) {
						isFile = true;
					}
				}
			}
		}
		if (isFile && !isDir) {
			mode = FILETOOLBAR;
		}
		if (!isFile && isDir) {
			mode = DIRTOOLBAR;
		}
		if (isFile && isDir) {
			mode = FILEANDDIRTOOLBAR;
		}
		return mode;
	}
}
