/*
 * Builds the root menu of the cloud storage page: it fetches a storage summary JSON for the token
 * from GCloud, turns it into eight rows (six file categories, then quick send and downloads) and
 * sends clicks on them to other page modes. The rows, the JSON, the selected category and a load
 * flag are static, so every instance shares them and GCloudIcon and GCloudInfoDialog read them.
 * gotoDir loads on first use or on pull-to-refresh, then waits for any running load. onItemClick
 * stores the chosen category before navigating.
 */
package obbetra.filexpert.dataprovider.GCloud;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.GCloud.type.TypeDataProvider;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpBase;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;

public class GCloudDataProvider extends LegacyDataProviderBase {

	
	/**
	 * Row indexes of the six categories; initData inserts the rows in this order, and
	 * getItemReadablePath maps 0 to 5 the same way.
	 */
	public static final int APP = 0;
	public static final int PIC = 1;
	public static final int VIDEO = 2;
	public static final int AUDIO = 3;
	public static final int DOC = 4;
	public static final int ZIP = 5;
	
	/**
	 * Null until the first gotoDir and reset to null after a failed load, so the next gotoDir
	 * fetches again.
	 */
	public static ArrayList<VOCloudBackUpBase> data;
	
	private static JSONObject json;

	/**
	 * Last clicked category row; it stays -1 until one is clicked, and the quick send and download
	 * rows leave it unchanged.
	 */
	private static int currentPosition = -1;
	
	/**
	 * Null before any load, false while initJSON runs and true once it has finished; waitFinish
	 * polls it.
	 */
	private static AtomicBoolean finished = null;
	
	public GCloudDataProvider(LegacyPageData<?> pageData, DataViewProvider galleryDataViewProvider) {
		super (pageData, (LegacyDataViewProviderBase) galleryDataViewProvider);
		mPageData = pageData;
	}

	@Override
	public int getListMode() {
		return 2;
	}

