/*
 * Shows TableInfo objects as rows of a horizontal table. Each holder owns one TableRow that is
 * rebuilt on every bind with one IconTextView per entry in columnNames. Columns 0 to 11 map to
 * fixed TableInfo properties: text columns show a string, the others pass a boolean flag to
 * IconTextView. Tapping a row records the selected position, or clears it in deselectOnClick mode,
 * posts a sqlTabItemClick event carrying that value and redraws, so at most the recorded row is
 * highlighted.
 */
package obbetra.filexpert.sqloperation.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.sqloperation.model.TableInfo;
import obbetra.filexpert.sqloperation.widget.IconTextView;

/**
 * 表格行适配器
 */
public class TableRowAdapter extends RecyclerView.Adapter<TableRowAdapter.TableViewHolder>{
    private Context context;
    /**
     * Elements are cast to TableInfo; a null list gives no rows.
     */
    private List rows;
    /**
     * Only its length is used here, to decide how many cells each row gets.
     */
    private String[] columnNames;
    /**用于记录点击条目的位置*/
    private int selectedPosition = -1;

    /**
     * 表格行具有两种选择--是否添加了点击效果（表格点击有一个从选择到还原的过程）或
     * 保持原样的点击状态--一直是选中状态直到点击其他条目
     */
    private boolean deselectOnClick = false;

    public TableRowAdapter(List rows, String[] columnNames, Context context,
                           boolean deselectOnClick){
        this.context = context;
        this.columnNames = columnNames;
        this.rows = rows;
        this.deselectOnClick = deselectOnClick;
    }

    @Override
    public TableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TableViewHolder holder = new TableViewHolder(LayoutInflater.from(context).
                inflate(R.layout.fb, null));
        return holder;
    }

    /**
     * -1 matches no position, so redrawing removes every highlight.
     */
    public void clearSelection(){
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(TableViewHolder holder, int position) {
        // A recycled holder still has the previous row's cells, so both the table and the row are
        // emptied; without this the cells would pile up.
        holder.table.removeAllViews();
        // The click handler reads this tag to learn which position was tapped.
        holder.table.setTag(position);
        holder.row.removeAllViews();
        TextView label = null;
        TableInfo info = (TableInfo)rows.get(position);
        // Cells follow column index, e.g. columnNames of length 8 builds cases 0 to 7 and leaves
        // out alias and comment.
        for(int i = 0; i < columnNames.length; i++){
            switch (i){
                case 0:
                    label = new IconTextView(context, false, null);
                    label.setText(info.getTableName());
                    break;
                case 1:
                    label = new IconTextView(context, false, null);
                    label.setText(info.getTableType());
                    break;
                case 2:
                    // Cases 2 to 6, 8 and 9 pass a TableInfo flag to IconTextView and set no text.
                    label = new IconTextView(context, info.isTemporary(), null);
                    break;
                case 3:
                    label = new IconTextView(context, info.isReadOnly(), null);
                    break;
                case 4:
                    label = new IconTextView(context, info.isSystem(), null);
                    break;
                case 5:
                    label = new IconTextView(context, info.isEditable(), null);
                    break;
                case 6:
                    label = new IconTextView(context, info.isView(), null);
                    break;
                case 7:
                    label = new IconTextView(context, false, null);
                    label.setText(info.getTableSql());
                    break;
                case 8:
                    label = new IconTextView(context, info.isHidden(), null);
                    break;
                case 9:
                    label = new IconTextView(context, info.isSelected(), null);
                    break;
                case 10:
                    label = new IconTextView(context, false, null);
                    label.setText(info.getAlias());
                    break;
                case 11:
                    label = new IconTextView(context, false, null);
                    label.setText(info.getComment());
                    break;
            }
            label.setGravity(Gravity.CENTER_VERTICAL);
            label.setSingleLine(true);
            label.setTextColor(context.getResources().getColor(R.color.f4));
            // Parsed as (i > 0 && i <= 5) || i > 9, so columns 1 to 5 and 10 and up are 85 dp wide
            // and columns 0 and 6 to 9 are 120 dp; e.g. i = 7 (the SQL text) gets 120 dp and i =
            // 10 gets 85 dp.
            if((i > 0) && (i <= 5) || i > 9){
                label.setWidth(DensityUtils.dpToPx(85));
            }else{
                label.setWidth(DensityUtils.dpToPx(120));
            }
            // These padding values are raw pixels, not dp.
            label.setPadding(25, 10, 25, 10);
            holder.row.addView(label);
        }

        // selectedPosition is set by the click handler; every other row gets a transparent
        // background so recycled rows lose an old highlight.
        if(position == selectedPosition){
            holder.table.setBackgroundColor(context.getResources().getColor(R.color.t));
        }else{
            holder.table.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        // addView throws IllegalStateException when the child already has a parent, so the row is
        // detached from any parent first.
        ViewGroup rowParent = (ViewGroup) holder.row.getParent();
        if(rowParent != null){
            rowParent.removeAllViews();
        }
        holder.table.addView(holder.row);
    }

    @Override
    public int getItemCount() {
        return rows != null ? rows.size() : 0;
    }

    public class TableViewHolder extends RecyclerView.ViewHolder{
        public TableLayout table;
        /**表格行*/
        public TableRow row;

        /**
         * The TableRow is created once per holder and refilled on each bind.
         */
        public TableViewHolder(final View itemView) {
            super(itemView);
            table = (TableLayout)itemView.findViewById(R.id.x2);
            row = new TableRow(context);
            row.setMinimumWidth(DensityUtils.dpToPx(100));
            table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In deselectOnClick mode no row stays highlighted, and the event carries -1
                    // instead of the tapped position.
                    if(deselectOnClick){
                        selectedPosition = -1;
                    }else {
                        selectedPosition = (int)table.getTag();
                    }
                    Bundle data = new Bundle();
                    data.putInt("sql_item_click", selectedPosition);
                    EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.
                            sqlTabItemClick, data));
                    // A full redraw is needed so that the previously highlighted row also loses
                    // its background.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
