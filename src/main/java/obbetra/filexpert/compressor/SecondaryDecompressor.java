package obbetra.filexpert.compressor;

/** The zip (decompress mode 1) tasks shown in the notification bar, by notification id. */
public class SecondaryDecompressor {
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
		PrimaryDecompressor.stopTask(notificationId, removeNotification);
	}
}
