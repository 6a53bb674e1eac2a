/*
 * Renders SQL result rows as RecyclerView items, each a TableLayout holding one ScalableTableRow
 * of cells. The constructor fixes the column widths once: each width is padded by 32 dp, capped at
 * 600 px, and the last column is stretched to fill the reference screen width. Every row is a map
 * from column key to TableDataField, and two blank 36 dp footer rows follow the data. Tapping a
 * row records its position and, in mode 2 or 3, posts a UiCommandEvent on EventBus carrying that
 * position. In any mode other than 1, the selected row is highlighted when bound.
 */
package obbetra.filexpert.sqloperation.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.sqloperation.model.TableDataField;
import obbetra.filexpert.sqloperation.widget.BorderTextView;
import obbetra.filexpert.sqloperation.widget.ScalableTableRow;

public class SqlTableAdapter extends RecyclerView.Adapter {

    private Context context;
    private int mode;
    /**
     * Changed in place by computeColumnWidths, and the same list is shared by every holder's
     * ScalableTableRow.
     */
    private List columnWidths;
    private List columnKeys;
    private List rows;
    private int selectedPosition = -1;
    /**
     * Footer rows use type 0 and data rows use type 1.
     */
    private int footerViewType = 0;
    private int lastColumnWidth;
    private int columnCount;
    /**
     * Not reassigned in this class; it is passed to each row and set on it at bind time.
     */
    private float scale = 0.0f;
    private List rowHeights = new ArrayList();

    public SqlTableAdapter(List columnWidths, List columnKeys, Context context,
                           int mode, boolean justFillScreen) {
        this.columnWidths = columnWidths;
        this.context = context;
        this.columnKeys = columnKeys;
        this.mode = mode;
        // Fixed at construction, so columnWidths must have at least columnKeys.size() entries.
        this.columnCount = columnKeys.size();
        computeColumnWidths(justFillScreen);
        initRowHeights();


    }


    private void computeColumnWidths(boolean justFillScreen) {
        int screenWidth;
        if (!justFillScreen) {
            screenWidth = DensityUtils.getScreenWidth(context);
        } else {
            // When justFillScreen is true, the screen height serves as the width that the columns
            // must fill.
            screenWidth = DensityUtils.getScreenHeight(context);
        }

        int maxWidth = 0;
        int width;
        for (int i = 0; i < columnCount; i++) {
            // Example: an entry of 200 px at density 2 gives 200 + 64 = 264, while 560 gives 624,
            // which is capped to 600. The cap is in raw pixels but the padding is in dp.
            width = (Integer) columnWidths.get(i) + DensityUtils.dpToPx(32);
            if (width >= 600) {
                width = 600;
                columnWidths.set(i, width);
            } else {
                columnWidths.set(i, width);
            }
            // maxWidth is the running total; on the last column, a leftover makes that column take
            // screen width minus the earlier columns. Example: screen 1080 with widths 264, 300
            // and 200 gives a sum of 764, so the last column becomes 1080 - 564 = 516.
            maxWidth += ((Integer) columnWidths.get(i));
            // 所有列的宽度不足屏幕宽度时，最后一列补满剩余宽度
            if (i == columnCount - 1 && screenWidth > maxWidth) {
                lastColumnWidth = screenWidth - (maxWidth - (Integer) columnWidths.get(columnCount - 1));
                Log.e("width", "没有满屏幕====maxwidth===" + maxWidth + "======" +
                        columnWidths.get(columnCount - 1) + "===========lastEidth===" + lastColumnWidth);
                columnWidths.set(columnCount - 1, lastColumnWidth);
            }
        }
    }

    private void initRowHeights() {
        // Adds one 28 dp entry per entry of columnWidths, not per columnCount.
        for (int i = 0; i < columnWidths.size(); i++) {
            rowHeights.add(DensityUtils.dpToPx(28));
        }
    }

    public RowHolder createHolder(ViewGroup parent, final int viewType) {
        // The view is inflated without a parent, so the root's XML layout params are not applied.
        View rootView = LayoutInflater.from(context).inflate(R.layout.fb, null);
        RowHolder viewHolder = new RowHolder(rootView);
        return viewHolder;
    }

    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Does not call notify, so the highlight changes only when rows are bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setRows(List rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    public void bindRow(RowHolder holder, int position) {
        holder.cellRow.setScale(scale);
        // Every position at or past rows.size() becomes an empty 36 dp spacer row.
        if (getItemViewType(position) == footerViewType) {
            holder.table.removeAllViews();
            holder.cellRow.removeAllViews();
            TextView textView = new TextView(context);
            textView.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setHeight(DensityUtils.dpToPx(36));
            holder.cellRow.addView(textView);
            holder.table.addView(holder.cellRow);
            return;
        }

        holder.table.removeAllViews();
        // 设置tableView的tag值为当前item的位置，点击某一行时用于取得该行的位置
        holder.table.setTag(position);

        holder.cellRow.removeAllViews();
        Map rowDatas = (Map) rows.get(position);
        BorderTextView dataTextView;
        TableDataField tableDataField;
        String fieldData;

        for (int i = 0; i < columnKeys.size(); i++) {
            dataTextView = holder.cellRow.obtainCell(i);

            // Every column key must be present in the row map, since getFieldData is called on the
            // lookup without a null check.
            tableDataField = (TableDataField) rowDatas.get(columnKeys.get(i));
            fieldData = tableDataField.getFieldData();
            dataTextView.setText(fieldData);
            holder.cellRow.addView(dataTextView);
        }

        // 模式不为1时，高亮显示选中的行
        if (mode != 1) {
            if (position == selectedPosition) {
                holder.table.setBackgroundColor(context.getResources().getColor(R.color.t));
            } else {
                holder.table.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }

        // Detaches cellRow from any parent, so the addView below does not fail on a child that
        // already has a parent.
        ViewGroup parent = (ViewGroup) holder.cellRow.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        holder.table.addView(holder.cellRow);
    }

    @Override
    public int getItemCount() {
        // Adds two footer rows; with no rows set, the count is 0.
        return rows != null ? (rows.size() + 2) : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Requires rows to be non-null; RecyclerView calls this only when getItemCount is above 0.
        return position >= rows.size() ? footerViewType : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
        bindRow((RowHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,final int viewType) {
        return createHolder(parent,viewType);
    }

    public class RowHolder extends RecyclerView.ViewHolder {
        public TableLayout table;
        public ScalableTableRow cellRow;

        public RowHolder(View itemView) {
            super(itemView);
            table = (TableLayout) itemView.findViewById(R.id.x2);
            // Each holder owns its own row but shares the widths and heights lists, and it
            // captures scale at creation.
            cellRow = new ScalableTableRow(context, columnWidths, scale, rowHeights);
            table.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // 把该行的位置传送过去，在接收处用于取得该行数据
                    Object tag = table.getTag();
                    if (tag == null) {
                        return;
                    }
                    // Updates the selection without notifying, so the highlight moves only when
                    // rows are rebound.
                    selectedPosition = (Integer) tag;
                    bundle.putInt("sql_item_click",selectedPosition);
                    // In modes other than 2 and 3, a click only stores the selection.
                    if (mode == 2) {
                        EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.sqlTabDataItemClick, bundle));
                    } else if (mode == 3) {
                        EventBus.getDefault().post(new UiCommandEvent(UiCommandEvent.UiAction.sqlTabDataFilterItemClick, bundle));
                    }
                }
            });
       }
    }
}
