package obbetra.filexpert.view.customview.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import obbetra.filexpert.R;

/**
 * Backs a check list: one CheckedTextView (id jr) per item, checked where checkedItems says so.
 */
public class MultiChoiceAdapter extends BaseAdapter {
  private final Context context;
  private final CharSequence[] items;
  private final boolean[] checkedItems;

  public MultiChoiceAdapter(Context context, CharSequence[] items, boolean[] checkedItems) {
    this.context = context;
    this.items = items;
    this.checkedItems = checkedItems;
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
    CheckedTextView row = (CheckedTextView) convertView;
    if (row == null) {
      row = new CheckedTextView(context);
      row.setId(R.id.jr);
      row.setCheckMarkDrawable(android.R.drawable.checkbox_off_background);
    }
    row.setText(items[position]);
    row.setChecked(checkedItems != null && position < checkedItems.length && checkedItems[position]);
    return row;
  }
}
