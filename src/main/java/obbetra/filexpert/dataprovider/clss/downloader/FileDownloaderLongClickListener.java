/*
 * Builds and handles the long-press menus for rows of the downloader list, one menu for unfinished
 * downloads and one for finished ones. The static show methods build a dialog from an id array,
 * and each pick creates a new instance bound to the page data and row position. That instance
 * finds the row in the current FileDownloaderProvider and acts on it by comparing the picked id
 * with the array. Unfinished rows read the unfinished list at pos - 1, and finished rows read the
 * finished lists at pos minus the unfinished count minus 2. Cancel and delete ask for confirmation
 * first, then remove the record from a DownloaderService map, delete files and refresh the current
 * lister.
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
import java.util.ArrayList;
import java.util.Map;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.ArrayToArrayList;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.MenuIds;

/**
 * 长按列表项事件的处理类
 * @Class FileDownloaderLongClickListener
 */
public class FileDownloaderLongClickListener {
	/**
	 * String resource ids that serve both as the unfinished-row menu labels and as the keys the
	 * handler matches on, so the handler's index checks depend on this order.
	 */
	private static int[] DOWNLOADING_MENU_IDS = new int[] { R.string.cancel_download,
		R.string.detail , R.string.open_location , R.string.copy_download_file_url
	};

	/**
	 * Finished-row menu ids, with labels and keys in one array like the unfinished list;
	 * onDownloadedMenuClick compares against these by fixed index, so reordering changes which
	 * action each branch runs.
	 */
	private static int[] DOWNLOADED_MENU_IDS = new int[] { R.string.delete, R.string.copy_to,
		R.string.cut_to, R.string.detail, R.string.open_location, R.string.copy_download_file_url
	};

	private LegacyPageData mPageData;
	private FileDownloaderProvider mFileDownloaderProvider;
	/**
	 * Id of the unfinished task picked for cancelling, set by the cancel branch and read later by
	 * the confirm handler through longClickDeleteDownloadingData; each instance starts with null.
	 */
	private String delDownloadingUrl;
	/**
	 * Row position in the list, turned into an index into the provider's lists by the offsets used
	 * below.
	 */
	private int mPos;

	public FileDownloaderLongClickListener(LegacyPageData pData, int pos) {

		mPageData = pData;
		mPos = pos;
		// A provider of another type makes this cast throw, while a null provider passes it and
		// leaves both menu handlers doing nothing.
		mFileDownloaderProvider = (FileDownloaderProvider) FileLister.getInstance().getCurrentProvider();
		delDownloadingUrl = null;

	}

