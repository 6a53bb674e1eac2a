/*
 * Builds the toolbar for the offline download list and runs its actions. Restore opens a
 * FileDialog to pick a target directory. Delete asks for confirmation, then on a worker thread
 * posts the selected items' ids with the user's token to the server and shows a toast with the
 * result.
 */
package obbetra.filexpert.toolbar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.valvolio.downloader.OffLineData;

import java.util.Set;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.ProgressDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.offline.OfflineDataProvider;
import obbetra.filexpert.dialog.FileDialog;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class OfflineToolbarClient extends AbstractLegacyToolbarClient {
	private ProgressDialog waitDialog = null;
	private OfflineDataProvider mProvider;

	public OfflineToolbarClient(OfflineDataProvider provider) {
		super(provider);
		mProvider = provider;
	}

	@Override
	public int getSelectedToolbarId() {
		return R.menu.toolbar_file_offline;
	}

	@Override
	public int getAllSelectedToolbarId() {
		return R.menu.toolbar_file_offline;
	}

	@Override
	public void onItemClick(int id) {
		switch (id) {
		case R.id.toolbar_offline_delete: {
			StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(),
					69, 1);
			showDeleteDialog();
			break;
		}
		case R.id.toolbar_offline_restore: {
			StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(),
					70, 1);
			restore();
			break;
		}
		case R.id.toolbar_offline_selectall: {
			if (mProvider.getMulResult().size() == mProvider.getDataCount()) {
				mProvider.deselectAll();
			} else {
				mProvider.selectAll();
			}
			// Selection toggles as in the other toolbars, but this view refreshes through
			// mPageData rather than the lister.
			mProvider.mPageData.refresh();
		}
			break;
		case R.id.toolbar_offline_cancel: {
			mProvider.deselectAll();
			mProvider.mPageData.refresh();
		}
			break;
		}
	}

	/**
	 * [下载选择操作]
	 */
	private void restore() {
		// The picker starts at the external storage root and allows choosing a directory rather
		// than opening a file. It also passes the selectCloudRestoreDir mode to the dialog.
		Intent restoreIntent = new Intent(mProvider.mLister, FileDialog.class);
		// 选择目录
		restoreIntent.putExtra("CAN_SELECT_DIR", true);
		// 查找文件
		restoreIntent.putExtra("IS_FILE_OPEN", false);
		restoreIntent.putExtra("START_PATH", Environment
				.getExternalStorageDirectory().getPath());
		// 操作查找文件目录
		restoreIntent.putExtra("selectFilePathMode",
				"selectCloudRestoreDir");
		mProvider.mLister.startActivity(restoreIntent);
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

					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The progress dialog is posted first, so delete() may start
								// before it appears. Dismiss, deselect and refresh are posted only
								// after delete() returns normally, and they happen only while the
								// dialog is showing.
								try {
									fe.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											waitDialog = ProgressDialog.show(
													fe,
													"",
													fe.getString(R.string.deal_with),
													false, false);
											waitDialog.show();
										}
									});
									delete();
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
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * [云离线删除操作]
	 * 
	 * @throws JSONException
	 */
	private void delete() throws JSONException {
		// The request body holds the FE token and an array of ids for the selected items.
		String url = ServerAddress.getNomalServer() + "/gcloud/download/delete";
		JSONObject json = new JSONObject();
		// 添加用户令牌
		json.put(OfflineDataProvider.FE_OFFLINE_JSON_KEY.Token.toString(), FeApp.getSettings()
				.getFeToken());
		// 根据选择集合插入请求ID
		JSONArray idArray = new JSONArray();
		Set<Integer> itemSet = mProvider.getMulResult();
		// getMulResult holds item positions. A position for which getFile returns null adds no id,
		// and an empty selection sends an empty array.
		for (Integer integer : itemSet) {
			OffLineData data = mProvider.getFile(integer);
			if (data != null) {
				idArray.put(data.getId());
			}
		}
		json.put(OfflineDataProvider.FE_OFFLINE_JSON_KEY.Ids.toString(), idArray);
		JSONObject jsonResult = NetworkUtil.postJsonThenGetResultJson(url,
				null, json, true);
		// 获取响应状态
		int status = jsonResult
				.optInt(OfflineDataProvider.FE_OFFLINE_JSON_KEY.Status.toString());
		final FileLister fe = FileLister.getInstance();
		// optInt yields 0 when the status key is absent, so only an explicit 200 counts as
		// success. Both toasts are posted to the UI thread because this method runs on the worker
		// thread.
		if (status == 200) {
			fe.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FeUtil.showToast(fe, R.string.operate_ok);
				}
			});
		} else {
			fe.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FeUtil.showToast(fe, R.string.operate_failed);
				}
			});
		}
	}
}
