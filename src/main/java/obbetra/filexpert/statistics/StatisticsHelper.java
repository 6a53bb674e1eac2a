/*
 * Counts menu clicks and per-function actions in memory, folds them into JSON history strings kept
 * in FileExpertSettings, and uploads those strings from background threads. The constructor fills
 * the static context, feInfo and codeName that every upload reads, so it must run before save,
 * sendAppMsg or either upload. save merges the stored history with the in-memory counts, writes
 * the result back and then clears memory. Each upload clears a stored string only when the server
 * reply accepts it. App add and remove records build up separately and go out with sendAppMsg.
 */
package obbetra.filexpert.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseIntArray;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.Des3;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

/**
 * Lint asks for SparseArray in place of the Integer-keyed HashMap used by actionMaps; this
 * annotation turns that check off.
 */
@SuppressLint("UseSparseArrays")
public final class StatisticsHelper implements Constants {

	/**
	 * Shared by all instances and set by the constructor; send and sendApp use it to look up the
	 * server address.
	 */
	private static Context context;
	private static FeInfo feInfo;
	private static String codeName;
	
	/**
	 * Set by init; period() measures the session length in seconds from this moment.
	 */
	public static long startTime;
	/**
	 * Maps a menu id to its click count. recordMenuClick and sumNow fill it, createEventJsn reads
	 * it, and clear empties it after each save.
	 */
	private static SparseIntArray records = new SparseIntArray();
	/**
	 * Seconds of use written as "Ts" for today's entry; save and sumNow compute it, and sendAfter
	 * and clear reset it.
	 */
	private static int period;
	/**
	 * Sessions of 1800 seconds (30 minutes) or more make period() return -1, and callers then
	 * count them as 0.
	 */
	private static final int badPeriod = 1800;
	/**
	 * Written as "Bc"; starts at 1 for the current session, and sumNow adds the count already
	 * stored for today.
	 */
	private static int times = 1;

	/**
	 * Maps a fun id to a second map keyed "from_action" whose values are click counts.
	 */
	private static Map<Integer, HashMap<String, Integer>> actionMaps = new HashMap<Integer, HashMap<String, Integer>>();

	/**
	 * The constructor sets the time zone, GMT+8 here and UTC for sdfEight; until then both format
	 * in the default zone.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat sdfEight = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The time zones are set on static formatters, so each new instance sets them again. The last
	 * step starts an upload of anything left from earlier runs.
	 */
	public StatisticsHelper(Context con, FeInfo info, FileExpertSettings settings) {
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		sdfEight.setTimeZone(TimeZone.getTimeZone("UTC"));
		context = con;
		feInfo = info;
		codeName = FeUtil.getUniqueDeviceId(con);
		sendMsg(settings, con);
	}

	public static void init() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Runs both uploads in order on a new thread. If send throws a ClientProtocolException or
	 * IOException, sendTongjiActionID is skipped, the thread returns before sendAfter, and both
	 * stored strings stay for a retry. Any other Throwable, such as a stored string that fails to
	 * parse, clears both strings.
	 */
	public void sendMsg(final FileExpertSettings set, final Context con) {
		new Thread() {
			public void run() {
				try {
					send(set);
					sendTongjiActionID(set, con);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} catch (Throwable e) {
					e.printStackTrace();
					set.setTongJi("");
					set.setTongJiForActionId("");
				}
				sendAfter();
			}
		}.start();
	}

