package obbetra.filexpert.sqloperation.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TableLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiCommandEvent;
import obbetra.filexpert.sqloperation.SqlDatabaseManager;
import obbetra.filexpert.sqloperation.SqlHelper;
import obbetra.filexpert.sqloperation.SqlStrings;
import obbetra.filexpert.sqloperation.adapter.EditableItemAdapter;
import obbetra.filexpert.sqloperation.adapter.SortOrderAdapter;
import obbetra.filexpert.sqloperation.adapter.SqlTableAdapter;
import obbetra.filexpert.sqloperation.model.ColumnField;
import obbetra.filexpert.sqloperation.model.TableDataField;
import obbetra.filexpert.sqloperation.widget.BorderTextView;
import obbetra.filexpert.sqloperation.widget.ScalableTableRow;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.dialog.CustomDialog;

/**
 * The rows of a query as a table. Mode 1 shows the result of the SELECT in the intent; mode 2
 * shows the table it names, whose rows open an editor. The button sorts by a column.
 */
public class SqlTabDatasActivity extends BaseToolbarActivity {
    private int mode;
    private String sql;
    private String orderBy = "";
    private List columnNames = new ArrayList();
    private List rows = new ArrayList();
    private List rowIds = new ArrayList();
    private SqlTableAdapter adapter;
    private PopupWindow sortPopup;

    public static Intent createIntent(Context context, int mode, String sql) {
        Intent intent = new Intent(context, SqlTabDatasActivity.class);
        intent.putExtra("sql_mode", mode);
        intent.putExtra("sql_text", sql);
        return intent;
    }

    public PopupWindow getSortPopup() {
        return sortPopup;
    }

    @Override
    String getTitleText() {
        return sql;
    }

    @Override
    int getMenuResId() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sql_table_data;
    }

    @Override
    protected void handleIntent(Intent intent) {
        mode = intent.getIntExtra("sql_mode", 1);
        // A typed statement may end in ';', which cannot stand inside the sub-query.
        sql = intent.getStringExtra("sql_text").replaceAll(";\\s*$", "");
    }

    @Override
    void initContent() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        loadRows();
        showFab();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private String buildQuery() {
        String query = mode == 2 ? "SELECT rowid, * FROM " + SqlStrings.bracketIdentifier(sql) : "SELECT * FROM (" + sql + ")";
        return query + orderBy;
    }

    private void loadRows() {
        columnNames.clear();
        rows.clear();
        rowIds.clear();
        Cursor cursor = null;
        try {
            cursor = SqlDatabaseManager.getInstance().query(buildQuery(), null);
            // In mode 2 the first column is the rowid that an edit updates by.
            int first = mode == 2 ? 1 : 0;
            for (int i = first; i < cursor.getColumnCount(); i++) {
                columnNames.add(cursor.getColumnName(i));
            }
            while (cursor.moveToNext()) {
                Map row = new HashMap();
                for (int i = first; i < cursor.getColumnCount(); i++) {
                    TableDataField field = new TableDataField();
                    field.setFieldName(cursor.getColumnName(i));
                    field.setFieldData(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB ? SqlStrings.toHex(cursor.getBlob(i)) : cursor.getString(i));
                    row.put(cursor.getColumnName(i), field);
                }
                rows.add(row);
                if (mode == 2) {
                    rowIds.add(cursor.getLong(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            toolbar.setSubtitle(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        showRows();
    }

    private void showRows() {
        // Each column is as wide as its widest text; the adapter adds the padding.
        List widths = new ArrayList();
        for (int i = 0; i < columnNames.size(); i++) {
            String name = (String) columnNames.get(i);
            int width = measure(name);
            for (int r = 0; r < rows.size(); r++) {
                width = Math.max(width, measure(((TableDataField) ((Map) rows.get(r)).get(name)).getFieldData()));
            }
            widths.add(width);
        }
        adapter = new SqlTableAdapter(widths, columnNames, this, mode, false);
        adapter.setRows(rows);
        List heights = new ArrayList();
        for (int i = 0; i < widths.size(); i++) {
            heights.add(DensityUtils.dpToPx(28));
        }
        ScalableTableRow header = new ScalableTableRow(this, widths, 0f, heights);
        for (int i = 0; i < columnNames.size(); i++) {
            BorderTextView cell = header.obtainCell(i);
            cell.setText((String) columnNames.get(i));
            header.addView(cell);
        }
        TableLayout headerTable = (TableLayout) findViewById(R.id.sql_header);
        headerTable.removeAllViews();
        headerTable.addView(header);
        RecyclerView list = (RecyclerView) findViewById(R.id.sql_rows);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    private int measure(String text) {
        android.graphics.Point size = SqlHelper.measureText(this, text, 14, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return size == null ? 0 : size.x;
    }

    @Override
    protected void onFabClick() {
        List fields = new ArrayList();
        for (int i = 0; i < columnNames.size(); i++) {
            ColumnField field = new ColumnField();
            field.setFieldName((String) columnNames.get(i));
            fields.add(field);
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SortOrderAdapter(this, fields));
        sortPopup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sortPopup.showAsDropDown(toolbar);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UiCommandEvent event) {
        Bundle extras = event.getExtras();
        switch (event.getAction()) {
            case sqlSortData:
                orderBy = " ORDER BY " + SqlStrings.bracketIdentifier(extras.getString("sql_sort"))
                        + (extras.getBoolean("sql_sort_desc_asc") ? " DESC" : " ASC");
                loadRows();
                break;
            case sqlTabDataItemClick:
                editRow(extras.getInt("sql_item_click"));
                break;
            default:
                break;
        }
    }

    /**
     * Opens the fields of a table row for editing; saving writes the changed values back by rowid.
     */
    private void editRow(final int position) {
        if (mode != 2 || position >= rows.size()) {
            return;
        }
        final Map row = (Map) rows.get(position);
        final List fields = new ArrayList();
        for (int i = 0; i < columnNames.size(); i++) {
            ColumnField field = new ColumnField();
            field.setFieldName((String) columnNames.get(i));
            fields.add(field);
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new EditableItemAdapter(this, fields, true, row, new ArrayList()));
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCustomView(list);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveRow(fields, row, (Long) rowIds.get(position));
            }
        });
        DialogManager.showDialog(builder.create());
    }

    private void saveRow(List fields, Map row, long rowId) {
        String assignments = "";
        List values = new ArrayList();
        for (int i = 0; i < fields.size(); i++) {
            ColumnField field = (ColumnField) fields.get(i);
            if (field.getColumnValue() != null) {
                assignments += (assignments.isEmpty() ? "" : ", ") + SqlStrings.bracketIdentifier(field.getFieldName()) + " = ?";
                values.add(field.getColumnValue());
            }
        }
        if (!values.isEmpty()) {
            values.add(rowId);
            SqlDatabaseManager.getInstance().update("UPDATE " + SqlStrings.bracketIdentifier(sql) + " SET " + assignments + " WHERE rowid = ?", values.toArray());
            loadRows();
        }
    }
}
