package obbetra.filexpertcore.activity;

/** Flags other screens and receivers raise for the main screen to act on when it comes back. */
public class ActivityFlags {
	/** The statistics event of an app installed from a recommendation. */
	public static final String INSTALL_EVENT = "install";

	private static boolean cloudRefreshNeeded;
	private static boolean toolsRefreshNeeded;
	private static boolean analysisRefreshNeeded;
	private static boolean recreateNeeded;

	/** A cloud account was added: the cloud tab has to be filled again. */
	public static void setRefreshFlag(boolean refresh) {
		cloudRefreshNeeded = refresh;
	}

	public static boolean isCloudRefreshNeeded() {
		return cloudRefreshNeeded;
	}

	/** Apps or settings changed: the tools tab has to be filled again. */
	public static void setNeedRefresh(boolean refresh) {
		toolsRefreshNeeded = refresh;
	}

	public static boolean isToolsRefreshNeeded() {
		return toolsRefreshNeeded;
	}

	/** Clears the tab flags once the main screen has refreshed. */
	public static void setRefreshNeeded(boolean refresh) {
		cloudRefreshNeeded = refresh;
		toolsRefreshNeeded = refresh;
	}

	public static boolean needsRefresh() {
		return analysisRefreshNeeded;
	}

	public static void setNeedsRefresh(boolean refresh) {
		analysisRefreshNeeded = refresh;
	}

	public static void setNeedRecreate(boolean recreate) {
		recreateNeeded = recreate;
	}

	public static boolean isRecreateNeeded() {
		return recreateNeeded;
	}
}