	/**
	 * Runs the action picked from the unfinished menu, where which is the menu position and
	 * menuIdList holds the ids in menu order. The row is the unfinished download at mPos - 1, so
	 * position 1 maps to index 0.
	 */
	public void onDownloadingMenuClick(final Context context, ArrayList<Integer> menuIdList, int which) {
		if (mFileDownloaderProvider != null) {
			// The action is found by comparing the picked id with the array entries, so menuIdList
			// must hold the same ids as DOWNLOADING_MENU_IDS.
			if (menuIdList.get(which) == DOWNLOADING_MENU_IDS[0]) {
				// Only a task in state 0 records its id. For any other state, delDownloadingUrl
				// is still null when the confirm handler runs.
				if (mFileDownloaderProvider
						.getUnFinishedDownloads().get(mPos - 1).getCurState() == Bean.STATE_DOWNLOADING) {
					delDownloadingUrl = mFileDownloaderProvider
							.getUnFinishedDownloads().get(mPos - 1).getId();
				}
				// The cancel only happens on confirm; the negative button just closes the dialog
				// and leaves delDownloadingUrl as set above.
				new FeAlertDialog.Builder(FileLister.getInstance())
				.setTitle(R.string.cancel_download)
				.setMessage(R.string.cancel_download_confirm)
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						longClickDeleteDownloadingData();
						FileLister.getInstance().getCurrentProvider().getLister().refresh();					
					}

				}).show();

			}

			else if (menuIdList.get(which) == DOWNLOADING_MENU_IDS[1]) {
				int downloadingCurState = -1;
				String downloadingState = null;
				downloadingCurState = mFileDownloaderProvider
						.getUnFinishedDownloads().get(mPos - 1).getCurState();
				// States other than these three leave downloadingState null, and the string
				// concatenation below then shows it as the text null.
				switch (downloadingCurState) {
				case Bean.STATE_DOWNLOADING:
					downloadingState = FileLister.getInstance().getString(R.string.downloading);
					break;
				case Bean.STATE_STOP_DOWNLOAD:
					downloadingState = FileLister.getInstance().getString(R.string.new_download_suspending);
					break;
				case Bean.STATE_WAIT_DOWNLOAD:
					downloadingState = FileLister.getInstance().getString(R.string.new_download_waiting);
					break;
				}

				LayoutInflater inflater = LayoutInflater.from(FileLister.getInstance());
				// The details dialog puts the summary and the resource URL in two separate
				// TextViews from the property layout.
				View mView = inflater.inflate(R.layout.dialog_download_property, null);						
				TextView textView = (TextView)mView.findViewById(R.id.download_property_textview);
				TextView textViewUrl = (TextView)mView.findViewById(R.id.download_proterty_textview_url);
				// The path line shows the parent directory of the save-as path, not the file
				// itself, and the date comes from the task's downloaded time.
				textView.setText(FileLister.getInstance().getString(R.string.download_file_name) + ": " +
						mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getFileName() + "\n" +
						FileLister.getInstance().getString(R.string.download_file_size) + ": " +
						FeUtil.getPrettyFileSize(mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getTotalSize()) + "\n" +
						FileLister.getInstance().getString(R.string.download_file_state) + ": " +
						downloadingState + "\n" +
						FileLister.getInstance().getString(R.string.download_file_path) + ": " +
						(new File(mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getSaveAsPath()).getParentFile().getPath()) + "\n" +
						FileLister.getInstance().getString(R.string.download_file_date) + ": " +
						FeUtil.getLastModifiedString(mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getDownloadedTime()));
				textViewUrl.setText(FileLister.getInstance().getString(R.string.download_file_url) + ": " +
						mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getReasourceUrl());

				// The confirm button has no listener; the dialog only shows the details.
				new FeAlertDialog.Builder(FileLister.getInstance()).setView(mView).setTitle(R.string.detail)
				.setPositiveButton(R.string.confirm, null).show();

			}
			else if (menuIdList.get(which) == DOWNLOADING_MENU_IDS[2]) {
				File tempFile = new File(mFileDownloaderProvider.getUnFinishedDownloads()
						.get(mPos - 1).getSaveAsPath());
				String downloadingPath = null;
				// isFile is false when the save-as file does not exist yet, so the path itself is
				// opened instead of its parent.
				if (tempFile.isFile()) {
					downloadingPath = tempFile.getParentFile().getPath();
				} else {
					downloadingPath = tempFile.getPath();
				}
				// Opens the folder as a local directory in the current page.
				mPageData.gotoDirGeneric(downloadingPath, Mode.LOCAL_DIR_MODE);
			} 

			else if (menuIdList.get(which) == DOWNLOADING_MENU_IDS[3]) {
				// Uses the android.text ClipboardManager and copies the task's resource URL as
				// plain text.
				ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(mFileDownloaderProvider.getUnFinishedDownloads().get(mPos - 1).getReasourceUrl());
			}
		}

	}

	/**
	 * Runs the action picked from the finished menu. The row is the finished download at mPos
	 * minus the unfinished count minus 2; for example, with 3 unfinished tasks, position 5 maps to
	 * finished index 0.
	 */
	public void onDownloadedMenuClick(final android.content.Context context, ArrayList<Integer> menuIdList, int which) {
		if (mFileDownloaderProvider != null) {
			if (menuIdList.get(which) == DOWNLOADED_MENU_IDS[0]) {
				LayoutInflater inflater = LayoutInflater.from(FileLister.getInstance());
				View mView = inflater.inflate(R.layout.dialog_download_delete, null);
				final CheckBox checkBox = (CheckBox)mView.findViewById(R.id.download_del_checkbox);
				// The dialog's checkbox is handed to the delete method, which deletes the file on
				// disk only when it is checked.
				new FeAlertDialog.Builder(FileLister.getInstance()).setView(mView).setTitle(R.string.delete)
				.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						longClickDeleteDownloadedData(checkBox);
						FileLister.getInstance().getCurrentProvider()
						.getLister().refresh();
					}
				}).show();
			} else if (menuIdList.get(which) == DOWNLOADED_MENU_IDS[1]) {
				// false selects copy, with the page's current item position, before the copy
				// destination dialog opens.
				FileOperator.CopyCutProcess(mFileDownloaderProvider, mPageData.getItemPosition(), false);
				FileOperator.openandroidDialog(FileLister.getInstance());
			} else if (menuIdList.get(which) == DOWNLOADED_MENU_IDS[2]) {
				// true selects cut, and this row's finished id is also passed to the dialog.
				FileOperator.CopyCutProcess(mFileDownloaderProvider, mPageData.getItemPosition(), true);
				ArrayList<String> ids = new ArrayList<String>();
				ids.add(mFileDownloaderProvider.getFinishedUrls().get(mPos -
						mFileDownloaderProvider.getUnFinishedDownloads().size() - 2));
				FileOperator.openDownloadDialog(FileLister.getInstance(), ids);
			} else if (menuIdList.get(which) == DOWNLOADED_MENU_IDS[3]) {
				// Shows the same details dialog as the unfinished branch, but every value is read
				// from the finished list at the shifted index.
				LayoutInflater inflater = LayoutInflater.from(FileLister.getInstance());
				View mView = inflater.inflate(R.layout.dialog_download_property, null);						
				TextView textView = (TextView)mView.findViewById(R.id.download_property_textview);
				TextView textViewUrl = (TextView)mView.findViewById(R.id.download_proterty_textview_url);
				textView.setText(FileLister.getInstance().getString(R.string.download_file_name) + ": " +
						mFileDownloaderProvider.getFinishedDownloads().get(mPos -
								mFileDownloaderProvider.getUnFinishedDownloads().size() -
								2).getFileName() + "\n" +
						FileLister.getInstance().getString(R.string.download_file_size) + ": " +
						FeUtil.getPrettyFileSize(mFileDownloaderProvider.getFinishedDownloads()
								.get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2).getTotalSize()) + "\n" +
								FileLister.getInstance().getString(R.string.download_file_state) + ": " +
								FileLister.getInstance().getString(R.string.new_download_finished) + "\n" +
								FileLister.getInstance().getString(R.string.download_file_path) + ": " +
								(new File(mFileDownloaderProvider.getFinishedDownloads()
										.get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2).getSaveAsPath()).getParentFile().getPath()) + "\n" +
										FileLister.getInstance().getString(R.string.download_file_date) + ": " +
										FeUtil.getLastModifiedString(mFileDownloaderProvider.getFinishedDownloads()
												.get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2).getDownloadedTime()));
				// The URL comes from getFinishedUrls at the same index as the finished download
				// record.
				textViewUrl.setText(FileLister.getInstance().getString(R.string.download_file_url) + ": " +
						mFileDownloaderProvider.getFinishedUrls().get(mPos -
								mFileDownloaderProvider.getUnFinishedDownloads().size() - 2));

				new FeAlertDialog.Builder(FileLister.getInstance()).setView(mView).setTitle(R.string.detail)
				.setPositiveButton(R.string.confirm, null).show();
			} else if (menuIdList.get(which) == DOWNLOADED_MENU_IDS[4]) {
				// Uses the same rule as the unfinished branch: a save-as path that exists as a
				// file opens its parent, and any other path opens as given.
				File finishedPath = new File(mFileDownloaderProvider
						.getFinishedDownloads()
						.get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2)
						.getSaveAsPath());
				String finishedPathName = null;
				if (finishedPath.isFile()) {
					finishedPathName = finishedPath.getParentFile().getPath();
				} else {
					finishedPathName = finishedPath.getPath();
				}
				mPageData.gotoDirGeneric(finishedPathName, Mode.LOCAL_DIR_MODE);
			}

			else if (menuIdList.get(which) == DOWNLOADED_MENU_IDS[5]) {
				// Copies the finished record's id from getFinishedUrls, which is also the key used
				// to delete it from the finished map.
				ClipboardManager cm = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(mFileDownloaderProvider.getFinishedUrls()
						.get(mPos - mFileDownloaderProvider.getUnFinishedDownloads().size() - 2));
			}
		}
	}

	/**
	 * Cancels the unfinished download at mPos - 1. It removes the entry by id from the service's
	 * unfinished map, reports whether an entry was removed, then deletes the save-as file. When
	 * the unfinished list is empty, only the first check runs.
	 */
	public void longClickDeleteDownloadingData() {
		Map <String,DownloadMain> downloadingMap = DownloaderService.getUnFinishedMap();
		// The lookup uses the id captured when the menu was picked. A missing entry shows a
		// toast, and when an id was captured it also stops the removal below.
		if(downloadingMap.get(delDownloadingUrl) == null) {
			FeUtil.showToast(FileLister.getInstance(),FileLister.getInstance().getString(R.string.download_finished_not_del));
			if(delDownloadingUrl != null) {
				return;
			}
		}

		// On an empty unfinished list nothing is removed or deleted, and only the check above can
		// show a toast.
		if(mFileDownloaderProvider.getUnFinishedDownloads().size() != 0) {			
			// The save-as path is read before the record is removed from the map.
			File dPath = new File(mFileDownloaderProvider
					.getUnFinishedDownloads().get(mPos - 1).getSaveAsPath());

			// Removal uses the id of the row at mPos - 1, and the toast reports whether the map
			// held it.
			if(downloadingMap.remove(mFileDownloaderProvider.getUnFinishedDownloads()
					.get(mPos - 1).getId())!=null) {
				FeUtil.showToast(FileLister.getInstance(),FileLister.getInstance().getString(R.string.download_del_success));
			} else {
				FeUtil.showToast(FileLister.getInstance(),FileLister.getInstance().getString(R.string.download_del_failue));
			}

			// The partial file is deleted whether or not the map removal succeeded.
			FileOperator.delete(dPath);
			FileLister.getInstance().getCurrentProvider()
			.getLister().refresh();

		}
	}

	/**
	 * Removes the finished record at mPos - 2 minus the unfinished count from the service's
	 * finished map, then deletes the saved file only when the checkbox is checked.
	 */
	public void longClickDeleteDownloadedData(CheckBox checkBox) {
		// The unfinished count shifts the index; with 2 unfinished tasks, position 6 maps to
		// finished index 2.
		int downloadingSize = mFileDownloaderProvider
				.getUnFinishedDownloads().size();

		// An empty finished list skips the removal, the file deletion and the refresh.
		if(mFileDownloaderProvider.getFinishedDownloads().size() != 0) {
			// Path is captured before the map removal, so the file can still be found after the
			// record is gone.
			File dPath = new File(mFileDownloaderProvider
					.getFinishedDownloads().get(mPos - 2 - downloadingSize).getSaveAsPath());
			Map <String,DownloadMain> finishedMap = DownloaderService.getFinishedMap();
			// Finished ids and finished downloads share the same index. The record is removed
			// from the service map by its id.
			if(finishedMap.remove(mFileDownloaderProvider.getFinishedUrls()
					.get(mPos - 2 - downloadingSize))!=null) {
				FeUtil.showToast(FileLister.getInstance(),FileLister.getInstance().getString(R.string.download_del_success));
			} else {
				FeUtil.showToast(FileLister.getInstance(),FileLister.getInstance().getString(R.string.download_del_failue));
			}

			
			// Unchecked keeps the file on disk, while the record is removed either way.
			if(checkBox.isChecked()) {
				FileOperator.delete(dPath);
			}
			FileLister.getInstance().getCurrentProvider()
			.getLister().refresh();
		}
	}

	/**
	 * Shows the unfinished-row menu. Each pick builds a new listener for pData and pos and passes
	 * it the same id list, so which picks the same entry the user saw.
	 */
	public static void showDownloadingMenu(final Context context, final LegacyPageData pData, final int pos) {

		DialogInterface.OnClickListener onMenuSelListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				new FileDownloaderLongClickListener(pData, pos).onDownloadingMenuClick(context, ArrayToArrayList.toList(DOWNLOADING_MENU_IDS), which);
			}
		};

		new FeAlertDialog.Builder(context).setTitle(R.string.operation)
		.setItems(ArrayToArrayList.toList(DOWNLOADING_MENU_IDS), onMenuSelListener)
		.show();
	}

	/**
	 * Shows the finished-row menu, working the same way as showDownloadingMenu but with
	 * DOWNLOADED_MENU_IDS and onDownloadedMenuClick.
	 */
	public static void showDownloadedMenu(final Context context, final LegacyPageData pData, final int pos) {

		DialogInterface.OnClickListener onMenuSelListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				new FileDownloaderLongClickListener(pData, pos).onDownloadedMenuClick(context, ArrayToArrayList.toList(DOWNLOADED_MENU_IDS), which);
			}
		};

		new FeAlertDialog.Builder(context).setTitle(R.string.operation)
		.setItems(ArrayToArrayList.toList(DOWNLOADED_MENU_IDS), onMenuSelListener).show();

	}

}
