package obbetra.filexpertcore.utils.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage records of the app: events and their values are kept here and written to the statistics
 * provider on commit; nothing leaves the device.
 */
public class StatisticsTracker {
	public static final String PRIMARY_SOURCE = "primary";

	private static final long startTime = System.currentTimeMillis();
	private static long duration;
	private static boolean primarySource;
	private static boolean secondarySource;
	private static final ArrayMap<Integer, String> pluginNames = new ArrayMap<Integer, String>();
	private static final ArrayMap<Integer, String> pluginMap = new ArrayMap<Integer, String>();

	private final Context context;
	private final Uri uri;
	private final List<ContentValues> pending = new ArrayList<ContentValues>();
	private boolean clickTracking;
	private boolean installTracking;
	private String source;

	public StatisticsTracker(Context context, String authority) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.uri = Uri.parse("content://" + authority);
	}

	/** When this process started. */
	public static long getStartTime() {
		return startTime;
	}

	public static void recordDuration(long seconds) {
		duration += seconds;
	}

	public static long getDuration() {
		return duration;
	}

	public static void setPrimarySourceFlag(boolean flag) {
		primarySource = flag;
	}

	public static void setSecondarySourceFlag(boolean flag) {
		secondarySource = flag;
	}

	/** Plug-in names by sync type. */
	public static ArrayMap<Integer, String> getPluginNames() {
		return pluginNames;
	}

	/** Plug-in file authorities by sync type. */
	public static ArrayMap<Integer, String> getPluginMap() {
		return pluginMap;
	}

	public void recordEvent(String event, String value) {
		ContentValues values = new ContentValues();
		values.put("event", event);
		values.put("value", value);
		values.put("time", System.currentTimeMillis());
		pending.add(values);
	}

	public void recordSource(String source) {
		this.source = source;
		recordEvent("source", source);
	}

	public void trackDownload(String fromPackage, String toPackage, String functionName) {
		recordEvent("download", fromPackage + ">" + toPackage + ":" + functionName);
	}

	/** Writes the recorded events to the statistics provider. */
	public void commit() {
		for (ContentValues values : pending) {
			try {
				context.getContentResolver().insert(uri, values);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		pending.clear();
	}

	public boolean isClickTracking() {
		return clickTracking;
	}

	public void setClickTracking(boolean clickTracking) {
		this.clickTracking = clickTracking;
	}

	public boolean isInstallTracking() {
		return installTracking;
	}

	public void setInstallTracking(boolean installTracking) {
		this.installTracking = installTracking;
	}
}