	@Override
	public int gotoDir(String absolutePath, DIR_ENTER_MODE ENTER_MODE,
			boolean callFromPullToRefresh) {
		// Any failure while fetching or parsing, such as a missing category object, drops the
		// rows, posts a server error toast to the UI thread and returns -1 instead of a row count.
		try {
			if (data == null) {
				data = new ArrayList<VOCloudBackUpBase>();
				initJSON();
			}
			// Pull-to-refresh fetches again even when rows already exist.
			if (callFromPullToRefresh) {
				
				initJSON();
				TypeDataProvider.clean();
			}
			
			// Returns at once if no load ever started; otherwise it waits for the load, so the
			// size below comes from a finished list.
			waitFinish();
		} catch (Exception e) {
			data = null;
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
	 * Polls every 100 ms until the flag reads true, blocking the calling thread meanwhile.
	 */
	private static void waitFinish() throws Exception{
		if (finished != null) {
			while (!finished.get()) {
				Thread.sleep(100);
			}
		} 
	}

	/**
	 * The flag is cleared before the network call and set only after initData succeeds; an
	 * exception leaves it false and propagates to gotoDir.
	 */
	private void initJSON() throws Exception{
		
		if (finished == null) {
			finished = new AtomicBoolean(false);
		} else {
			finished.set(false);
		}
		String userName = GCloud.getToken();
		json = GCloudNetWork.storage(userName);
		initData();
		
		finished.set(true);
	}
	
	/**
	 * 返回存有网盘信息的根目录的JSON
	 * @return JSONObject
	 */
	public static JSONObject getDataJSON() {
		return json;
	}
	
	/**
	 * init menu data
	 * @exception Exception
	 */
	private void initData() throws Exception {
		
		// Clearing first lets a refresh rebuild the eight rows instead of appending to the old
		// ones.
		data.clear();
		JSONObject pic = json.optJSONObject("Pic");
		JSONObject app = json.optJSONObject("App");
		JSONObject audio = json.optJSONObject("Audio");
		JSONObject video = json.optJSONObject("Video");
		JSONObject doc = json.optJSONObject("Doc");
		JSONObject zip = json.optJSONObject("Zip");
		JSONObject qs = json.optJSONObject("QuickSend");
		JSONObject offline = json.optJSONObject("Download");
		
		// Indexed adds on the emptied list put each category at its constant, e.g. ZIP lands at 5
		// because the five rows before it came first; the next two rows take 6 and 7.
		data.add(APP, createTypeVO(R.drawable.img_class_apk_icon, 
				mLister.getString(R.string.app), getCountByJSON(app), getSizeByJSON(app)));
		data.add(PIC, createTypeVO(R.drawable.img_class_gallery_icon, 
				mLister.getString(R.string.gallery), getCountByJSON(pic), getSizeByJSON(pic)));
		data.add(VIDEO, createTypeVO(R.drawable.img_class_video_icon, 
				mLister.getString(R.string.video), getCountByJSON(video), getSizeByJSON(video)));
		data.add(AUDIO, createTypeVO(R.drawable.img_class_music_icon, 
				mLister.getString(R.string.music), getCountByJSON(audio), getSizeByJSON(audio)));
		data.add(DOC, createTypeVO(R.drawable.img_class_file_icon, 
				mLister.getString(R.string.documents), getCountByJSON(doc), getSizeByJSON(doc)));
		data.add(ZIP, createTypeVO(R.drawable.img_class_rar_icon, 
				mLister.getString(R.string.compressed_package), getCountByJSON(zip), getSizeByJSON(zip)));
		
		data.add(createTypeVO(R.drawable.img_class_quicksend_icon,
				mLister.getString(R.string.quick_send), getCountByJSON(qs), getSizeByJSON(qs)));

		data.add(createTypeVO(R.drawable.img_offline_icon, 
				mLister.getString(R.string.my_gcloud_file), getCountByJSON(offline), getSizeByJSON(offline)));
		
	}
	
	/**
	 * create menu data
	 * @param iconId
	 * @param name
	 * @param count
	 * @param size
	 * @return VOCloudBackUpBase
	 */
	private VOCloudBackUpBase createTypeVO (int iconId, String name, int count, long size) {
		VOCloudBackUpBase out = new VOCloudBackUpBase();
		out.setIconId(iconId);
		out.setName(name);
		out.setCount(count);
		out.setSize(size);
		
		return out;
	}
	
	/**
	 * get file count from JSONObject
	 * @param json
	 * @return int
	 * @throws JSONException
	 */
	private int getCountByJSON(JSONObject json) throws JSONException {
		
		// getInt throws when the key is missing or not numeric, which fails the whole load.
		return json.getInt("Count");
	}
	
	
	/**
	 * get file size from JSONObject
	 * @param json
	 * @return long
	 * @throws JSONException
	 */
	private long getSizeByJSON(JSONObject json) throws JSONException{
		return json.optLong("Size");
	}
	
	
	@Override
	public boolean isNeedBackgroudRunning() {

		return true;
	}
	
	public int getDrawableId(int position){
		return data.get(position).getIconId();
	}
	
	@Override
	public int getHandleMode() {
		return 82;
	}
	
	@Override
	public List<String> getContentsNames() {
		List<String> out = new ArrayList<String>();
		
		for (VOCloudBackUpBase vo : data) {
			out.add(vo.getName());
		}
		
		return out;
	}
	
	/**
	 * A row with files gets a second line with its size, e.g. a count of 3 gives the name, " (3)",
	 * a newline and the formatted size; a count of 0 shows only the name and " (0) ".
	 */
	@Override
	public String getName(int position) {
		VOCloudBackUpBase vo = data.get(position);
		
		return 	
			vo.getCount() == 0 
				? vo.getName() + " (" + vo.getCount() + ") "
				: vo.getName() + " (" + vo.getCount() + ")" + "\n" + FeUtil.getPrettyFileSize(vo.getSize());
	}

	
	public static int getCurrentPosition() {
		
		return currentPosition;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	
	@Override
	public int gotoDir(String targetFile, DIR_ENTER_MODE ENTER_MODE) {
		return 0;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		VOCloudBackUpBase vo = data.get(position);
		int mode = -1;
		// Rows are told apart by icon, not by position. Quick send on first use shows the intro
		// dialog and still navigates; otherwise quick send and downloads need a signed-in user and
		// a network connection, and they return early without navigating. Any other row stores its
		// position first.
		switch (vo.getIconId()) {
		case R.drawable.img_class_quicksend_icon:
			
			if (FeApp.getSettings().isQkFirstUse()) {
				FeDialog.isShowQkFirstDialog(mPageData, mLister);
			} else {
				if (!FeLoginProcess.isUserSignIn(mLister)) {
					FeDialog.showQkLoginDialog(mLister);
					return;
				}

				if(!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())){
					NetworkUtil.showNetworkWarningIfPossibile(FileLister.getInstance(), FileLister.getInstance().getString(R.string.network_no_connection), null, null);
					return;
				}
			}
			mode = 53;
			break;
			
		case R.drawable.img_offline_icon:
			if (!FeLoginProcess.isUserSignIn(mLister)) {
				FeDialog.showQkLoginDialog(mLister);
				return;
			} 
			if(!NetworkUtil.isConnectedToNetwork(FileLister.getInstance())){
				NetworkUtil.showNetworkWarningIfPossibile(FileLister.getInstance(), FileLister.getInstance().getString(R.string.network_no_connection), null, null);
				return;
			}
			mode = 86;
			break;
		default:
			currentPosition = position;
			mode = 84;
			break;
		}
		
		
		// Records a menu click statistic for each icon; any other icon records nothing.
		switch (vo.getIconId()) {
		case R.drawable.img_class_apk_icon:
			StatisticsHelper.recordMenuClick(58);
			break;
		case R.drawable.img_class_file_icon:
			StatisticsHelper.recordMenuClick(62);
			break;
		case R.drawable.img_class_gallery_icon:
			StatisticsHelper.recordMenuClick(59);
			break;
		case R.drawable.img_class_music_icon:
			StatisticsHelper.recordMenuClick(61);
			break;
		case R.drawable.img_class_quicksend_icon:
			StatisticsHelper.recordMenuClick(64);
			break;
		case R.drawable.img_class_rar_icon:
			StatisticsHelper.recordMenuClick(63);
			break;
		case R.drawable.img_class_video_icon:
			StatisticsHelper.recordMenuClick(60);
			break;
		case R.drawable.img_offline_icon:
			StatisticsHelper.recordMenuClick(65);
			break;
		default:
			break;
		}
		
		mPageData.gotoDirGeneric("", mode);
	}
	
	/**
	 * get the currentDir path
	 * @return String
	 */
	public static String getItemReadablePath() {
		String out = "";
		int id = -1;
		// Only positions 0 to 5 have names, in initData order; -1 or any other value gives an
		// empty string.
		switch (currentPosition) {
		case 0:
			id = R.string.app;
			break;
		case 1:
			id = R.string.gallery;
			break;
		case 2:
			id = R.string.video;
			break;
		case 3:
			id = R.string.music;
			break;
		case 4:
			id = R.string.documents;
			break;
		case 5:
			id = R.string.compressed_package;
			break;
		default:
				break;
		}
		if (id != -1) {
			out = FileLister.getInstance().getString(id);
		}
		
		return out;
	}

	
}
