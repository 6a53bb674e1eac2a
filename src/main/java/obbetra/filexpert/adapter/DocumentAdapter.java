package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The documents of a kind (the tab's keyword) found on the storage. */
public class DocumentAdapter extends FeListAdapter {

	public DocumentAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}
}
