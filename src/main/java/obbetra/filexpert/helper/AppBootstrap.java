package obbetra.filexpert.helper;

/**
 * Usage tracking hooks of the screens (a search, a preview, the music player). No analytics
 * service is connected, so nothing is reported.
 */
public class AppBootstrap {

	public static void handleSearchUri(String searchUri) {
	}

	public static void onPreviewStarted() {
	}

	public static void onMusicPlayerOpened() {
	}
}
