/*
 * Holder for rows past the end of the listing, inflated for view type -1. Each find override
 * returns null, so the base name text, thumbnail, icon, circle and badge all stay null.
 */
package obbetra.filexpert.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.view.customview.circleview.CircleLayout;

public class PlaceholderItemHolder extends FileItemHolder {
    private TextView label;

    /**
     * The adapter passes null listeners here, and label is looked up only after the base
     * constructor returns.
     */
    public PlaceholderItemHolder(RelativeLayout rootLayout, View.OnClickListener l, View.OnLongClickListener lc) {
        super(rootLayout, l, lc);
        this.label = (TextView) rootLayout.findViewById(R.id.p8);
    }

    public TextView getLabel() {
        return this.label;
    }

    @Override
    protected TextView findNameText(RelativeLayout rootLayout) {
        return null;
    }

    @Override
    protected ImageView findThumbnail(RelativeLayout rootLayout) {
        return null;
    }

    @Override
    protected ImageView findIconView(RelativeLayout rootLayout) {
        return null;
    }

    @Override
    protected CircleLayout findCircleLayout(RelativeLayout rootLayout) {
        return null;
    }

    @Override
    protected ImageView findBadge(RelativeLayout rootLayout) {
        return null;
    }
}
