/*
 * Recent-search suggestions provider that saves only the query text (DATABASE_MODE_QUERIES) under
 * a fixed authority.
 */
package obbetra.filexpert.textedit;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestions extends SearchRecentSuggestionsProvider {
	/**
	 * Must match the provider authority declared for this class.
	 */
	public final static String AUTHORITY = "org.example.authority";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public SearchSuggestions() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
