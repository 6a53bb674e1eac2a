package obbetra.filexpert.sync;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.utils.DialogUtils;

/**
 * The sync wizard's folder list, loaded from the provider its screen names: a folder row opens that
 * folder in the same list.
 */
public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
		LoaderManager.LoaderCallbacks<Cursor> {
	protected final SelectFolderActivity activity;
	protected Cursor cursor;

	public FolderAdapter(SelectFolderActivity activity) {
		this.activity = activity;
	}

	protected String getString(String column) {
		int index = cursor.getColumnIndex(column);
		return index < 0 ? null : cursor.getString(index);
	}

	protected boolean isFolder() {
		int index = cursor.getColumnIndex("is_file");
		return index >= 0 && cursor.getInt(index) == 0;
	}

	/** Opens the folder of the row at position. */
	protected void onRowClick(int position) {
		if (cursor == null || !cursor.moveToPosition(position) || !isFolder()) {
			return;
		}
		String path = getString("_data");
		if (path == null) {
			path = DialogUtils.appendSeparator(activity.getNavigator().getCurrentPath()) + getString("title");
		}
		String uri = getString("uri");
		Uri folder = Uri.parse(uri != null ? uri : FeContentProviderContractBase.buildLocalFileString(path));
		activity.getNavigator().push(folder, path, position);
		activity.setCurrentPath(path);
		activity.loadFolder(folder, null, "parent", null, activity.sortOrder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.fe_list_item, parent, false);
		final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
		};
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				if (position != RecyclerView.NO_POSITION) {
					onRowClick(position);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (cursor == null || !cursor.moveToPosition(position)) {
			return;
		}
		((TextView) holder.itemView.findViewById(R.id.list_item_title)).setText(getString("title"));
		((ImageView) holder.itemView.findViewById(R.id.list_item_icon)).setImageResource(
				isFolder() ? R.drawable.img_folder_icon : R.drawable.img_class_file_icon);
	}

	@Override
	public int getItemCount() {
		return cursor == null ? 0 : cursor.getCount();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(activity, Uri.parse(args.getString("uri")), args.getStringArray("projection"),
				args.getString("selection"), args.getStringArray("selection_args"), args.getString("sortorder"));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		cursor = data;
		notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		cursor = null;
		notifyDataSetChanged();
	}
}
