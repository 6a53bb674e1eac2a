/*
 * Turns toolbar clicks on the download list into actions on the rows the user has selected. Each
 * action reads row positions from the provider's selection: with U unfinished downloads, positions
 * 1..U are unfinished entries, position 0 and position U+1 hold no download and are skipped, and
 * position U+2 onward maps to finished entry (position - U - 2). Deleting takes two steps: delete
 * builds a dialog and stores its views in fields, and preformDelete runs only when the user
 * confirms, reading those fields and the selection as they are at that moment.
 */
package obbetra.filexpert.toolbar;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;

import com.valvolio.downloader.DownloadMain;
import com.valvolio.downloader.DownloaderService;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.downloader.FileDownloaderProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.PagerTabProvider;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class FileDownloaderToolbarClient extends AbstractLegacyToolbarClient {

	private FileDownloaderProvider mProvider;

	/**
	 * Set by each call to delete and read later by preformDelete; mCheckBox decides whether the
	 * files of finished downloads are removed from disk.
	 */
	private View mView = null;
	private CheckBox mCheckBox = null;
	private TextView mTextView = null;

	public FileDownloaderToolbarClient(FileDownloaderProvider provider) {
		super(provider);
		mProvider = provider;
	}

	/**
	 * Both selection states use the same menu, so the toolbar does not change between some and all
	 * rows selected.
	 */
	@Override
	public int getSelectedToolbarId() {
		return R.menu.toolbar_file_downloader;
	}

	@Override
	public int getAllSelectedToolbarId() {
		return R.menu.toolbar_file_downloader;
	}

	@Override
	public void onItemClick(int itemId) {
		Set<Integer> itemSet = mProvider.getMulResult();
		switch (itemId) {
		// Acts as a toggle: if the selection size equals getDataCount (for example 5 of 5),
		// everything is deselected; otherwise everything is selected. The list is then refreshed
		// so the checkmarks redraw.
		case R.id.toolbar_filedownloader_selectall:
			if (itemSet.size() == mProvider.getDataCount())
				mProvider.deselectAll();
			else
				mProvider.selectAll();
			mProvider.getLister().refresh();
			break;
		case R.id.toolbar_filedownloader_delete:
			delete(itemSet);
			break;
		case R.id.toolbar_filedownloader_copy_to:
			copyTo(itemSet);
			break;
		case R.id.toolbar_filedownloader_cut_to:
			cutTo(itemSet);
			break;
		case R.id.toolbar_filedownloader_detail:
			showDetail(itemSet);
			break;
		case R.id.toolbar_filedownloader_copyurl:
			copyUrl(itemSet);
			break;
		case R.id.toolbar_filedownloader_open_location:
			openLocation(itemSet);
			break;
		case R.id.toolbar_filedownloader_cancel:
			mProvider.deselectAll();
			mProvider.getLister().refresh();
			break;
		default:
			break;
		}

	}

	/**
	 * Builds details for the first selected row that maps to a download and stops there, so
	 * selecting several rows shows one dialog. Example with U = 3: position 2 is unfinished entry
	 * 1, position 4 is skipped, and position 5 is finished entry 5 - 3 - 2 = 0.
	 */
	private void showDetail(Set<Integer> itemSet) {
		String fileName = null;
		StringBuilder strBuilder = null;
		for (Integer item : itemSet) {
			if (item == 0)
				continue;
			if (item == mProvider.getUnFinishedDownloads().size() + 1)
				continue;
			// The size check keeps an empty unfinished list from matching here, so get(item - 1)
			// is only reached for positions 1..U.
			if (mProvider.getUnFinishedDownloads().size() != 0
					&& item <= mProvider.getUnFinishedDownloads().size()) {
				DownloadMain main = mProvider.getUnFinishedDownloads().get(
						item - 1);
				if (main == null) {
					continue;
				}
				strBuilder = new StringBuilder();
				strBuilder
						.append(mProvider.getLister().getString(
								R.string.download_file_name)
								+ " : " + main.getFileName() + "\n");
				// Unfinished downloads show the raw total size, while finished ones below go
				// through getPrettyFileSize.
				strBuilder.append(mProvider.getLister().getString(
						R.string.file_size)
						+ " : " + main.getTotalSize() + "\n");
				strBuilder.append(mProvider.getLister().getString(
						R.string.download_file_state)
						+ " : " + getStatusStr(mProvider.getLister(), main.getCurState())
						+ "\n");
				strBuilder.append(mProvider.getLister().getString(
						R.string.download_file_date) + " : "
						+ FeUtil.getLastModifiedString(main.getDownloadedTime())
						+ "\n");
				strBuilder.append(mProvider.getLister().getString(
						R.string.download_file_url) + " : "
						+ main.getReasourceUrl() + "\n");
				fileName = main.getFileName();
				break;
			} else if (mProvider.getFinishedDownloads().size() != 0
					&& item >= mProvider.getUnFinishedDownloads().size() + 2) {
				DownloadMain main = mProvider.getFinishedDownloads().get(
						item - mProvider.getUnFinishedDownloads().size() - 2);
				if (main == null) {
					continue;
				}
				strBuilder = new StringBuilder();
				File file = new File(main.getSaveAsPath());
				String filePath = main.getSaveAsPath();
				// The shown path is the directory that holds the saved file, not the full file
				// path.
				if (null != file) {
					filePath = file.getParent();
				}
				strBuilder.append(mProvider.getLister().getString(
						R.string.download_file_name) + " : "
						+ main.getFileName() + "\n");
				strBuilder.append(mProvider.getLister().getString(
						R.string.file_size) + " : "
						+ FeUtil.getPrettyFileSize(main.getTotalSize()) + "\n");
				strBuilder.append(mProvider.getLister().getString(
						R.string.download_file_state)
						+ " : " + getStatusStr(mProvider.getLister(), main.getCurState())
						+ "\n");
				strBuilder.append(mProvider.getLister().getString(
						R.string.path) + " : " + filePath
						+ "\n");
				strBuilder.append(mProvider.getLister().getString(
						R.string.download_file_date) + " : "
						+ FeUtil.getLastModifiedString(main.getDownloadedTime())
						+ "\n");
				strBuilder.append(mProvider.getLister().getString(
						R.string.download_file_url) + " : "
						+ main.getReasourceUrl() + "\n");
				fileName = main.getFileName();
				break;
			}
		}
		if (null != strBuilder) {
			FeDialog.showTipDialog(mProvider.getLister(), fileName,
					strBuilder.toString());
		}
	}

	/**
	 * Maps download state codes to text: 0 to 4 and 7 have their own strings, and any other code,
	 * including 5 and 6, is shown as running.
	 */
	private String getStatusStr(Context context, int sta) {
		String str = null;
		switch (sta) {
		case 0:
			str = context.getString(R.string.download_statu_running);
			break;
		case 1:
			str = context.getString(R.string.download_statu_stop);
			break;
		case 2:
			str = context.getString(R.string.download_statu_finished);
			break;
		case 3:
			str = context.getString(R.string.download_statu_waiting);
			break;
		case 4:
			str = context.getString(R.string.download_statu_fail);
			break;
		case 7:
			str = context.getString(R.string.download_net_exception_tip);
			break;
		default:
			str = context.getString(R.string.download_statu_running);
			break;
		}
		return str;
	}

	private void copyTo(Set<Integer> itemSet) {
		// A null or empty selection does nothing; otherwise the provider is handed to
		// CopyCutProcess with false, meaning not a cut, and then FileOperator's dialog opens on
		// the lister.
		if (itemSet != null && itemSet.size() > 0) {
			FileOperator.CopyCutProcess(mProvider, false);
			FileOperator.openandroidDialog(mProvider.getLister());
		}
	}

	private void cutTo(Set<Integer> itemSet) {
		if (itemSet != null && itemSet.size() > 0) {
			FileOperator.CopyCutProcess(mProvider, true);
			// The paste board is read right after CopyCutProcess fills it, and each entry is cast
			// to DownloadMain, so anything else in it would throw ClassCastException. The
			// collected ids are passed to the download dialog.
			Set<Object> fileSet = FileOperator.getPasteBoard();
			ArrayList<String> idList = new ArrayList<String>();
			for (Object object : fileSet) {
				DownloadMain main = (DownloadMain) object;
				idList.add(main.getId());
			}
			FileOperator.openDownloadDialog(mProvider.getLister(), idList);
		}
	}

	@SuppressWarnings("deprecation")
	private void copyUrl(Set<Integer> itemSet) {
		String url = null;
		for (Integer item : itemSet) {
			if (item == 0)
				continue;
			if (item == mProvider.getUnFinishedDownloads().size() + 1)
				continue;
			if (mProvider.getUnFinishedDownloads().size() != 0
					&& item <= mProvider.getUnFinishedDownloads().size()) {
				DownloadMain main = mProvider.getUnFinishedDownloads().get(
						item - 1);
				if (main == null) {
					continue;
				}
				url = main.getReasourceUrl();
				break;
			} else if (mProvider.getFinishedDownloads().size() != 0
					&& item >= mProvider.getUnFinishedDownloads().size() + 2) {
				DownloadMain main = mProvider.getFinishedDownloads().get(
						item - mProvider.getUnFinishedDownloads().size() - 2);
				if (main == null) {
					continue;
				}
				url = main.getReasourceUrl();
				break;
			}
		}
		if (null != url) {
			// android.text.ClipboardManager is the deprecated clipboard API, which is why the
			// method suppresses deprecation warnings.
			ClipboardManager clipboardMgr = (ClipboardManager) mProvider
					.getLister().getSystemService(
							Context.CLIPBOARD_SERVICE);
			clipboardMgr.setText(url);
			FeUtil.showToast(mProvider.getLister(),
					R.string.copy_download_file_url_succ);
		} else {
			FeUtil.showToast(mProvider.getLister(), R.string.operate_failed);
		}
		mProvider.deselectAll();
		mProvider.getLister().refresh();
	}

	/**
	 * Only finished downloads have a save location to open, so unfinished rows are ignored. Each
	 * selected finished row opens its own new folder tab, with no break after the first.
	 */
	private void openLocation(Set<Integer> itemSet) {
		for (Integer item : itemSet) {
			if (mProvider.getFinishedDownloads().size() != 0
					&& item >= mProvider.getUnFinishedDownloads().size() + 2) {
				DownloadMain main = mProvider.getFinishedDownloads().get(
						item - mProvider.getUnFinishedDownloads().size() - 2);
				if (main != null) {
					PagerTabProvider
							.createNewFolderTab(LocalNormalFileDataProvider
									.getLocalFeLogicFileInstance(
											main.getSaveAsPath()));
				}
			}
		}
	}

	private void delete(Set<Integer> itemSet) {
		// Records the delete click for statistics before the dialog is even shown, so a cancelled
		// delete is counted as well.
		StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(),
				3,
				1);
		int downloadingNum = 0;
		int downloadedNum = 0;
		mView = LayoutInflater.from(mProvider.getLister()).inflate(
				R.layout.dialog_download_delete, null);
		mCheckBox = (CheckBox) mView.findViewById(R.id.download_del_checkbox);
		mTextView = (TextView) mView
				.findViewById(R.id.download_del_src_file_textview);
		// Counts how many unfinished and how many finished rows are selected, skipping the two
		// positions that hold no download.
		for (Integer item : itemSet) {
			if (item == 0)
				continue;
			if (item == mProvider.getUnFinishedDownloads().size() + 1)
				continue;
			if (mProvider.getUnFinishedDownloads().size() != 0
					&& item <= mProvider.getUnFinishedDownloads().size()) {
				downloadingNum++;
			} else if (mProvider.getFinishedDownloads().size() != 0
					&& item > mProvider.getUnFinishedDownloads().size() + 1) {
				downloadedNum++;
			}
		}
		// When only unfinished downloads are selected, the keep-file option is hidden, because
		// preformDelete always deletes the partial file of an unfinished download.
		if (downloadingNum != 0 && downloadedNum == 0) {
			mCheckBox.setVisibility(View.GONE);
			mTextView.setVisibility(View.GONE);
		}
		new AlertDialog.Builder(mProvider.getLister())
				.setView(mView)
				.setTitle(R.string.delete)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel clears the selection but does not refresh the list.
								mProvider.deselectAll();
							}
						})
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								preformDelete();
							}
						}).show();
	}

	/**
	 * Re-reads getMulResult at confirm time instead of using the set that delete was given.
	 */
	private void preformDelete() {
		if (mProvider != null && mProvider.getMulResult().size() > 0) {
			for (Integer item : mProvider.getMulResult()) {
				if (item > 0
						&& item <= mProvider.getUnFinishedDownloads().size()) {
					int posi = item - 1;
					DownloadMain mainFile = mProvider.getUnFinishedDownloads()
							.get(posi);
					Map<String, DownloadMain> mainMap = DownloaderService
							.getUnFinishedMap();
					if (mainFile != null) {
						String id = mainFile.getId();
						// State 0 is the running state in getStatusStr, so a running download has
						// its background task stopped before its record is removed.
						if (mainFile.getCurState() == 0) {
							DownloaderService.stopBackgroudTask(true,
									mainFile.getId(), 
									mainFile.getReasourceUrl());
						}
						// A success or failure toast appears for each item, but only when the
						// service map exists and is not empty.
						if (mainMap != null && mainMap.size() > 0) {
							if (mainMap.remove(id) != null) {
								FeUtil.showToast(
										mProvider.getLister(),
										R.string.download_del_success);
							} else {
								FeUtil.showToast(
										mProvider.getLister(),
										R.string.download_del_failue);
							}
						}
						// Ids are only collected here; the actual removal happens in one batch
						// after the loop. Unfinished downloads also add their id to the thread
						// list.
						DownloaderService.getDeletMainList()
								.add(mainFile.getId());
						DownloaderService.getDeletThreadIdList().add(
								mainFile.getId());
						File file = new File(mainFile.getSaveAsPath());
						file.delete();
					}
				} else if (item >= mProvider.getUnFinishedDownloads().size() + 2) {
					int posi = item
							- mProvider.getUnFinishedDownloads().size() - 2;
					DownloadMain mainFile = mProvider.getFinishedDownloads().get(
							posi);
					Map<String, DownloadMain> mainMap = DownloaderService
							.getFinishedMap();
					if (mainFile != null) {
						String id = mainFile.getId();
						if (mainMap != null && mainMap.size() > 0) {
							if (mainMap.remove(id) != null) {
								FeUtil.showToast(
										mProvider.getLister(),
										R.string.download_del_success);
							} else {
								FeUtil.showToast(
										mProvider.getLister(),
										R.string.download_del_failue);
							}
						}
						DownloaderService.getDeletMainList().add(id);
						// Uses the checkbox from the most recent delete dialog; if it is
						// unchecked, the downloaded file stays on disk and only the record is
						// removed.
						if (mCheckBox != null && mCheckBox.isChecked()) {
							File file = new File(mainFile.getSaveAsPath());
							file.delete();
						}
					}
				}
			}
			// Removes all collected records and threads in one pass each, then clears the
			// selection and redraws the list.
			DownloaderService.removeMain(mProvider.getLister(),
					DownloaderService.getDeletMainList());
			DownloaderService.removeThread(mProvider.getLister(),
					DownloaderService.getDeletThreadIdList());
			mProvider.deselectAll();
			mProvider.getLister().refresh();
		}
	}
}
