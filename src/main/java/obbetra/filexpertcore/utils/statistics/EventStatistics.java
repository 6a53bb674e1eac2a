package obbetra.filexpertcore.utils.statistics;

import android.support.v4.util.ArrayMap;

import java.util.HashSet;
import java.util.Set;

/** Counts of the user's actions by event number, kept for the usage report. */
public class EventStatistics {
	private static final ArrayMap<Integer, Integer> counts = new ArrayMap<Integer, Integer>();
	/** The event of opening a tab, by the id of the tab's provider. */
	private static final ArrayMap<Integer, Integer> tabEvents = new ArrayMap<Integer, Integer>();
	/** The event of choosing a language, by its place in the language list. */
	private static final ArrayMap<Integer, Integer> languageEvents = new ArrayMap<Integer, Integer>();
	/** Packages of recommended apps whose install is tracked. */
	private static final Set<String> trackedPackages = new HashSet<String>();

	public static synchronized void onEvent(int event) {
		Integer count = counts.get(event);
		counts.put(event, count == null ? 1 : count + 1);
	}

	public static void recordEvent(int event) {
		onEvent(event);
	}

	public static void logEvent(int event) {
		onEvent(event);
	}

	public static synchronized int getCount(int event) {
		Integer count = counts.get(event);
		return count == null ? 0 : count;
	}

	public static ArrayMap<Integer, Integer> getTabEvents() {
		return tabEvents;
	}

	public static ArrayMap<Integer, Integer> getLanguageEvents() {
		return languageEvents;
	}

	public static Set<String> getTrackedPackages() {
		return trackedPackages;
	}
}
