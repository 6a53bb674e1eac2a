package obbetra.filexpert.view.customview.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import obbetra.filexpert.R;

/**
 * Backs a plain list: one text row (id jq) per item. checkedItems is kept for the callers that
 * pass it and marks no row.
 */
public class ItemAdapter extends BaseAdapter {
  private final Context context;
  private final CharSequence[] items;

  public ItemAdapter(Context context, CharSequence[] items, boolean[] checkedItems) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    return items.length;
  }

  @Override
  public Object getItem(int position) {
    return items[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView row = (TextView) convertView;
    if (row == null) {
      row = new TextView(context);
      row.setId(R.id.jq);
      int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
      row.setPadding(pad, pad, pad, pad);
    }
    row.setText(items[position]);
    return row;
  }
}
