package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The favourites: the files and folders marked as favourite. */
public class FavoriteAdapter extends FeListAdapter {

	public FavoriteAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}
}
