package obbetra.filexpert.data.media.table;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The music play list: the tracks in the order they play. */
public class PlayDatabase extends DataTableBase {

	public PlayDatabase(Context context) {
		super(context, "music_play", DataTableBase.FILE_COLUMNS);
	}
}
