/*
 * Lists cloud backup entries for the category picked by GCloudDataProvider.getCurrentPosition() (0
 * apps, then the "pic", "video", "audio", "doc" and "zip" folders) and drives their selection,
 * deletion and restore. gotoDir rebuilds `data` from a static per-category cache, and initData
 * fills that cache over the network when it is empty or on pull-to-refresh. App entries are
 * grouped by package, so one row stands for several backups. The caches and their finished flags
 * are static, so every instance shares them until clean() drops them. Selection indices from
 * getMulResult point into `data`, and they also point into the cache, because `data` copies the
 * cache in order.
 */
package obbetra.filexpert.dataprovider.GCloud.type;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.holoeverywhere.widget.CheckedTextView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.GCloud.GCloud;
import obbetra.filexpert.dataprovider.GCloud.GCloudDataProvider;
import obbetra.filexpert.dataprovider.GCloud.GCloudIcon;
import obbetra.filexpert.dataprovider.GCloud.GCloudNetWork;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpApp;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpBase;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpType;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dialog.FileDialog;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.GCloudToolbarClient;
import obbetra.filexpert.util.FeUtil;

public class TypeDataProvider extends LegacyDataProviderBase implements
		PasteboardDataProvider {

	/**
	 * Rows currently shown. It is replaced on each gotoDir, and row positions, selections and
	 * getThumbTag indices all refer into it.
	 */
	public ArrayList<Object> data;

	/**
	 * Per-category caches shared by all instances. Null means the category has not been fetched
	 * since start or since clean().
	 */
	public static ArrayList<VOCloudBackUpType> appData;
	private static ArrayList<VOCloudBackUpType> picData;
	private static ArrayList<VOCloudBackUpType> docData;
	private static ArrayList<VOCloudBackUpType> videoData;
	private static ArrayList<VOCloudBackUpType> audioData;
	private static ArrayList<VOCloudBackUpType> zipData;

	/**
	 * Per-category fetch flags. Each stays null until the category's first fetch, is set false
	 * before the fetch, and is set true by initTypeData only when the fetch succeeds.
	 */
	private static AtomicBoolean appFinished = null;
	private static AtomicBoolean picFinished = null;
	private static AtomicBoolean docFinished = null;
	private static AtomicBoolean videoFinished = null;
	private static AtomicBoolean audioFinished = null;
	private static AtomicBoolean zipFinished = null;

	private static final int createApp = 0;
	private static final int createFile = 1;

	/**
	 * Position of the app group last clicked, set by onItemClick before it opens handle mode 83.
	 * It is -1 until then.
	 */
	public static int currentAppIndex = -1;

	public TypeDataProvider(LegacyPageData<?> pageData,
			DataViewProvider galleryDataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase) galleryDataViewProvider);

		setToolbarClient(new GCloudToolbarClient(this));
	}

	/**
	 * Nulls every cache so the next initData refetches, but leaves the finished flags as they are.
	 */
	public static void clean() {
		if (appData != null) {
			appData = null;
		}
		if (picData != null) {
			picData = null;
		}
		if (docData != null) {
			docData = null;
		}
		if (videoData != null) {
			videoData = null;
		}
		if (audioData != null) {
			audioData = null;
		}
		if (zipData != null) {
			zipData = null;
		}
	}

	/**
	 * This overload loads nothing and reports zero rows.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		return 0;
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode,
			boolean callFromPullToRefresh) {
		// A fresh list is made so the rows from an earlier visit are not appended to.
		data = new ArrayList<Object>();
		try {
			initData(callFromPullToRefresh);
		} catch (Exception e) {
			// Any failure drops all caches, so the next visit refetches instead of reusing a
			// half-filled list. The toast is posted to the UI thread because this runs in the
			// background (see isNeedBackgroudRunning), and -1 reports the failure.
			clean();
			getLister().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FeUtil.showToast(getLister(), R.string.con_server_error);
				}
			});
			return -1;
		}
		return data.size();
	}

	/**
	 * Blocks by polling every 100 ms until the flag reads true. A null flag returns at once.
	 */
	private void waitFinish(AtomicBoolean finished) throws Exception {
		if (finished != null) {
			while (true) {
				if (!finished.get()) {
					Thread.sleep(100);
					continue;
				}
				break;
			}
		}
	}

	public void initData(boolean callFromPullToRefresh) throws Exception {
		switch (GCloudDataProvider.getCurrentPosition()) {
		case 0:
			// A cached category is reused unless the user pulled to refresh.
			if (appData == null || callFromPullToRefresh) {
				if (appFinished == null) {
					appFinished = new AtomicBoolean(false);
				} else {
					appFinished.set(false);
				}
				// The new empty list is stored in the cache before the fetch, and initTypeData
				// fills it in place.
				appData = new ArrayList<VOCloudBackUpType>();
				this.initTypeData(appData, "app", appFinished);
			} else {
				// drop apps whose backups have all been deleted
				Iterator<VOCloudBackUpType> iterator = appData.iterator();
				while (iterator.hasNext()) {
					VOCloudBackUpApp app = (VOCloudBackUpApp) iterator.next();
					if (app.getApps().size() == 0) {
						iterator.remove();
					}
				}
			}
			// Rows are copied in cache order, which keeps row positions equal to cache positions
			// for deleteCurrentData.
			data.addAll(appData);
			waitFinish(appFinished);
			break;

		case 1:
			if (picData == null || callFromPullToRefresh) {
				if (picFinished == null) {
					picFinished = new AtomicBoolean(false);
				} else {
					picFinished.set(false);
				}
				picData = new ArrayList<VOCloudBackUpType>();
				initTypeData(picData, "pic", picFinished);
			}
			data.addAll(picData);
			waitFinish(picFinished);
			break;
		case 2:
			if (videoData == null || callFromPullToRefresh) {
				if (videoFinished == null) {
					videoFinished = new AtomicBoolean(false);
				} else {
					videoFinished.set(false);
				}
				videoData = new ArrayList<VOCloudBackUpType>();
				initTypeData(videoData, "video", videoFinished);
			}
			data.addAll(videoData);
			waitFinish(videoFinished);
			break;
		case 3:
			if (audioData == null || callFromPullToRefresh) {
				if (audioFinished == null) {
					audioFinished = new AtomicBoolean(false);
				} else {
					audioFinished.set(false);
				}
				audioData = new ArrayList<VOCloudBackUpType>();
				initTypeData(audioData, "audio", audioFinished);
			}
			data.addAll(audioData);
			waitFinish(audioFinished);
			break;
		case 4:
			if (docData == null || callFromPullToRefresh) {
				if (docFinished == null) {
					docFinished = new AtomicBoolean(false);
				} else {
					docFinished.set(false);
				}
				docData = new ArrayList<VOCloudBackUpType>();
				initTypeData(docData, "doc", docFinished);
			}
			data.addAll(docData);
			waitFinish(docFinished);
			break;
		case 5:
			if (zipData == null || callFromPullToRefresh) {
				if (zipFinished == null) {
					zipFinished = new AtomicBoolean(false);
				} else {
					zipFinished.set(false);
				}
				zipData = new ArrayList<VOCloudBackUpType>();
				initTypeData(zipData, "zip", zipFinished);
			}
			data.addAll(zipData);
			waitFinish(zipFinished);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes the selected rows from the current category's cache and deducts them from that
	 * category's summary entry in GCloudDataProvider.data. It does not touch `data`, so the shown
	 * rows change only on the next gotoDir.
	 */
	public void deleteCurrentData() {
		Set<Integer> indexs = getMulResult();
		switch (GCloudDataProvider.getCurrentPosition()) {
		case 0:
			removeDataByIndex(indexs, appData,
					(VOCloudBackUpBase) GCloudDataProvider.data.get(0));
			break;
		case 1:
			removeDataByIndex(indexs, picData,
					(VOCloudBackUpBase) GCloudDataProvider.data.get(1));
			break;
		case 2:
			removeDataByIndex(indexs, videoData,
					(VOCloudBackUpBase) GCloudDataProvider.data.get(2));
			break;
		case 3:
			removeDataByIndex(indexs, audioData,
					(VOCloudBackUpBase) GCloudDataProvider.data.get(3));
			break;
		case 4:
			removeDataByIndex(indexs, docData,
					(VOCloudBackUpBase) GCloudDataProvider.data.get(4));
			break;
		case 5:
			removeDataByIndex(indexs, zipData,
					(VOCloudBackUpBase) GCloudDataProvider.data.get(5));
			break;
		default:
			break;
		}
	}

	/**
	 * A selected app group deducts 1 from the count and size plus data size for each backup it
	 * holds. For example, backups (10, 5) and (20, 0) remove 2 from the count and 35 from the
	 * size. Any other row deducts 1 and its own size. Rows are collected first and removed after
	 * the loop, because removing inside it would shift the later indices.
	 */
	private void removeDataByIndex(Set<Integer> indexs,
			ArrayList<VOCloudBackUpType> datas, VOCloudBackUpBase data) {
		ArrayList<VOCloudBackUpType> deletes = new ArrayList<VOCloudBackUpType>();
		for (int index : indexs) {
			VOCloudBackUpType delete = datas.get(index);
			if (delete instanceof VOCloudBackUpApp) {
				VOCloudBackUpApp app = (VOCloudBackUpApp) delete;
				List<VOCloudBackUpApp> list = app.getApps();
				for (VOCloudBackUpApp vo : list) {
					data.setCount(data.getCount() - 1);
					data.setSize(data.getSize() - vo.getSize()
							- vo.getDataSize());
				}
			} else {
				data.setCount(data.getCount() - 1);
				data.setSize(data.getSize() - delete.getSize());
			}
			deletes.add(delete);
		}
		// Count and size are clamped at zero, so over-deduction never leaves a negative total.
		if (data.getCount() <= 0) {
			data.setCount(0);
		}
		if (data.getSize() <= 0) {
			data.setSize(0);
		}
		datas.removeAll(deletes);
	}

	/**
	 * The token is passed as the user name. A response without a "Data" array throws
	 * JSONException, which reaches gotoDir and leaves the flag false.
	 */
	public void initTypeData(ArrayList<VOCloudBackUpType> typeData,
			String folder, AtomicBoolean finished) throws Exception {
		String userName = GCloud.getToken();
		JSONArray datas = GCloudNetWork.getList(userName, folder).getJSONArray(
				"Data");
		typeData.addAll(getDataByjsonArray(datas, folder));
		finished.set(true);
	}

	/**
	 * Builds one entry from a JSON object. Missing keys give "" or 0 through optString, optInt and
	 * optLong. App entries also carry the package, version, data URL and data size, and both kinds
	 * share the icon, name, date, URL, id and size.
	 */
	private VOCloudBackUpType createTypeItem(JSONObject data, int type) {
		VOCloudBackUpType out = null;
		switch (type) {
		case createApp:
			VOCloudBackUpApp app = new VOCloudBackUpApp();
			String packageName = data.optString("Package");
			String versionName = data.optString("VersionName");
			int versionCode = data.optInt("VersionCode");
			String dataUrl = data.optString("DataUrl");
			long dataSize = data.optLong("DataSize");
			app.setDataUrl(dataUrl);
			app.setVersionName(versionName);
			app.setVersionCode(versionCode);
			app.setPackageName(packageName);
			app.setDataSize(dataSize);
			out = app;
			break;
		case createFile:
			out = new VOCloudBackUpType();
			break;
		default:
			break;
		}
		String iconUrl = data.optString("ThumbUrl");
		String name = data.optString("Name");
		long date = data.optLong("Date");
		String url = data.optString("Url");
		String id = data.optString("Id");
		long size = data.optLong("Size");
		out.setIconUrl(iconUrl);
		out.setDate(getLocalDate(date));
		out.setName(name);
		out.setUrl(url);
		out.setId(id);
		out.setSize(size);
		return out;
	}

	/**
	 * App backups are merged by package name. The first backup of a package becomes the group
	 * head, and its apps list holds itself. Later backups of that package are appended to the
	 * head's list. For example, A(v1), B, A(v2) gives two rows, A holding [A v1, A v2] and B
	 * holding [B], and each head keeps the name, date and URL of its first entry.
	 */
	private ArrayList<VOCloudBackUpType> getDataByjsonArray(JSONArray datas,
			String folder) throws JSONException {
		ArrayList<VOCloudBackUpType> out = new ArrayList<VOCloudBackUpType>();
		if (folder.equals("app")) {
			for (int i = 0; i < datas.length(); i++) {
				JSONObject obj = datas.getJSONObject(i);
				VOCloudBackUpApp app = (VOCloudBackUpApp) createTypeItem(obj,
						createApp);
				VOCloudBackUpApp hasApp = getThisApp(out, app);
				if (hasApp == null) {
					ArrayList<VOCloudBackUpApp> apps = new ArrayList<VOCloudBackUpApp>();
					apps.add(app);
					app.setApps(apps);
					out.add(app);
				} else {
					hasApp.getApps().add(app);
				}
			}
			return out;
		} else {
			for (int i = 0; i < datas.length(); i++) {
				JSONObject obj = datas.getJSONObject(i);
				VOCloudBackUpType typeVo = (VOCloudBackUpType) createTypeItem(
						obj, createFile);
				out.add(typeVo);
			}
			return out;
		}
	}

	/**
	 * Linear scan by package name. It casts every element, so it may only be given app lists.
	 */
	private VOCloudBackUpApp getThisApp(ArrayList<VOCloudBackUpType> list,
			VOCloudBackUpApp currentApp) {
		VOCloudBackUpApp out = null;
		for (VOCloudBackUpType type : list) {
			VOCloudBackUpApp app = (VOCloudBackUpApp) type;
			if (app.getPackageName().equals(currentApp.getPackageName())) {
				out = app;
				break;
			}
		}
		return out;
	}

	/**
	 * The server value is taken as milliseconds since the epoch, unchanged.
	 */
	private Date getLocalDate(long date) {
		return new Date(date);
	}

	@Override
	public int getHandleMode() {
		return 84;
	}

	public Drawable getDrawableById(int index) {
		VOCloudBackUpType vo = (VOCloudBackUpType) data.get(index);
		return GCloudIcon.getIcon(getLister(), vo.getIconUrl(), vo.getId());
	}

	/**
	 * A long click only ever selects a row, never deselects it. The check view id depends on list
	 * mode 1, and returning true consumes the event.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		CheckedTextView ctv_select_btn;
		if (getListMode() == 1) {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		} else {
			ctv_select_btn = (CheckedTextView) view
					.findViewById(R.id.ctv_select);
		}

		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
		return true;
	}

	/**
	 * Only the app category responds to a click: it records the group position and opens handle
	 * mode 83 with an empty path.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		switch (GCloudDataProvider.getCurrentPosition()) {
		case 0:
			currentAppIndex = position;
			mPageData.gotoDirGeneric("", 83);
			break;
		default:
			break;
		}
	}

	/**
	 * True makes gotoDir run off the UI thread, which is where its network call and waiting loop
	 * belong.
	 */
	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	/**
	 * An app group shows its newest backup date, its backup count and its total of size plus data
	 * size over all its backups. For example, (10, 5) and (20, 0) show 2 and the pretty form of
	 * 35. Other rows show their size and date.
	 */
	public String getTextInfo(int index) {
		FileLister fe = getLister();
		if (data.get(index) instanceof VOCloudBackUpApp) {
			String out;
			VOCloudBackUpApp app = (VOCloudBackUpApp) data.get(index);
			long size = 0;
			Date newDate = null;
			for (VOCloudBackUpApp vo : app.getApps()) {
				if (newDate == null) {
					newDate = vo.getDate();
				} else if (newDate.getTime() < vo.getDate().getTime()) {
					newDate = vo.getDate();
				}
				size += vo.getSize() + vo.getDataSize();
			}
			out = fe.getString(R.string.back_up_end_time) + " :"
					+ newDate.toLocaleString() + "\r\n"
					+ fe.getString(R.string.back_up_num) + " : "
					+ app.getApps().size() + " | "
					+ FeUtil.getPrettyFileSize(size);
			return out;
		}
		String out;
		VOCloudBackUpType type = (VOCloudBackUpType) data.get(index);
		String size = FeUtil.getPrettyFileSize(type.getSize());
		out = size + " | " + type.getDate().toLocaleString();
		return out;
	}

	/**
	 * The selection is snapshotted before deselectAll clears it, then the list is refreshed.
	 */
	public void restoreFile(String path) {
		Set<Object> set = getSelectedDataSnapshot();
		GCloud.restoreFile(set, path, mLister);
		deselectAll();
		mLister.refresh();
	}

	/**
	 * For each selected group it restores the backup with the latest date. The search starts from
	 * the head, which is also in its own list, and ties keep the earlier pick.
	 */
	public void restoreApp() {
		Set<VOCloudBackUpApp> apps = new HashSet<VOCloudBackUpApp>();
		Set<Integer> indexs = getMulResult();
		for (int index : indexs) {
			VOCloudBackUpApp app = (VOCloudBackUpApp) data.get(index);
			for (VOCloudBackUpApp vo : app.getApps()) {
				if (app.getDate().getTime() < vo.getDate().getTime()) {
					app = vo;
				}
			}
			apps.add(app);
		}
		GCloud.restoreApp(apps, mLister);
	}

	/**
	 * Apps restore directly. File categories first open a directory chooser.
	 */
	public void restore() {
		switch (GCloudDataProvider.getCurrentPosition()) {
		case 0:
			restoreApp();
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			showFileChoiceActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens FileDialog in directory-selection mode, starting at external storage and tagged with
	 * the "selectCloudRestoreDir" mode.
	 */
	private void showFileChoiceActivity() {
		Intent intent = new Intent(mLister, FileDialog.class);
		intent.putExtra("CAN_SELECT_DIR", true);
		intent.putExtra("IS_FILE_OPEN", false);
		intent.putExtra("START_PATH", Environment
				.getExternalStorageDirectory().getPath());
		intent.putExtra("selectFilePathMode", "selectCloudRestoreDir");
		mLister.startActivity(intent);
	}

	@Override
	public List<String> getContentsNames() {
		ArrayList<String> out = new ArrayList<String>();
		for (Object obj : data) {
			VOCloudBackUpType vo = (VOCloudBackUpType) obj;
			out.add(vo.getName());
		}
		return out;
	}

	/**
	 * The "has data" marker is appended once if any backup in the group has a non-zero data size.
	 * The break stops it from being repeated.
	 */
	@Override
	public String getName(int index) {
		String name;
		if (data.get(index) instanceof VOCloudBackUpApp) {
			VOCloudBackUpApp app = (VOCloudBackUpApp) data.get(index);
			name = app.getName();
			for (VOCloudBackUpApp vo : app.getApps()) {
				if (vo.getDataSize() != 0) {
					name += " ("
							+ getLister().getString(R.string.GCloud_has_data)
							+ ") ";
					break;
				}
			}
			return name;
		}
		name = ((VOCloudBackUpType) data.get(index)).getName();
		return name;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		Set<Object> out = new HashSet<Object>();
		Set<Integer> indexs = getMulResult();
		for (int index : indexs) {
			out.add(data.get(index));
		}
		return out;
	}

	/**
	 * Returns the shown object itself, and callers such as getThumbTag read from it.
	 */
	@Override
	public Object getSinglePasteDataCopy(int index) {
		return data.get(index);
	}
}