	/**
	 * 发送记录到服务器,并在完成后清除
	 * 
	 * @throws JSONException
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private void send(FileExpertSettings set) throws JSONException,
			ClientProtocolException, IOException {
		// Uses the same monitor as the static synchronized save, so save cannot rewrite the TongJi
		// string while this upload reads it and writes it back.
		synchronized (StatisticsHelper.class) {
		String history = set.getTongJi();
		if (history != null && history.length() > 0) {
			JSONObject msg = new JSONObject();
			JSONObject data = new JSONObject();
			msg.put("Data", data);
			msg.put("Type", "Mst");
			msg.put("Code", feInfo.desCode);
			msg.put("PID", "441428047");
			Locale locale = Locale.getDefault();
			data.put("Name", codeName);
			data.put("Version", feInfo.versionCode);
			data.put("ll", locale.getISO3Language());
			data.put("lc", locale.getISO3Country());
			data.put("Language", feInfo.language);
			JSONArray info = null;
			if (history.length() == 0) {
				info = new JSONArray();
			} else {
				info = new JSONArray(history);
			}
			// "Info" holds the array of per-day objects (Date, Stat, Ts, Bc) that save builds.
			data.put("Info", info);
			JSONObject res = NetworkUtil.sendJsonAndGetResultJson(msg,
					ServerAddress.getServiceAddress(context));

			// With no reply the same history is written back. Any non-empty Status clears the
			// history, whatever its value, unlike the other uploads, which need "success".
			if (res == null) {
				set.setTongJi(info.toString());
			} else {
				// If the reply has no Status key, getString throws, and the Throwable handler in
				// sendMsg then clears both stored strings.
				String status = res.getString("Status");
				if (status == null || status.length() == 0) {
					set.setTongJi(info.toString());
				} else {
					set.setTongJi("");
				}
			}
		}
		}
	}

	/**
	 * Uploads the fun/action counts built by save, with the record encrypted by Des3 in CBC mode.
	 * Stored counts are cleared only when Status equals "success".
	 */
	private void sendTongjiActionID(final FileExpertSettings set, Context con)
			throws JSONException, ClientProtocolException, IOException {
		String history = set.getTongJiForActionId();
		if (history != null && history.length() > 0) {
			JSONObject msg = new JSONObject();
			JSONObject data = new JSONObject();
			msg.put("Data", data);
			msg.put("Type", "uc");
			msg.put("Code", feInfo.desCode);
			msg.put("PID", "441428047");
			data.put("Name", codeName);
			data.put("Language", feInfo.language);
			data.put("Version", FeUtil.getVersionCodeStr(con));

			JSONArray info = null;
			if (history.length() == 0) {
				info = new JSONArray();
			} else {
				info = new JSONArray(history);
			}
			data.put("record", Des3.des3EncodeCBC(info.toString()));
			JSONObject res = NetworkUtil.sendJsonAndGetResultJson(msg,
					ServerAddress.getServiceAddress(con));

			if (res == null) {
				set.setTongJiForActionId(info.toString());
			} else {
				String status = res.getString("Status");
				if (status == null || !status.equals("success")) {
					set.setTongJiForActionId(info.toString());
				} else {
					set.setTongJiForActionId("");
				}
			}
		}
	}

	/**
	 * Network exceptions are ignored and leave both app lists stored for the next call; any other
	 * failure clears both lists.
	 */
	public static void sendAppMsg(final FileExpertSettings set) {
		new Thread() {
			public void run() {
				try {
					sendApp(set);
				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				} catch (Throwable t) {
					set.setTongJiAddAi("");
					set.setTongJiUnstallAi("");
				}
			}
		}.start();
	}

