package obbetra.filexpert.adapter;

import android.content.Context;

import obbetra.filexpertcore.ContentListFragmentBase;

/** The picture folders other than the camera's: each row a folder that opens its pictures. */
public class PhotoOtherAdapter extends ContentAdapter {

	public PhotoOtherAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}
}
