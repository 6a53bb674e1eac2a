package obbetra.filexpert.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import obbetra.filexpert.R;

/**
 * Rows of a MainClassActivity settings list: title, detail line (setting_detail) and, for checkable items, a
 * check box (setting_checkbox). Each row carries its item's id as tag tag_setting_id_second.
 */
public class SettingAdapter extends BaseAdapter {
    private final Context context;
    private List<SettingItem> items;

    public SettingAdapter(Context context, List<SettingItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List<SettingItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SettingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(context, convertView, items.get(position));
    }

    /** Fills convertView, or a new row when it is null, with the item. */
    static View bindRow(Context context, View convertView, SettingItem item) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(new TextView(context));
            TextView detail = new TextView(context);
            detail.setId(R.id.setting_detail);
            texts.addView(detail);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            CheckBox checkBox = new CheckBox(context);
            checkBox.setId(R.id.setting_checkbox);
            // The row takes the click; the box only shows the state
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            row.addView(checkBox);
        }
        TextView title = (TextView) ((LinearLayout) row.getChildAt(0)).getChildAt(0);
        title.setText(item.getTitle());
        TextView detail = (TextView) row.findViewById(R.id.setting_detail);
        detail.setText(item.getDetail());
        detail.setVisibility(item.getDetail() == null ? View.GONE : View.VISIBLE);
        CheckBox checkBox = (CheckBox) row.findViewById(R.id.setting_checkbox);
        checkBox.setVisibility(item.isCheckable() ? View.VISIBLE : View.GONE);
        checkBox.setChecked(item.isChecked());
        row.setEnabled(item.isEnabled());
        row.setTag(R.id.tag_setting_id_second, item.getId());
        return row;
    }
}
