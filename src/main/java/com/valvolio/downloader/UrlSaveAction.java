package com.valvolio.downloader;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;
import com.valvolio.inappbuilling.FeIAPUtil;

import org.holoeverywhere.app.Activity;
import org.json.JSONObject;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.offline.OfflineDataProvider;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

/**
 * Asks the GCloud server to fetch a link into the user's offline downloads (the list the offline
 * page shows), then tells the result and ends the activity.
 */
class UrlSaveAction implements BackgroudCallbacks {
	private final Activity mActivity;
	private final String mUrl;
	private boolean mDone;

	UrlSaveAction(Activity activity, String url) {
		mActivity = activity;
		mUrl = url;
	}

	public void onStart(BackgroudTask task) {
	}

	public void doWork(BackgroudTask task) {
		try {
			JSONObject taskInfo = DownloaderActivity.buildTaskInfo(mActivity, mUrl);
			if (taskInfo != null) {
				JSONObject result = NetworkUtil.postJsonThenGetResultJson(
						ServerAddress.getNomalServer() + OfflineDataProvider.SERVER_CREATE, null, taskInfo, true);
				mDone = result != null && result.optInt(FeIAPUtil.FE_JSON_KEY.Status.toString()) == 200;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEnd(BackgroudTask task) {
		AppUtils.showToast(mActivity, mDone ? R.string.download_statu_start : R.string.download_failed);
		mActivity.finish();
	}

	public void onCancel(BackgroudTask task) {
		mActivity.finish();
	}
}
