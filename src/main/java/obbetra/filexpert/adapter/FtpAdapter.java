package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The files of an FTP account (provider category 4108), loaded from the FTP plug-in's provider. */
public class FtpAdapter extends FeListAdapter {

	public FtpAdapter(Context context, int loaderId, ContentListFragmentBase fragment, int categoryId) {
		super(context, loaderId, fragment);
	}
}
