/*
 * Lists two sort choices for each ColumnField, one per row. On a tap it posts a sqlSortData event
 * with the column name and direction, then dismisses the sort popup of the hosting
 * SqlTabDatasActivity. Row position p maps to column p/2: even rows use the first label template
 * and a tag ending in "1", odd rows the second template and a tag ending in "0". The click handler
 * decodes only that tag, so the tag set in onBindViewHolder is the one link between a row and its
 * choice.
 */
package obbetra.filexpert.sqloperation.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.sqloperation.model.ColumnField;
import obbetra.filexpert.sqloperation.view.SqlTabDatasActivity;

/**
 * 排序适配器
 */
public class SortOrderAdapter extends RecyclerView.Adapter<SortOrderAdapter.SortViewHolder> implements View.OnClickListener{
    private Context context;
    private List items;
    /**
     * Both templates contain "&", which is replaced with the field name.
     */
    private String firstLabelTemplate;
    private String secondLabelTemplate;

    private String currentText;
    /**
     * Holds the column index (adapter position / 2) of the last bound row, not an adapter
     * position.
     */
    private int position;

    public SortOrderAdapter(Context context, List items){
        this.context = context;
        this.items = items;

        firstLabelTemplate = context.getResources().getString(R.string.a79);
        secondLabelTemplate = context.getResources().getString(R.string.a7_);
    }

    @Override
    public SortViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        RelativeLayout layout = (RelativeLayout)(LayoutInflater.from(context)
                .inflate(R.layout.ar, null));
        SortViewHolder holder = new SortViewHolder(layout, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SortViewHolder holder, int position){
        // Example: items [id, name] and position 3 map to column 1, "name"; 3 is odd, so the row
        // uses the second template and gets the tag "name0".
        this.position = position / 2;
        if(position % 2 == 0){
            currentText = firstLabelTemplate.replace("&", ((ColumnField)items.
                    get(this.position)).getFieldName());
            holder.title.setText(currentText);
            holder.container.setVisibility(View.VISIBLE);
            holder.clickableRow.setTag(((ColumnField)items.
                    get(this.position)).getFieldName() + "1");
        }else{
            currentText = secondLabelTemplate.replace("&", ((ColumnField)items.
                    get(this.position)).getFieldName());
            holder.title.setText(currentText);
            holder.container.setVisibility(View.GONE);
            holder.clickableRow.setTag(((ColumnField)items.
                    get(this.position)).getFieldName() + "0");
        }
        holder.icon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Two rows per column, e.g. 3 columns give 6 rows.
        return items.size() > 0 ? items.size() * 2 : 0;
    }

    @Override
    public void onClick(View v) {
        Bundle data = new Bundle();
        String combined = (String)v.getTag();
        notifyDataSetChanged();

        // A "0" suffix (odd rows) gives true and a "1" suffix (even rows) gives false, stored
        // under sql_sort_desc_asc.
        boolean isDescending = combined.endsWith("0");

        // Exactly one suffix character is stripped, so "name0" becomes "name" even when the field
        // name itself ends in a digit.
        String name = combined.substring(0, combined.length() - 1);
        data.putString("sql_sort", name);
        data.putBoolean("sql_sort_desc_asc", isDescending);
        EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.sqlSortData, data));

        // The context must be a SqlTabDatasActivity, or this cast throws ClassCastException.
        if(((SqlTabDatasActivity)context).getSortPopup() != null){
            ((SqlTabDatasActivity)context).getSortPopup().dismiss();
        }
    }

    static class SortViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private ImageView icon;
        private RelativeLayout clickableRow;
        private RelativeLayout container;

        public SortViewHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            container = (RelativeLayout)itemView.findViewById(R.id.h7);
            clickableRow = (RelativeLayout) itemView.findViewById(R.id.h8);
            title = (TextView)itemView.findViewById(R.id.h9);
            icon = (ImageView) itemView.findViewById(R.id.h_);
            clickableRow.setOnClickListener(listener);
            // This holder tag is replaced by a String on bind; onClick casts the tag to String, so
            // it relies on the row having been bound.
            clickableRow.setTag(this);
        }
    }
}
