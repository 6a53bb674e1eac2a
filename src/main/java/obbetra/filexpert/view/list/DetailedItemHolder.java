/*
 * Binds a detailed list row. It shares the name, thumbnail, circle and badge lookups with the
 * compact holder but returns null for the icon view. Its constructor also finds six detail views
 * once, after FileItemHolder has run, and exposes them through plain getters. ThumbnailLoader's
 * icon task reads the thumb view from here and does nothing for the row when it is null.
 */
package obbetra.filexpert.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.view.customview.circleview.CircleLayout;

/**
 * ListView ItemHolder for display detail item
 */
public class DetailedItemHolder extends FileItemHolder {

    private ImageView thumbView;
    private TextView typeView;
    private TextView sizeView;
    private TextView nameView;
    private TextView timeView;
    private TextView permView;

    private View rowView;

    /**
     * The lookups run after super(...), so these fields are set only once the base constructor has
     * returned. findViewById yields null for an id that is missing from the layout, and the
     * getters then return that null as is.
     */
    public DetailedItemHolder(RelativeLayout layout, View.OnClickListener listener, View.OnLongClickListener longListener) {
        super(layout, listener, longListener);

        nameView = (TextView) layout.findViewById(R.id.p2);
        sizeView = (TextView) layout.findViewById(R.id.p3);
        timeView = (TextView) layout.findViewById( R.id.p5);
        permView = (TextView) layout.findViewById(R.id.p6);
        typeView = (TextView) layout.findViewById(R.id.p4);
        thumbView = (ImageView) layout.findViewById(R.id.p7);
        rowView = layout.findViewById(R.id.ev);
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
        // This layout supplies no separate icon view, so any code that uses this holder's icon
        // view must allow for null.
        return null;
    }

    @Override
    protected CircleLayout findCircleLayout(RelativeLayout layout) {
        return (CircleLayout) layout.findViewById(R.id.fb);
    }

    @Override
    protected ImageView findBadge(RelativeLayout layout) {
        return (ImageView) layout.findViewById(R.id.nt);
    }

    public TextView getNameView() {
        return nameView;
    }

    public TextView getSizeView() {
        return sizeView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public TextView getPermView() {
        return permView;
    }

    public TextView getTypeView() {
        return typeView;
    }

    public ImageView getThumbView() {
        return thumbView;
    }
}
