package obbetra.filexpert.adapter;

import android.content.Context;
import android.database.Cursor;

import obbetra.filexpert.activity.ActivityNavigator;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The accounts a network plug-in keeps: a tap opens the account's files on their own screen. */
public class FtpTabAdapter extends FeListAdapter {
	private final Context context;

	public FtpTabAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
		this.context = context;
	}

	@Override
	protected void open(int position) {
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			ActivityNavigator.addTab((FeMainActivityBase) context, cursor.getString(cursor.getColumnIndex("title")),
					cursor.getString(cursor.getColumnIndex("uri")));
		}
	}
}