	/**
	 * Reads the stored install ("in") and uninstall ("un") lists and nests both in one object.
	 * That object is DES-encrypted into the "AI" field.
	 */
	private static void sendApp(FileExpertSettings set)
			throws JSONException, ClientProtocolException, IOException {
		JSONObject msg = new JSONObject();
		JSONObject data = new JSONObject();
		msg.put("Data", data);
		msg.put("Type", "Aiu");
		msg.put("Code", feInfo.desCode);
		Locale locale = Locale.getDefault();
		data.put("Name", codeName);
		data.put("Version", feInfo.versionCode);
		data.put("ll", locale.getISO3Language());
		data.put("lc", locale.getISO3Country());
		data.put("Language", feInfo.language);
		JSONObject dataAi = new JSONObject();
		String appaddAi = set.getTongJiAddAi();
		JSONArray aiIn = null;
		if (appaddAi.length() == 0) {
			aiIn = new JSONArray();
		} else {
			aiIn = new JSONArray(appaddAi);
		}
		dataAi.put("in", aiIn);
		String appUnstallAi = set.getTongJiUnstallAi();
		JSONArray aiUn = null;
		if (appUnstallAi.length() == 0) {
			aiUn = new JSONArray();
		} else {
			aiUn = new JSONArray(appUnstallAi);
		}
		dataAi.put("un", aiUn);
		data.put("AI", new DES().encrypt(dataAi.toString()));
		JSONObject res = NetworkUtil.sendJsonAndGetResultJson(msg,
				ServerAddress.getServiceAddress(context));
		// Both lists are cleared together only on "success"; on any other result both are written
		// back unchanged.
		if (res == null) {
			set.setTongJiAddAi(aiIn.toString());
			set.setTongJiUnstallAi(aiUn.toString());
		} else {
			String status = res.getString("Status");
			if (status != null && status.equals("success")) {
				set.setTongJiAddAi("");
				set.setTongJiUnstallAi("");
			} else {
				set.setTongJiAddAi(aiIn.toString());
				set.setTongJiUnstallAi(aiUn.toString());
			}
		}
	}

	/**
	 * Runs after a completed upload attempt, so the next save starts counting with one session and
	 * zero seconds.
	 */
	private void sendAfter() {
		period = 0;
		times = 1; // reset times and period
	}

	/**
	 * 保存统计信息到sp文件
	 * 
	 */
	public static synchronized void save(FileExpertSettings set) {

		// Any failure in this block clears the daily history in the catch below; the action
		// history may already have been rewritten by then.
		try {

			String history = set.getTongJi();
			String historyForAcion = set.getTongJiForActionId();
			JSONArray info = null;
			if (history.length() == 0) {
				info = new JSONArray();
			} else {
				info = new JSONArray(history);
			}
			JSONArray actionAcount = null;
			if (historyForAcion.length() == 0) {
				actionAcount = new JSONArray();
			} else {
				actionAcount = new JSONArray(historyForAcion);
			}
			// 转移JSON的ActionId的值到Map中
			Map<Integer, HashMap<String, Integer>> initMaps = new HashMap<Integer, HashMap<String, Integer>>();
			// If actionMaps already holds counts, each stored entry is added to them. For example,
			// stored {fun 3, from 1, action 2, count 4} plus an in-memory "1_2" count of 5 under
			// fun 3 gives 9. If actionMaps is empty, entries go to initMaps, and a repeated stored
			// key overwrites the earlier one instead of adding to it.
			for (int i = 0; i < actionAcount.length(); i++) {
				JSONObject j = actionAcount.getJSONObject(i);
				int req_funId = j.getInt("fun");
				int req_actionId = j.getInt("action");
				int req_from = j.getInt("from");
				int req_count = j.getInt("count");
				HashMap<String, Integer> spas = null;
				String key = String.valueOf(req_from) + "_" + req_actionId;

				if (actionMaps.size() > 0) {
					if (actionMaps.containsKey(req_funId)) {
						HashMap<String, Integer> maps = actionMaps
								.get(req_funId);
						if (maps.containsKey(key)) {
							maps.put(key, maps.get(key) + req_count);
						} else {
							maps.put(key, req_count);
						}
						actionMaps.put(req_funId, maps);
					} else {
						HashMap<String, Integer> hashs = new HashMap<String, Integer>();
						hashs.put(key, req_count);
						actionMaps.put(req_funId, hashs);
					}
				} else {
					spas = initMaps.get(req_funId);
					if (spas == null) {
						spas = new HashMap<String, Integer>();
						spas.put(String.valueOf(req_from) + "_" + req_actionId,
								req_count);
					} else {
						spas.put(String.valueOf(req_from) + "_" + req_actionId,
								req_count);
					}
					initMaps.put(req_funId, spas);
				}
			}

			// Moves the entries gathered from storage into actionMaps only when it was empty, so
			// no in-memory counts are overwritten.
			if (initMaps.size() > 0) {
				actionMaps.putAll(initMaps);
				initMaps.clear();
			}
			JSONArray jsonResult = createEventJsnForActionId();
			if (jsonResult != null && jsonResult.length() > 0) {
				set.setTongJiForActionId(jsonResult.toString());
			} else {
				set.setTongJiForActionId("");
			}

			// Finds today's entry by its date string. sumNow then adds that entry's Bc, Ts and
			// Stat counts to times, period and records.
			String curDate = curDate();
			int todayIndex = -1;
			for (int i = 0; i < info.length(); i++) {
				JSONObject j = info.getJSONObject(i);
				if (curDate.equals(j.getString("Date"))) {
					todayIndex = i;
					sumNow(j);
					break;
				}
			}
			JSONObject today = new JSONObject();
			JSONArray now_eventArr = createEventJsn();
			// For a new day, period is this session alone. For a day already stored, sumNow has
			// set period to this session plus the stored Ts. For example, a stored Ts of 120 and a
			// 300-second session give 420; a 2000-second session gives 0 + 120.
			if (todayIndex == -1) {
				if ((period = period()) < 0) {
					period = 0;
				}
				info.put(today);
			} else {
				// put with an index replaces today's old entry in place, so there is one entry per
				// day.
				info.put(todayIndex, today);
			}
			// The array holds a reference to today, so fields set after the insert still appear in
			// info.toString().
			today.put("Stat", now_eventArr);
			today.put("Date", curDate);
			today.put("Ts", period);
			today.put("Bc", times);
			set.setTongJi(info.toString());
			// Clearing memory after the merged totals are stored keeps the next save from counting
			// them twice.
			clear();
		} catch (Throwable t) {
			t.printStackTrace();
			set.setTongJi("");
		}
	}

