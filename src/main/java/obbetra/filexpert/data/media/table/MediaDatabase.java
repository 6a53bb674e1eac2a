package obbetra.filexpert.data.media.table;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import obbetra.filexpertcore.db.table.ContentUriTable;

/** The audio files the media store knows of on the device's storage. */
public class MediaDatabase extends ContentUriTable {
	public static final Uri CONTENT_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

	public MediaDatabase(Context context, boolean external) {
		super(context, CONTENT_URI);
	}
}
