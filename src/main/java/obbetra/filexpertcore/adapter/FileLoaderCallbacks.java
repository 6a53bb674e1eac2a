package obbetra.filexpertcore.adapter;

import android.app.LoaderManager;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * An adapter that loads its list's rows itself, through the loader its list starts, and can
 * select rows.
 */
public interface FileLoaderCallbacks extends LoaderManager.LoaderCallbacks<Cursor>, RecyclerView.RecyclerListener {
	void setCallback(ContentListCallback callback);

	/** Leaves select mode and clears the selection. */
	void reset();

	/** Enters select mode. */
	void prepare();

	boolean isSelectMode();

	/** True once rows have been loaded. */
	boolean isReady();

	/** Grid (true) or list rows. */
	void setFlag(boolean grid);

	void notifyChanged(boolean refresh);
}
