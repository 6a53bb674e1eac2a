package obbetra.filexpert.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

/** The disk analysis list's rows: a content list's rows, a folder showing the size of all it holds. */
public class AnalysisAdapter extends FeListAdapter {
	public AnalysisAdapter(Context context, int loaderId, ContentListFragmentBase fragment) {
		super(context, loaderId, fragment);
	}

	/** Leaves select mode and clears the selection. */
	public void clearSelected() {
		reset();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		Cursor rows = getCursor();
		if (rows == null || !rows.moveToPosition(position)) {
			return;
		}
		int isFile = rows.getColumnIndex("is_file");
		int size = rows.getColumnIndex("children_size");
		if (isFile >= 0 && size >= 0 && rows.getInt(isFile) == 0) {
			((TextView) holder.itemView.findViewById(R.id.list_item_info)).setText(
					CommonUtils.formatFileSize(rows.getLong(size)));
		}
	}
}
