/*
 * Builds the toolbar for the cloud backup views and runs its actions. getPasteToolbarId uses the
 * current backup category position and the clipboard's source provider to decide whether the paste
 * menu is offered. It also records the matching target folder in the folder field, which
 * sendFileToCloudByNotification later reads, so the toolbar must be computed before the paste item
 * is clicked. Deleting asks for confirmation, gathers the selected backup ids on a worker thread
 * and sends them through GCloudNetWork with the category's folder name.
 */
package obbetra.filexpert.toolbar;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.json.JSONException;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.GCloud.GCloud;
import obbetra.filexpert.dataprovider.GCloud.GCloudDataProvider;
import obbetra.filexpert.dataprovider.GCloud.GCloudNetWork;
import obbetra.filexpert.dataprovider.GCloud.type.TypeDataProvider;
import obbetra.filexpert.dataprovider.GCloud.type.item.TypeItemDataProvider;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpApp;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpType;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.dataprovider.clss.compress.CompressedPackageDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocDataProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryItemDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class GCloudToolbarClient extends AbstractLegacyToolbarClient {
	/**
	 * Progress dialog for a running delete. It is created by one runnable posted to the UI thread
	 * and read by a later one that decides whether to dismiss it.
	 */
	private ProgressDialog waitDialog = null;

	private LegacyDataProviderBase mProvider;

	public GCloudToolbarClient(LegacyDataProviderBase provider) {
		super(provider);
		mProvider = provider;
	}

	@Override
	public int getSelectedToolbarId() {
		return R.menu.toolbar_file_cloud_backup;
	}

	@Override
	public int getAllSelectedToolbarId() {
		return R.menu.toolbar_file_cloud_backup;
	}

	@Override
	public int getPasteToolbarId() {
		// Returned only when the source provider matches the category directly. Local file sources
		// go through the per-file extension check instead, and every other case ends at the final
		// return of 0, meaning no paste menu.
		int paste = R.menu.toolbar_paste;
		FeDataProvider srcDataprovider = FileOperator.getSrcProvider();
		if (srcDataprovider != null) {
			// 获取当前剪贴板里面的文件信息
			Set<Object> pasts = FileOperator.getPasteBoard();
			// Positions 0 to 5 are the categories named in the case comments. Any other position
			// matches no case and yields 0, with folder left unchanged.
			switch (GCloudDataProvider.getCurrentPosition()) {
			case 0: // 应用
				if (srcDataprovider instanceof ApkItemDataProvider) {
					folder = "app";
					return paste;
				} else if (srcDataprovider instanceof LocalNormalFileDataProvider) {
					folder = "app";
					return checkShowToolbar(pasts, FileOperator.apk_extend_name);
				}
				break;
			case 1: // 图片
				if (srcDataprovider instanceof GalleryItemDataProvider) {
					folder = "pic";
					return paste;
				} else if (srcDataprovider instanceof LocalNormalFileDataProvider) {
					folder = "pic";
					return checkShowToolbar(pasts,
							FileOperator.image_extend_name);
				}
				break;
			case 2: // 视频
				if (srcDataprovider instanceof VideoItemDataProvider) {
					folder = "video";
					return paste;
				} else if (srcDataprovider instanceof LocalNormalFileDataProvider) {
					folder = "video";
					return checkShowToolbar(pasts,
							FileOperator.video_extend_name);
				}
				break;
			case 3: // 音乐
				if (srcDataprovider instanceof MusicItemDataProvider) {
					folder = "audio";
					return paste;
				} else if (srcDataprovider instanceof LocalNormalFileDataProvider) {
					folder = "audio";
					return checkShowToolbar(pasts,
							FileOperator.audio_extend_name);
				}
				break;
			case 4: // 文档
				if (srcDataprovider instanceof DocDataProvider
						|| srcDataprovider instanceof EbookDataProvider) {
					folder = "doc";
					return paste;
				} else if (srcDataprovider instanceof LocalNormalFileDataProvider) {
					folder = "doc";
					return checkShowToolbar(pasts, FileOperator.doc_extend_name);
				}
				break;
			case 5: // 压缩包
				if (srcDataprovider instanceof CompressedPackageDataProvider) {
					folder = "zip";
					return paste;
				} else if (srcDataprovider instanceof LocalNormalFileDataProvider) {
					folder = "zip";
					return checkShowToolbar(pasts,
							FileOperator.compressedFormats);
				}
				break;
			}
		}
		return 0;
	}

	/**
	 * [检测剪切板是否需要显示备份至云端]
	 * 
	 * @param pasts
	 *            剪切板信息
	 * @param extendName
	 *            扩展类型
	 * @return int 是否显示
	 */
	public int checkShowToolbar(Set<Object> pasts, String[] extendName) {
		// Every rejection returns this 0, meaning no toolbar, and also empties folder so that a
		// later paste reports not supported.
		int i = 0;
		if (pasts != null && pasts.size() > 0) {
			// Items that are not FeLogicFile are skipped and count as accepted. A single directory
			// or a single unmatched extension rejects the whole clipboard.
			for (Object object : pasts) {
				if (object instanceof FeLogicFile) {
					FeLogicFile fe = (FeLogicFile) object;
					if (fe.getType() == 1) {// 不支持文件夹
						folder = "";
						return i;
					} else {
						// 验证文件类型
						String strName = fe.getName().substring(
								fe.getName().lastIndexOf(".") + 1);
						List<String> appList = Arrays.asList(extendName);
						if (!appList.contains(strName)) {
							folder = "";
							return i;
						}
					}
				}
			}
			return R.menu.toolbar_paste;
		} else {
			folder = "";
			return i;
		}
	}

	@Override
	public void onItemClick(int id) {
		// The handle mode is read once here and passed to every statistics record below.
		int curMode = mProvider.getHandleMode();
		switch (id) {
		case R.id.toolbar_backup_delete: {
			StatisticsHelper.recordActionIdClick(curMode, 66, 1);
			showDeleteDialog();
			break;
		}
		case R.id.toolbar_backup_restore: {
			// Restore and download differ only in the recorded action id. Both cast mProvider to
			// TypeDataProvider and call the same restore().
			StatisticsHelper.recordActionIdClick(curMode, 67, 1);
			((TypeDataProvider) mProvider).restore();
			break;
		}
		case R.id.toolbar_backup_download: {
			StatisticsHelper.recordActionIdClick(curMode, 68, 1);
			((TypeDataProvider) mProvider).restore();
			break;
		}
		case R.id.toolbar_backup_selectall: {
			// Acts as a toggle: when the selected count equals the item count everything is
			// deselected, otherwise all items are selected. The lister is then refreshed so the
			// selection redraws.
			if (mProvider.getMulResult().size() == mProvider.getDataCount()) {
				mProvider.deselectAll();
			} else {
				mProvider.selectAll();
			}
			mProvider.getLister().refresh();
		}
			break;
		case R.id.toolbar_backup_cancel: {
			mProvider.deselectAll();
			mProvider.getLister().refresh();
		}
			break;
		// 粘贴备份至云端
		case R.id.toolbar_paste_paste: {
			StatisticsHelper.recordActionIdClick(curMode, 50, 1);
			sendFileToCloudByNotification();
		}
			break;
		// 放弃备份至云端
		case R.id.toolbar_paste_cancel: {
			// Cancelling empties the clipboard and refreshes the toolbar, so getPasteToolbarId is
			// evaluated again without a source provider.
			FileOperator.releaseClipboard();
			((LegacyDataProviderBase) mProvider).mPageData.refreshToolbar();
			FileLister.getInstance().refresh();
		}
			break;
		}

	}

	/**
	 * [显示删除文件对话框]
	 */
	private void showDeleteDialog() {
		final FileLister fe = mProvider.getLister();
		AlertDialog.Builder builder = new AlertDialog.Builder(fe);
		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.delete_confirm);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					// 处理删除
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						// The delete runs off the UI thread. The progress dialog is posted to the
						// UI thread first, and delete() may run before it appears. Deselect and
						// refresh happen only if the dialog is still showing. A JSONException
						// shows a failure toast before the same step.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									fe.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											waitDialog = ProgressDialog.show(
													fe,
													"",
													fe.getString(R.string.deleting),
													false, false);
											waitDialog.show();
										}
									});
									delete();
								} catch (JSONException e) {
									e.printStackTrace();
									fe.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											FeUtil.showToast(fe, R.string.operate_failed);
										}
									});
								}
								fe.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (waitDialog != null
												&& waitDialog.isShowing()) {
											waitDialog.dismiss();
											mProvider.deselectAll();
											mProvider.getLister().refresh();
										}
									}
								});
							}
						}).start();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 备份至云端文件路径
	 */
	private String folder = "";

	// 执行删除操作
	private void delete() throws JSONException {
		// This local folder hides the field of the same name, so the paste target is left alone
		// here. The switch below sets it from the position, and it stays empty for positions
		// outside 0 to 5.
		String folder = "";
		ArrayList<String> ids = new ArrayList<String>();
		// In the app category on the top-level type list, each selected entry is a group whose
		// inner apps each add one id, so two groups of three apps give six ids. In every other
		// view, each selected entry is one VOCloudBackUpType with one id.
		if (GCloudDataProvider.getCurrentPosition() == 0
				&& !(mProvider instanceof TypeItemDataProvider)
				&& mProvider instanceof TypeDataProvider) {
			// 如果当前选中备份应用
			PasteboardDataProvider pasteboardDataProvider = (PasteboardDataProvider) mProvider;
			// 选择data snapshot
			Set<?> apps = pasteboardDataProvider.getSelectedDataSnapshot();
			for (Object object : apps) {// 遍历选择集
				// 如果是应用备份显示
				VOCloudBackUpApp app = (VOCloudBackUpApp) object;
				for (VOCloudBackUpApp vo : app.getApps()) { // 把选中应用Id插入集合
					ids.add(vo.getId());
				}
			}
		} else {// 如果不是应用备份显示
			PasteboardDataProvider pasteboardDataProvider = (PasteboardDataProvider) mProvider;
			// 选择data snapshot
			Set<?> apps = pasteboardDataProvider.getSelectedDataSnapshot();
			for (Object object : apps) {// 遍历选择集
				VOCloudBackUpType type = (VOCloudBackUpType) object;
				ids.add(type.getId());
			}
		}
		switch (GCloudDataProvider.getCurrentPosition()) {
		case 0:
			folder = "app";
			break;
		case 1:
			folder = "pic";
			break;
		case 2:
			folder = "video";
			break;
		case 3:
			folder = "audio";
			break;
		case 4:
			folder = "doc";
			break;
		case 5:
			folder = "zip";
			break;
		}
		// The token from GCloud is passed as the user argument of the network delete, along with
		// the provider cast to TypeDataProvider.
		String user = GCloud.getToken();
		GCloudNetWork.delete(user, ids, folder, (TypeDataProvider) mProvider);
	}

	private void sendFileToCloudByNotification() {
		// 获取源dataprovider
		FeDataProvider srcDataprovider = FileOperator.getSrcProvider();
		// 获取当前剪贴板里面的文件信息
		Set<Object> pastObject = FileOperator.getPasteBoard();
		if (pastObject != null && pastObject.size() > 0) {
			// The clipboard entries are copied into a new set, and that copy is handed to the
			// backup call. The clipboard itself is released at the end of this method.
			Set<Object> sets = new HashSet<Object>();
			for (Object object : pastObject) {
				sets.add(object);
			}
			// APK sources are backed up through cloudBackUpApk without checking folder. Other
			// sources need the non-empty folder set earlier by getPasteToolbarId.
			if (srcDataprovider instanceof ApkItemDataProvider) {
				GCloud.cloudBackUpApk(null, null, false, sets);
			} else {
				if (!folder.equals("")) {
					// 调用备份至云端文件
					GCloud.cloudBackUpFile(srcDataprovider, sets, folder);
				} else {
					FeUtil.showToastSafeWay(R.string.not_support);
				}
			}
		} else {
			FeUtil.showToastSafeWay(R.string.not_support);
		}
		// Clipboard release, deselect and toolbar refresh run on every path, including the
		// not-supported ones.
		FileOperator.releaseClipboard();
		mProvider.deselectAll();
		((LegacyDataProviderBase) mProvider).mPageData.refreshToolbar();
	}
}
