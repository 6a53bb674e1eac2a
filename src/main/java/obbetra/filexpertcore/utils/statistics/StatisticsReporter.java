package obbetra.filexpertcore.utils.statistics;

/** Usage reports about recommended apps; they are counted with the other usage events. */
public class StatisticsReporter {
	/** The event of a recommended app's download. */
	public static final int APP_DOWNLOAD_EVENT = 404;

	public static void reportAppDownload(int appId, String packageName) {
		EventStatistics.onEvent(APP_DOWNLOAD_EVENT);
		EventStatistics.getTrackedPackages().add(packageName);
	}
}
