package obbetra.filexpert.data.db.table;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import obbetra.filexpertcore.db.table.ContentUriTable;

/** The videos the media store knows of on the device's storage. */
public class VideoDataTable extends ContentUriTable {
	public static final Uri CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	public VideoDataTable(Context context, boolean external) {
		super(context, CONTENT_URI);
	}
}
