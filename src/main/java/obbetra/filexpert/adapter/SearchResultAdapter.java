package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The rows of a search tab: the files found, or the search history. */
public class SearchResultAdapter extends FeListAdapter {

	public SearchResultAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}
}
