package obbetra.filexpert.pagertab.pagedata.clearcatch;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.Browser;
import android.provider.SearchRecentSuggestions;

/** Clears the traces of surfing: the clipboard, the browser's history and searches, the market's searches. */
public class utils {

	/** The market app's recent-search suggestions. */
	private static final String MARKET_SUGGESTIONS = "com.google.android.finsky.RecentSuggestionsProvider";

	public static void cleanClipboard(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("", ""));
	}

	public static void cleanBrowserHistory(Context context) {
		if (Browser.canClearHistory(context.getContentResolver())) {
			Browser.clearHistory(context.getContentResolver());
		}
	}

	public static void cleanBrowserSearches(Context context) {
		Browser.clearSearches(context.getContentResolver());
	}

	public static void cleanMarketSearchHistory(Context context) {
		new SearchRecentSuggestions(context, MARKET_SUGGESTIONS, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
				.clearHistory();
	}
}
