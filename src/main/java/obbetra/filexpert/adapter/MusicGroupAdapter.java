package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** Albums or artists: each row a group of tracks that opens as a list of its own. */
public class MusicGroupAdapter extends ContentAdapter {

	public MusicGroupAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}
}
