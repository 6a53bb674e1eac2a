/*
 * Static helpers behind the download list's detail, copy-URL and delete actions, each turning a
 * flat list position into an unfinished or a finished download from a FileDownloaderProvider. With
 * U unfinished downloads, positions 1 to U map to unfinished entry pos-1, positions 0 and U+1 map
 * to no download, and positions from U+2 map to finished entry pos-U-2, whose URL comes from
 * getFinishedUrls at the same index. delete only builds a confirmation dialog over the provider's
 * multi-selection. Its confirm button runs deleteDownloadsData, which updates DownloaderService's
 * maps, deletes files, clears the selection and refreshes the lister.
 */
package obbetra.filexpert.dataprovider.clss.downloader;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvolio.downloader.Bean;
import com.valvolio.downloader.DownloaderService;
import com.valvolio.downloader.DownloadMain;
import com.valvolio.java.dialog.FeAlertDialog;

import java.io.File;
import java.util.Map;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class FileDownloaderUtil {

	/**
	 * Fills six display strings from the entry at mPos and shows them in a read-only dialog. If
	 * mPos falls in neither range, every string stays null and StringBuilder prints each as
	 * "null".
	 */
	public static void showDetail(FileDownloaderProvider mFileDownloaderProvider, int mPos) {
		String downloadFileName = null;
		String downloadFileSize = null;
		String downloadFileState = null;
		String downloadFilePath = null;
		String downloadFileDate = null;
		String downloadFileUrl = null;
		// For example, with U=3, positions 1 to 3 take this branch and read unfinished entries 0
		// to 2.
		if (mPos > 0 && mPos <= mFileDownloaderProvider.getUnFinishedDownloads().size()) {
			int downloadingCurState = mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getCurState();
			switch (downloadingCurState) {
			case Bean.STATE_DOWNLOADING:
				downloadFileState = FileLister.getInstance().getString(R.string.downloading);
				break;
			case Bean.STATE_STOP_DOWNLOAD:
				downloadFileState = FileLister.getInstance().getString(R.string.new_download_suspending);
				break;
			case Bean.STATE_WAIT_DOWNLOAD:
				downloadFileState = FileLister.getInstance().getString(R.string.new_download_waiting);
				break;
			// Any other state leaves downloadFileState null, so the dialog shows "null" for the
			// state.
			default:
				break;
			}
			downloadFileName = mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getFileName();
			downloadFileSize = FeUtil.getPrettyFileSize(mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getTotalSize());
			// Only the folder holding the saved file is shown, not the full path.
			downloadFilePath = new File(mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getSaveAsPath()).getParentFile().getPath();
			downloadFileDate = FeUtil.getLastModifiedString(mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getDownloadedTime());
			downloadFileUrl = mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getReasourceUrl();
		} else if (mPos > mFileDownloaderProvider.getUnFinishedDownloads().size() + 1) {
			downloadFileName = mFileDownloaderProvider.getFinishedDownloads().get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2).getFileName();
			downloadFileSize = FeUtil.getPrettyFileSize(mFileDownloaderProvider.getFinishedDownloads().get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2).getTotalSize());
			downloadFileState = FileLister.getInstance().getString(R.string.new_download_finished);
			downloadFilePath = new File(mFileDownloaderProvider.getFinishedDownloads().get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2).getSaveAsPath()).getParentFile().getPath();
			downloadFileDate = FeUtil.getLastModifiedString(mFileDownloaderProvider.getFinishedDownloads().get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2).getDownloadedTime());
			// A finished row's URL is read from the getFinishedUrls list at the same index, not
			// from the finished entry itself.
			downloadFileUrl = (String) mFileDownloaderProvider.getFinishedUrls().get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2);
		}
		View mView = LayoutInflater.from(FileLister.getInstance()).inflate(R.layout.dialog_download_property, null);
		TextView textView = (TextView) mView.findViewById(R.id.download_property_textview);
		TextView textViewUrl = (TextView) mView.findViewById(R.id.download_proterty_textview_url);
		// Joins five "label: value" lines. The URL goes in its own TextView below.
		textView.setText(new StringBuilder(FileLister.getInstance().getString(R.string.download_file_name)).append(": ").append(downloadFileName).append("\n").append(FileLister.getInstance().getString(R.string.download_file_size)).append(": ").append(downloadFileSize).append("\n").append(FileLister.getInstance().getString(R.string.download_file_state)).append(": ").append(downloadFileState).append("\n").append(FileLister.getInstance().getString(R.string.download_file_path)).append(": ").append(downloadFilePath).append("\n").append(FileLister.getInstance().getString(R.string.download_file_date)).append(": ").append(downloadFileDate).toString());
		textViewUrl.setText(new StringBuilder(FileLister.getInstance().getString(R.string.download_file_url)).append(": ").append(downloadFileUrl).toString());
		// A null listener on the confirm button just dismisses the dialog.
		new FeAlertDialog.Builder(FileLister.getInstance()).setView(mView).setTitle(R.string.detail).setPositiveButton(R.string.confirm, null).show();
	}

	/**
	 * The clipboard class comes from android.text, whose API is deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	public static void copUrl(FileDownloaderProvider mFileDownloaderProvider, int mPos) {
		ClipboardManager clipboardManager = (ClipboardManager) FileLister.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		if (mPos > 0 && mPos <= mFileDownloaderProvider.getUnFinishedDownloads().size()) {
			clipboardManager.setText(mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getReasourceUrl());
		} else if (mPos > mFileDownloaderProvider.getUnFinishedDownloads().size() + 1) {
			clipboardManager.setText((CharSequence) mFileDownloaderProvider.getFinishedUrls().get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2));
		}
		// This toast follows the if/else, so it appears whichever branch ran, or if neither did.
		FeUtil.showToast(FileLister.getInstance(), FileLister.getInstance().getString(R.string.copy_download_file_url_succ));
	}

	/**
	 * mPos is not read here. The dialog works on the provider's whole multi-selection from
	 * getMulResult.
	 */
	public static void delete(final FileDownloaderProvider mFileDownloaderProvider, int mPos) {
		int downloadingNum = 0;
		int downloadedNum = 0;
		View mView = LayoutInflater.from(FileLister.getInstance()).inflate(R.layout.dialog_download_delete, null);
		final CheckBox mCheckBox = (CheckBox) mView.findViewById(R.id.download_del_checkbox);
		TextView mTextView = (TextView) mView.findViewById(R.id.download_del_src_file_textview);
		for (Integer item : mFileDownloaderProvider.getMulResult()) {
			// Positions 0 and U+1 are skipped because they map to no download.
			if (item != 0 && item != mFileDownloaderProvider.getUnFinishedDownloads().size() + 1) {
				// The empty-list checks make sure each position is counted under the list it
				// actually indexes.
				if (mFileDownloaderProvider.getUnFinishedDownloads().size() != 0 && item <= mFileDownloaderProvider.getUnFinishedDownloads().size()) {
					downloadingNum++;
				} else if (mFileDownloaderProvider.getFinishedDownloads().size() != 0 && item > mFileDownloaderProvider.getUnFinishedDownloads().size() + 1) {
					downloadedNum++;
				}
			}
		}
		// Only unfinished downloads selected: hide the "delete source file" option
		if (downloadingNum != 0 && downloadedNum == 0) {
			mCheckBox.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
		}
		// mCheckBox is captured final, so its checked state is read when confirm is tapped, not
		// when the dialog is built.
		new FeAlertDialog.Builder(FileLister.getInstance()).setView(mView).setTitle(R.string.delete).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel drops the selection so the next action starts from an empty
				// multi-selection.
				mFileDownloaderProvider.deselectAll();
			}
		}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDownloadsData(mFileDownloaderProvider, mCheckBox);
			}
		}).show();
	}

	/**
	 * Each selected row is removed from the service's map, keyed by its id, with one toast per
	 * row. Nothing happens when the provider is null or nothing is selected.
	 */
	public static void deleteDownloadsData(FileDownloaderProvider fileDownloaderProvider, CheckBox checkBox) {
		File file;
		// A null provider or an empty selection skips everything, including the deselect and
		// refresh at the end.
		if (fileDownloaderProvider != null && fileDownloaderProvider.getMulResult().size() > 0) {
			for (Integer item : fileDownloaderProvider.getMulResult()) {
				// Positions 0 and U+1 match neither branch and are passed over.
				if (item > 0 && item <= fileDownloaderProvider.getUnFinishedDownloads().size()) {
					file = new File(fileDownloaderProvider.getUnFinishedDownloads().get(item - 1).getSaveAsPath());
					// An entry that is still downloading has its background task stopped before it
					// is removed from the map.
					if (fileDownloaderProvider.getUnFinishedDownloads().get(item - 1).getCurState() == Bean.STATE_DOWNLOADING) {
						DownloaderService.stopBackgroudTask(false, fileDownloaderProvider.getUnFinishedDownloads().get(item - 1).getId(), fileDownloaderProvider.getUnFinishedDownloads().get(item - 1).getReasourceUrl());
					}
					Map<String, DownloadMain> unfinished = DownloaderService.getUnFinishedMap();
					// Unfinished entries are removed by id, and the toast reports whether the map
					// actually held that id.
					if (unfinished.remove(fileDownloaderProvider.getUnFinishedDownloads().get(item - 1).getId()) != null) {
						FeUtil.showToast(FileLister.getInstance(), FileLister.getInstance().getString(R.string.download_del_success));
					} else {
						FeUtil.showToast(FileLister.getInstance(), FileLister.getInstance().getString(R.string.download_del_failue));
					}
					// The unfinished entry's saved file is deleted whether or not the checkbox is
					// checked, which is why delete hides the checkbox when only unfinished rows
					// are selected.
					FileOperator.delete(file);
				} else if (item > fileDownloaderProvider.getUnFinishedDownloads().size() + 1) {
					file = new File(fileDownloaderProvider.getFinishedDownloads().get(item - fileDownloaderProvider.getUnFinishedDownloads().size() - 2).getSaveAsPath());
					Map<String, DownloadMain> finished = DownloaderService.getFinishedMap();
					// Finished entries are removed from the finished map by the URL at the
					// matching getFinishedUrls index, not by id.
					if (finished.remove(fileDownloaderProvider.getFinishedUrls().get(item - fileDownloaderProvider.getUnFinishedDownloads().size() - 2)) != null) {
						FeUtil.showToast(FileLister.getInstance(), FileLister.getInstance().getString(R.string.download_del_success));
					} else {
						FeUtil.showToast(FileLister.getInstance(), FileLister.getInstance().getString(R.string.download_del_failue));
					}
					// A finished file stays on disk unless the user ticked the checkbox.
					if (checkBox.isChecked()) {
						FileOperator.delete(file);
					}
				}
			}
			// The selection is cleared only after the loop, since every index above is read from
			// it. The lister is then refreshed to show the updated lists.
			fileDownloaderProvider.deselectAll();
			fileDownloaderProvider.getLister().refresh();
		}
	}

}
