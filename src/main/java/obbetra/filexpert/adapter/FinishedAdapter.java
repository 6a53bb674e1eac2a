package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The finished downloads: a tap opens the file in the app chosen for its type. */
public class FinishedAdapter extends FeListAdapter {

	public FinishedAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}
}
