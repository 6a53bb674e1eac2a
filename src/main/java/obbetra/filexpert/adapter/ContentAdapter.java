package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The rows of a media list (pictures, music, videos), loaded from the media providers. */
public class ContentAdapter extends FeListAdapter {

	public ContentAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}
}
