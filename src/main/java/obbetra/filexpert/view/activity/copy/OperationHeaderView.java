/*
 * Adds nothing to CopyViewHolder; it passes the item view, cut flag, drag flag and click listener
 * straight through.
 */
package obbetra.filexpert.view.activity.copy;

import android.view.View;

public class OperationHeaderView extends CopyViewHolder {
    public OperationHeaderView(View itemView, boolean isCut, boolean dragEnabled, View.OnClickListener clickListener) {
        super(itemView, isCut, dragEnabled, clickListener);
    }
}
