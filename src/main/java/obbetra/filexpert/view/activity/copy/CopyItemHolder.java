/*
 * Passes every constructor argument unchanged to CopyViewHolder, adding no behaviour of its own.
 */
package obbetra.filexpert.view.activity.copy;

import android.view.View;

public class CopyItemHolder extends CopyViewHolder {
    public CopyItemHolder(View itemView, boolean isGrid, boolean supportMenu, View.OnClickListener l) {
        super(itemView, isGrid, supportMenu, l);
    }

}
