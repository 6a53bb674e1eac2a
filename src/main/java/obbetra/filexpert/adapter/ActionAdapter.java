package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The recycle bin's entries, which can be restored or deleted for good. */
public class ActionAdapter extends FeListAdapter {

	public ActionAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}
}
