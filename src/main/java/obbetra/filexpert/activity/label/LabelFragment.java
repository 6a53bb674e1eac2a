package obbetra.filexpert.activity.label;

import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import obbetra.filexpert.FeFragmentBase;
import obbetra.filexpert.R;
import obbetra.filexpert.adapter.FeListAdapter;

/** The labels tab: each label with its number of files; a label opens the files filed under it. */
public class LabelFragment extends FeFragmentBase {

    @Override
    public RecyclerView.Adapter createAdapter() {
        return new LabelListAdapter(getLoaderId());
    }

    /** Label rows carry labelType and _count instead of title; their files are listed under their _data URI. */
    class LabelListAdapter extends FeListAdapter {
        LabelListAdapter(int loaderId) {
            super(LabelFragment.this.activity2, loaderId, LabelFragment.this);
        }

        private boolean isLabel(int position) {
            Cursor rows = getCursor();
            return rows != null && rows.getColumnIndex("labelType") >= 0 && rows.moveToPosition(position);
        }

        private String column(String name) {
            return getCursor().getString(getCursor().getColumnIndex(name));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            if (isLabel(position)) {
                ((TextView) holder.itemView.findViewById(R.id.list_item_title))
                        .setText(column("labelType") + " (" + getCursor().getInt(getCursor().getColumnIndex("_count")) + ")");
            }
        }

        @Override
        protected void open(int position) {
            if (!isLabel(position)) {
                super.open(position);
                return;
            }
            String name = column("labelType");
            Uri files = Uri.parse(column("_data"));
            getDataManager().push(files, name, position);
            pushPath(name);
            startLoader(files, null, "parent", null, getCurrentPathUri());
        }
    }
}
