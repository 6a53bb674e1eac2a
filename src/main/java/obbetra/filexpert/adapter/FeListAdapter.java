package obbetra.filexpert.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.FileActivityCallback;
import obbetra.filexpertcore.adapter.ContentListCallback;
import obbetra.filexpertcore.adapter.FileLoaderCallbacks;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.safebox.SafeFileContentProviderContract;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * The rows of a content list, loaded from its provider: a folder opens in the same list, a file
 * opens in the app chosen for its type, and a long press starts selecting rows.
 */
public class FeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FileLoaderCallbacks {
	private final Context context;
	private final int loaderId;
	private final ContentListFragmentBase fragment;
	private ContentListCallback callback;
	private Cursor cursor;
	private boolean selectMode;
	private boolean grid;
	private final Set<Integer> selected = new HashSet<Integer>();

	public FeListAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		this.context = context;
		this.loaderId = loaderId;
		this.fragment = fragment;
	}

	class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		final ImageView icon;
		final TextView title;
		final TextView info;
		final CheckBox check;

		RowHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.list_item_icon);
			title = (TextView) view.findViewById(R.id.list_item_title);
			info = (TextView) view.findViewById(R.id.list_item_info);
			check = (CheckBox) view.findViewById(R.id.list_item_check);
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			if (selectMode) {
				toggle(position);
			} else {
				open(position);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			int position = getAdapterPosition();
			if (position != RecyclerView.NO_POSITION && !selectMode) {
				fragment.enterSelectMode();
				toggle(position);
			}
			return true;
		}
	}

	private String getString(String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	private long getLong(String column, long defaultValue) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getLong(index);
	}

	private boolean isFolder() {
		return getLong("is_file", 1) == 0;
	}

	/** The URI of the row the cursor is on. */
	private Uri rowUri() {
		String uri = getString("uri");
		if (uri == null) {
			uri = FeContentProviderContractBase.buildLocalFileString(getString("_data"));
		}
		return Uri.parse(uri);
	}

	/** The _data of the row at position, or null. */
	protected String getPath(int position) {
		return cursor != null && cursor.moveToPosition(position) ? getString("_data") : null;
	}

	/** A folder opens in this list; a file opens in its app. */
	protected void open(int position) {
		if (cursor == null || !cursor.moveToPosition(position)) {
			return;
		}
		String title = getString("title");
		if (isFolder()) {
			Uri uri = rowUri();
			ContentListCallback target = callback != null ? callback : fragment;
			target.getDataManager().push(uri, title, position);
			target.pushPath(title);
			if (context instanceof FileActivityCallback) {
				// the screen follows the list it shows into the folder
				((FileActivityCallback) context).onPathChanged(title);
			}
			target.startLoader(uri, null, "parent", null, target.getCurrentPathUri());
		} else if (context instanceof Activity) {
			String path = getString("_data");
			if (rowUri().toString().startsWith(SafeFileContentProviderContract.SAFE_FILE_PREFIX)) {
				// a box file's path is in the box, not on disk
				FileOpener.openSafeboxFile((Activity) context, path);
			} else if (path != null && path.startsWith("/")) {
				FileOpener.openLocalFile((Activity) context, path, title);
			} else {
				FileOpener.openRemoteFile((Activity) context, rowUri().toString(), title, title, 0);
			}
		}
	}

	private void toggle(int position) {
		if (!selected.remove(position)) {
			selected.add(position);
		}
		notifyItemChanged(position);
		if (callback != null) {
			callback.setCountValue(selected.size());
		}
	}

	/** The _data of the rows selected. */
	public ArrayList<String> getSelectedPaths() {
		return getSelected(false);
	}

	/** The provider URIs of the rows selected. */
	public ArrayList<String> getSelectedUris() {
		return getSelected(true);
	}

	private ArrayList<String> getSelected(boolean uris) {
		ArrayList<String> values = new ArrayList<String>();
		if (cursor != null) {
			for (int position : selected) {
				if (cursor.moveToPosition(position)) {
					values.add(uris ? rowUri().toString() : getString("_data"));
				}
			}
		}
		return values;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RowHolder(LayoutInflater.from(context).inflate(R.layout.fe_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (cursor == null || !cursor.moveToPosition(position)) {
			return;
		}
		RowHolder holder = (RowHolder) viewHolder;
		boolean folder = isFolder();
		holder.title.setText(getString("title"));
		holder.icon.setImageResource(folder ? R.drawable.img_folder_icon : R.drawable.img_class_file_icon);
		long modified = getLong("date_modified", 0);
		String date = modified > 0 ? DateFormat.getDateFormat(context).format(modified) : "";
		long size = getLong("_size", -1);
		holder.info.setText(folder || size < 0 ? date : CommonUtils.formatFileSize(size) + "  " + date);
		holder.check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
		holder.check.setChecked(selected.contains(position));
	}

	@Override
	public int getItemCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(context, Uri.parse(args.getString("uri")), args.getStringArray("projection"),
				args.getString("selection"), args.getStringArray("selection_args"), args.getString("sortorder"));
	}

	/** The rows the loader gave last, or null before the first load and after a reset. */
	protected Cursor getCursor() {
		return cursor;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		cursor = data;
		selected.clear();
		notifyDataSetChanged();
		if (callback != null) {
			int count = getItemCount();
			callback.setCountText(String.valueOf(count));
			if (count == 0) {
				callback.showEmptyView();
			} else {
				callback.showSwipeView();
			}
			callback.updateRefreshState();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		cursor = null;
		notifyDataSetChanged();
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
	}

	@Override
	public void setCallback(ContentListCallback callback) {
		this.callback = callback;
	}

	@Override
	public void reset() {
		selectMode = false;
		selected.clear();
		notifyDataSetChanged();
	}

	@Override
	public void prepare() {
		selectMode = true;
		notifyDataSetChanged();
	}

	@Override
	public boolean isSelectMode() {
		return selectMode;
	}

	@Override
	public boolean isReady() {
		return cursor != null;
	}

	@Override
	public void setFlag(boolean grid) {
		this.grid = grid;
	}

	@Override
	public void notifyChanged(boolean refresh) {
		notifyDataSetChanged();
	}

	public int getLoaderId() {
		return loaderId;
	}
}