	private static void clear() {
		actionMaps.clear();
		records.clear();
		times = 1;
		period = 0;
	}

	private static int period() {
		// Example: 1,800,000 ms since startTime gives 1800, which reaches badPeriod and returns
		// -1.
		int p = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (p >= badPeriod)
			p = -1;
		return p;
	}

	private static void sumNow(JSONObject today) throws JSONException {
		// Example: times starts at 1 and a stored Bc of 2 makes it 3.
		times += Integer.parseInt(today.getString("Bc"));
		if ((period = period()) < 0) {
			period = 0;
		}
		period += Integer.parseInt(today.getString("Ts"));
		sumNow(today.getJSONArray("Stat"));

	}

	/**
	 * Adds each stored Cc to the in-memory count for the same Id. For example, records {5: 2} and
	 * stored {Id 5, Cc 3} give 5.
	 */
	private static void sumNow(JSONArray today) throws JSONException {
		for (int i = 0; i < today.length(); i++) {
			JSONObject j = today.getJSONObject(i);
			String id = j.getString("Id");
			Integer now_count = 0;
			Integer rc = records.get(Integer.valueOf(id));
			if (rc != null) {
				now_count += rc;
			}
			int count = now_count + Integer.valueOf(j.getString("Cc"));
			records.put(Integer.valueOf(id), count);
		}
	}

	private static JSONArray createEventJsnForActionId() throws JSONException {
		JSONArray now_eventArr = new JSONArray();
		Set<Integer> sets = actionMaps.keySet();
		for (Integer interger : sets) {
			HashMap<String, Integer> apas = actionMaps.get(interger);
			Set<String> apasKey = apas.keySet();

			for (String inter : apasKey) {
				JSONObject ev = new JSONObject();
				// The key is split at its first underscore. For example, "1_2" gives from 1 and
				// action 2, reversing the key that recordActionIdClick builds.
				int fromValues = Integer.valueOf(inter.substring(0,
						inter.indexOf("_")));
				int actionValues = Integer.valueOf(inter.substring(inter
						.indexOf("_") + 1));
				ev.put("fun", interger);
				ev.put("action", actionValues);
				ev.put("from", fromValues);
				ev.put("count", apas.get(inter));
				now_eventArr.put(ev);
			}
		}

		return now_eventArr;
	}

