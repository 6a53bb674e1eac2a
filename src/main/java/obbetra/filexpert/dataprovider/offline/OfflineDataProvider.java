/*
 * Builds the offline download page from the user's download jobs stored on the server, and lets
 * finished jobs be downloaded to a local folder. gotoDir calls initData, which posts the saved
 * token to the list endpoint and rebuilds offlineList from the response's Data array. The view
 * provider reads that same list through getFile and getName by position. restoreFile turns the
 * selected positions, via getMulResult, into list entries and hands each finished one to the
 * download service. Calls that read offlineList expect gotoDir to have run first.
 */
package obbetra.filexpert.dataprovider.offline;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.downloader.DownloaderService;
import com.valvolio.downloader.OffLineData;
import com.valvolio.inappbuilling.FeIAPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.OfflineToolbarClient;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;
import obbetra.filexpert.util.ServerController;

public class OfflineDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider {

	/**
	 * Null until the first initData; after that the same list object is cleared and refilled on
	 * each reload, so positions held by the view or the selection refer to the latest fetch.
	 */
	private List<OffLineData> offlineList = null;
	/**
	 * Endpoint paths appended to ServerAddress.getNomalServer(); initData uses SERVER_LIST.
	 */
	public static final String SERVER_LIST = "/gcloud/download/list";
	public static final String SERVER_DEL = "/gcloud/download/delete";
	public static final String SERVER_CREATE = "/gcloud/download/create";
	
	/**
	 * Each constant's default toString() is its exact JSON key, e.g. Token gives "Token" and Data
	 * gives "Data".
	 */
	public enum FE_OFFLINE_JSON_KEY {
		Name, Url, Id, Size, Date, Status, Data, Token, Ids
	}
	
	public OfflineDataProvider(LegacyPageData<?> pd, DataViewProvider vp) {
		// The cast throws ClassCastException unless vp is a LegacyDataViewProviderBase.
		super(pd, (LegacyDataViewProviderBase) vp);
		
		setToolbarClient(new OfflineToolbarClient(this));
	}
	
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE isBack) {
		initData();
		return offlineList.size();
	}
	
	public void initData() {
		// The list is emptied before any network work, so a failed refresh shows an empty page
		// rather than stale entries.
		if (offlineList == null)
			offlineList = new ArrayList<OffLineData>();
		else
			offlineList.clear();
		String serAddress = ServerAddress.getNomalServer() + SERVER_LIST;
		String token = FeApp.getSettings().getFeToken();
		// Without a saved token no request is made and the page stays empty.
		if (TextUtils.isEmpty(token))
			return;
		JSONObject requestJson = new JSONObject();
		try {
			requestJson.put(FE_OFFLINE_JSON_KEY.Token.toString(), token);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		JSONObject responseJson = NetworkUtil.postJsonThenGetResultJson(
				serAddress, null, requestJson, true);
		// A null response or a Status other than 200 leaves the list empty; the Status key name
		// comes from FeIAPUtil's enum, not from FE_OFFLINE_JSON_KEY.
		if (responseJson == null
				|| responseJson.optInt(FeIAPUtil.FE_JSON_KEY.Status.toString()) != 200) {
			return;
		}

		JSONArray jsonArray = responseJson
				.optJSONArray(FE_OFFLINE_JSON_KEY.Data.toString());
		if (jsonArray == null || jsonArray.length() <= 0) {
			return;
		}
		// Fields are read with opt* calls, so a missing key gives "" for strings and 0 for numbers
		// instead of throwing.
		for (int i = 0; i < jsonArray.length(); i++) {
			OffLineData offData = new OffLineData();
			offData.setFileName(jsonArray.optJSONObject(i).optString(
					FE_OFFLINE_JSON_KEY.Name.toString()));
			offData.setFileSize(jsonArray.optJSONObject(i).optLong(
					FE_OFFLINE_JSON_KEY.Size.toString()));
			offData.setId(jsonArray.optJSONObject(i).optString(
					FE_OFFLINE_JSON_KEY.Id.toString()));
			offData.setUrl(jsonArray.optJSONObject(i).optString(
					FE_OFFLINE_JSON_KEY.Url.toString()));
			offData.setDownloadedTime(jsonArray.optJSONObject(i).optLong(
					FE_OFFLINE_JSON_KEY.Date.toString()));
			offData.setStatus(jsonArray.optJSONObject(i).optInt(
					FE_OFFLINE_JSON_KEY.Status.toString()));
			offlineList.add(offData);
		}
	}

	/**
	 * dirPath is the local target folder; only entries with status 1, which the view shows as
	 * finished, are downloaded, and others are skipped without notice.
	 */
	public void restoreFile(String dirPath) {
		Set<Object> objSet = getSelectedDataSnapshot();
		
		for (Object object : objSet) {
			OffLineData offData = (OffLineData)object;
			if ( offData != null && offData.getStatus() == 1) {
				// The thread count is re-read from settings for each entry.
				int threadNums = FeApp.getSettings().getDownloadThreadsNums();
				restoreOfflineFile(mLister, offData.getUrl(),
						offData.getFileName(), offData.getFileSize(), threadNums, dirPath);
			}
		}
		
		// Selection is cleared only after every download is queued, because
		// getSelectedDataSnapshot reads the live selection.
		deselectAll();
		mPageData.refresh();
	}

	private static void restoreOfflineFile(Activity context, 
			String downUrl,
			String fileName,
			long contentLength,
			int threadNums,
			String savePath) {
		// If the download server is already running the job is queued on DownloaderService
		// directly; otherwise the service is started with the same URL, name, size, thread count
		// and folder.
		if (ServerController.isDownloadServerStarted()) {
			DownloaderService.goDownload("", downUrl, fileName, contentLength,
					false, threadNums, savePath);
		} else {
			ServerController.startDownloadService(context,
					downUrl, fileName, contentLength, threadNums, savePath);
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public int getHandleMode() {
		return Mode.OFFLINE_DOWNLOAD_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> name = new ArrayList<String>();
		// Names follow list order, so name i matches position i in the view.
		int len = offlineList.size();
		for (int i = 0; i < len; i++) {
			name.add(offlineList.get(i).getFileName());
		}
		return name;
	}

	@Override
	public String getName(int index) {
		// Returns null before the first load or when index is at or past the end.
		return offlineList != null && offlineList.size() > index ? offlineList.get(index).getFileName() : null;
	}
	
	public OffLineData getFile(int index) {
		return offlineList != null && offlineList.size() > index ? offlineList.get(index) : null;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long press is not consumed and a plain click does nothing on this page.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		
		Set<Object> out = new HashSet<Object>();
		
		// getMulResult gives the selected positions; each one indexes offlineList, and the HashSet
		// drops repeats of the same entry.
		for (Integer index : this.getMulResult()) {
			out.add(offlineList.get(index));
		}
		
		return out;
	}
	
	@Override
	public Object getSinglePasteDataCopy(int index) {
		return offlineList.get(index);
	}
}
