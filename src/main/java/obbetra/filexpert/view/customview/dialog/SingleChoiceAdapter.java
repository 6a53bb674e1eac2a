/*
 * Supplies the rows of a single-choice list, each a text label with a radio button that is checked
 * only at the stored position. setCheckedPosition changes that position but does not refresh the
 * list, so the caller must notify the adapter afterwards.
 */
package obbetra.filexpert.view.customview.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import obbetra.filexpert.R;

public class SingleChoiceAdapter extends BaseAdapter {
  private Context context = null;
  private CharSequence[] items = null;
  private int checkedPosition;

  public SingleChoiceAdapter(Context c, CharSequence[] items, int checkedPosition) {
    super();
    context = c;
    this.items = items;
    this.checkedPosition = checkedPosition;
  }

  public void setCheckedPosition(int position) {
    checkedPosition = position;
  }

  @Override
  public int getCount() {

    return items.length;
  }

  /**
   * Returns the position rather than the label, so callers get an Integer, not the item text.
   */
  @Override
  public Object getItem(int position) {

    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    if (convertView == null) {
      LayoutInflater inflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.bv, null);
    }

    TextView tv = (TextView) convertView.findViewById(R.id.jq);
    tv.setText(items[position]);

    RadioButton rb = (RadioButton) convertView.findViewById(R.id.g_);
    // Both states are set explicitly because a recycled row may still carry its previous check. A
    // position that matches no row leaves every radio button unchecked.
    if (position == checkedPosition) {
      rb.setChecked(true);
    } else {
      rb.setChecked(false);
    }

    return convertView;
  }

}