	private static JSONArray createEventJsn() throws JSONException {
		JSONArray now_eventArr = new JSONArray();
		// Only ids 1 to 72 are written. Counts kept for other ids are left out of the output and
		// then removed by clear.
		for (int i = 1; i < 73; i++) {
			if (records.indexOfKey(i) >= 0) {
				JSONObject ev = new JSONObject();
				ev.put("Id", i);
				ev.put("Cc", records.get(i));
				now_eventArr.put(ev);
			}
		}
		return now_eventArr;
	}

	/**
	 * The date string that save uses to key each day's entry, formatted in sdf's zone.
	 */
	private static String curDate() {
		return sdf.format(System.currentTimeMillis());
	}

	private static String curDateEight() {
		return sdfEight.format(System.currentTimeMillis());
	}

	public static void recordMenuClick(int id) {
		Integer menuId = Integer.valueOf(id);
		if (records.indexOfKey(menuId) < 0) {
			records.put(menuId, 1);
		} else {
			int res = records.get(menuId) + 1;
			records.put(menuId, res);
		}
	}

	public static void recordActionIdClick(int menuId, int actionId, int from) {
		HashMap<String, Integer> spas = actionMaps.get(menuId);
		// Same key format that save rebuilds from stored entries. For example, from 1 and action 2
		// give "1_2".
		String key = String.valueOf(from) + "_" + actionId;
		if (spas == null) {
			spas = new HashMap<String, Integer>();
			spas.put(key, 1);
		} else {
			if (!spas.containsKey(key)) {
				spas.put(key, 1);
			} else {
				spas.put(key, spas.get(key) + 1);
			}
		}
		actionMaps.put(menuId, spas);
	}

	/**
	 * Reads the stored install list, appends {Ap, An, Date} with a date from sdfEight, and writes
	 * the list back. On failure the error is only printed and the stored list is left unchanged.
	 */
	public static void recordAiAdd(FileExpertSettings settings, String appName,
			String packagename) {
		try {
			String app = settings.getTongJiAddAi();
			JSONArray array = null;
			if (app.length() == 0) {
				array = new JSONArray();
			} else {
				array = new JSONArray(app);
			}
			JSONObject ev = new JSONObject();
			ev.put("Ap", packagename);
			ev.put("An", appName);
			ev.put("Date", curDateEight());
			array.put(ev);
			settings.setTongJiAddAi(array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same read, append and write as recordAiAdd, but for the uninstall list that sendApp sends as
	 * "un".
	 */
	public static void recordAiRemove(FileExpertSettings settings,
			String appName, String packagename) {
		try {
			String app = settings.getTongJiUnstallAi();
			JSONArray array = null;
			if (app.length() == 0) {
				array = new JSONArray();
			} else {
				array = new JSONArray(app);
			}
			JSONObject ev = new JSONObject();
			ev.put("Ap", packagename);
			ev.put("An", appName);
			ev.put("Date", curDateEight());
			array.put(ev);
			settings.setTongJiUnstallAi(array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户安装的第三方应用信息统计
	 * 
	 * @param settings
	 * @param packagename
	 *            包名
	 * @param Channel
	 *            当前渠道
	 * @param from
	 *            应用的安装来源
	 * @param pid
	 *            运营上架指定的序列号
	 * @param appName
	 *            应用名字
	 */
	public static void addAppInstallTime(FileExpertSettings settings,
			String packagename, String Channel, String from, String pid,
			String appName) {
		try {
			String app = settings.getTongjiAppInstall();
			JSONArray array = null;
			if (app.length() == 0) {
				array = new JSONArray();
			} else {
				array = new JSONArray(app);
			}
			JSONObject ev = new JSONObject();
			ev.put("Ap", packagename);
			ev.put("Channel", Channel);
			// Unlike the day strings in the app add and remove records, this Date is a millisecond
			// timestamp.
			ev.put("Date", System.currentTimeMillis());
			ev.put("from", from);
			ev.put("Id", pid);
			ev.put("An", appName);
			array.put(ev);
			settings.setTongjiAppInstall(array.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
