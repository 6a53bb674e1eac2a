/*
 * Counts events in memory by integer code, in a static map shared with the rest of the app, along
 * with the user id, session time and start time. Lookup tables turn page view codes, feature codes
 * and menu string ids into event codes before counting. buildRecords turns the counters into
 * StatRecords stamped with the current time and user id, plus a final "useTime" record.
 * getEventSummary renders the counters as text, and clearEvents resets them.
 */
package obbetra.filexpert.stats;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.dao.StatRecord;
import obbetra.filexpert.util2.DateUtils;

public class StatsCollector {
	/**
	 * Raw map from boxed event code to boxed count; countEvent is the only method that writes to
	 * it, and clearEvents empties it.
	 */
	private static Map eventCounts = new android.support.v4.util.ArrayMap();
	private static String userId;
	private static long sessionTime;
	private static long startTime;
	
	private static SparseIntArray pageCodes = new SparseIntArray() {
		{
			put(512, 7);
			put(256, 101);

			put(8448, 9);
			put(8704, 10);

			put(8960, 11);
			put(9472, 8);
			put(9216, 12);
			put(9728, 13);

			put(16896, 14);
			put(17152, 16);
			put(16640, 102);
			put(17408, 17);

			put(12800, 22);
			put(13056, 23);
			put(18176, 103);
			put(13312, 30);

			put(13568, 39);
			put(14080, 33);
			put(14336, 36);
			put(12544, 27);

			put(17920, 21);
			put(13824, 24);
			put(20736, 104);
			put(18432, 105);

			put(14593, 42);

			put(20992, 106);
			put(14594, 107);
			put(21248, 108);
		}
	};
	
	private static SparseIntArray featureCodes = new SparseIntArray() {
		{
			put(1, 321);
			put(14, 302);
			put(15, 316);
			put(7, 303);
			put(20, 309);
			put(21, 310);
			put(22, 311);
			put(9, 319);
			put(10, 320);
			put(4, 317);
			put(5, 318);
			put(16, 322);
			// Features 16 and 28 both map to 322, so both add to the same counter.
			put(28, 322);
		}
	};
	
	/**
	 * key 为字符串资源 id
	 * value 为对应的事件 code
	 */
	private static SparseIntArray menuCodes = new SparseIntArray() {
		{
			put(R.string.a3a, 405);
			put(R.string.xx, 406);
			put(R.string.ym, 407);
			put(R.string.yr, 408);
			put(R.string.by, 409);
			put(R.string.a2s, 411);
			put(R.string.a7a, 410);
		}
	};

	public static long getSessionTime() {
		return sessionTime;
	}

	private static StatRecord buildRecord(String name, String value) {
		
		String time = DateUtils.currentDateTimeString();
		String userId = StatsCollector.getUserId();
		StatRecord statRecord = new StatRecord();
		statRecord.setName(name);
		statRecord.setValue(value);
		statRecord.setTime(time);
		statRecord.setUserId(userId);
		
		return statRecord;
	}

	public static void countPage(int viewCode) {
		// SparseIntArray.get returns 0 for a key it lacks, and that 0 is passed on as the event
		// code.
		int eventCode = pageCodes.get(viewCode);
		countEvent(eventCode);
	}

	/**
	 * The first call for a code stores 1 and later calls add 1, so three calls with 405 leave 405
	 * → 3.
	 */
	public static void countEvent(int event) {
		if (!eventCounts.containsKey(event)) {
			eventCounts.put(event, 1);
		} else {
			int oldValue = (Integer) eventCounts.get(event);
			eventCounts.put(event, oldValue + 1);
		}
	}

	public static void countFeature(int event) {
		int code = featureCodes.get(event);
		countEvent(code);
	}

	/**
	 * Makes one record per counter, with code and count as strings, skipping null keys or values;
	 * the "useTime" record with the given active time is always added last.
	 */
	public static ArrayList buildRecords(String activeTime) {
		ArrayList list = new ArrayList();
		for (Object eventCode : eventCounts.keySet()) {
			Object eventCount = eventCounts.get(eventCode);
			if (eventCode == null || eventCount == null) {
				continue;
			}
			StatRecord record = buildRecord(eventCode.toString(),
					eventCount.toString());

			list.add(record);
		}
		
		StatRecord record = buildRecord("useTime", activeTime);
		list.add(record);

		return list;
	}

	public static void setUserId(String userId) {
		StatsCollector.userId = userId;
	}

	public static String getUserId() {
		return userId;
	}

	public static void clearEvents() {
		if (eventCounts != null) {
			eventCounts.clear();
		}
	}

	public static void recordStartTime() {
		startTime = DateUtils.currentTimeMillis();
	}

	public static long getStartTime() {
		return startTime;
	}

	/**
	 * Builds "code:count" pairs separated by commas in map iteration order, then strips the
	 * trailing comma; for example {405:3, 406:1} gives "405:3,406:1", and an empty map gives "".
	 */
	public static String getEventSummary() {
		String eventSummary = "";
		for (Object eventCode : eventCounts.keySet()) {
			Object eventCount = eventCounts.get(eventCode);

			eventSummary = eventSummary + eventCode + ":" + eventCount + ",";
		}
		int commaIndex = eventSummary.lastIndexOf(",");
		if (eventSummary.length() > 0 && commaIndex > 0) {
			eventSummary = eventSummary.substring(0, commaIndex);
		}
		return eventSummary;
	}

	public static void setSessionTime(long sessionTime) {
		StatsCollector.sessionTime = sessionTime;
	}

	public static void countMenu(int itemId) {
		int eventCode = menuCodes.get(itemId);
		// An id missing from menuCodes yields 0, which this check skips, so unknown menu items are
		// not counted.
		if (eventCode > 0) {
			countEvent(eventCode);
		}
	}
}
