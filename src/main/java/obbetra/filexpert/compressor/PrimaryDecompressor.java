package obbetra.filexpert.compressor;

import obbetra.filexpert.notificationbar.NotifyDecompressUiUpdater;

/** The unzip (decompress mode 0) tasks shown in the notification bar, by notification id. */
public class PrimaryDecompressor {
	/** Whether the cancel question of one of these tasks is showing. */
	private static boolean sDialogShowing;

	public static void setDialogShowing(boolean showing) {
		sDialogShowing = showing;
	}

	public static boolean isDialogShowing() {
		return sDialogShowing;
	}

	/** Stops the task of the notification; removeNotification also takes its notification away. */
	public static void cancel(int notificationId, boolean removeNotification) {
		sDialogShowing = false;
		stopTask(notificationId, removeNotification);
	}

	/** Stops the task of the notification, for either kind of decompressor. */
	static void stopTask(int notificationId, boolean removeNotification) {
		BaseCompressor compressor = NotifyDecompressUiUpdater.mAllBaseCompressorMap.get(notificationId);
		if (compressor != null) {
			compressor.setCancel(true);
		}
		if (removeNotification && NotifyDecompressUiUpdater.mAllProgressMonitorMap.get(notificationId) != null) {
			NotifyDecompressUiUpdater.cancelNotification(notificationId);
		}
	}
}
