/*
 * Binds the views of a compact list row for FileItemHolder. Each overridden lookup returns the
 * view found under a fixed id in the row layout, cast to the type its hook declares. The holder
 * adds no fields of its own.
 */
package obbetra.filexpert.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.view.customview.circleview.CircleLayout;

/**
 * ListView ItemHolder for a compact item
 */
public class CompactItemHolder extends FileItemHolder {

    /**
     * Passes the row layout and both listeners straight to FileItemHolder, where all of the
     * holder's state lives.
     */
    public CompactItemHolder(RelativeLayout layout, View.OnClickListener listener, View.OnLongClickListener longListener) {
        super(layout, listener, longListener);
    }

    @Override
    protected TextView findNameText(RelativeLayout layout) {
        return (TextView) layout.findViewById(R.id.gs);
    }

    @Override
    protected ImageView findThumbnail(RelativeLayout layout) {
        return (ImageView) layout.findViewById(R.id.et);
    }

    @Override
    protected ImageView findIconView(RelativeLayout layout) {
        return (ImageView) layout.findViewById(R.id.ns);
    }

    @Override
    protected CircleLayout findCircleLayout(RelativeLayout layout) {
        return (CircleLayout) layout.findViewById(R.id.fb);
    }

    @Override
    protected ImageView findBadge(RelativeLayout layout) {
        return (ImageView) layout.findViewById(R.id.nt);
    }
}
