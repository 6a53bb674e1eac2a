/*
 * Keeps a growing list of BorderTextView cells for one table row. The cells are created lazily,
 * sized from shared width and height lists, and reused by index. setScale widens every existing
 * cell and writes the new widths back into the width list.
 */
package obbetra.filexpert.sqloperation.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DensityUtils;

public class ScalableTableRow extends TableRow {

  /**
   * The cell at list position i pairs with cellWidths entry i.
   */
  private List<TextView> cells  = new ArrayList<>();
  private float scale      = 0f;

  private Context context;

  private List<Integer> cellWidths;
  private List<Integer> cellHeights;

  /**
   * Stores the caller's list references as they are, so setScale's width updates appear in the
   * caller's cellWidths.
   */
  public ScalableTableRow(Context context, List<Integer> cellWidth, float scale,
      List<Integer> cellHeights) {
    super(context);
    this.context = context;
    this.scale = scale;
    this.cellWidths = cellWidth;
    this.cellHeights = cellHeights;
  }

  /**
   * A new cell is appended, so it lands at list position index only when index equals
   * cells.size(). Requesting indexes in order from 0 keeps the positions and widths aligned. The
   * cell is detached from any previous parent, since addView rejects a child that already has one.
   */
  public BorderTextView obtainCell(int index) {
    BorderTextView view;
    if (index < cells.size()) {
      view = (BorderTextView) cells.get(index);
    } else {
      view = (BorderTextView) LayoutInflater.from(context).inflate(R.layout.fe, null);
      view.setTextSize(14);
      view.setWidth(cellWidths.get(index));
      view.setHeight(cellHeights.get(index));
      view.setSingleLine(true);
      view.setEllipsize(TextUtils.TruncateAt.END);
      view.setPadding(DensityUtils.dpToPx(12),10,DensityUtils.dpToPx(12),10);
      cells.add(view);
    }
    ViewGroup p = (ViewGroup) view.getParent();
    if (p != null) p.removeView(view);
    return view;
  }

  @Override
  public void addView(View child) {
    super.addView(child);
  }

  /**
   * Equal scales are ignored. The factor applies to the current laid-out width. For example, 100
   * with scale 0.2 becomes 120. A later scale of 0.5 multiplies that 120 to give 180, not 150.
   * Cells that have not been laid out report width 0 and stay 0.
   */
  public void setScale(float s) {
    if (scale != s){
      scale = s;
      for (int i = 0; i < cells.size(); i++) {
        TextView view = cells.get(i);
        int width = view.getWidth();
        view.setWidth((int)(width * (1 + scale)));
        cellWidths.set(i, (int)(width * (1 + scale)));
      }
    }
  }


}
