package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for HoloEverywhere 1.6's ExpandableListView: the platform ExpandableListView, which
 * also takes this library's click listeners (which get this type).
 */
public class ExpandableListView extends android.widget.ExpandableListView {

    public interface OnChildClickListener {
        boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id);
    }

    public interface OnGroupClickListener {
        boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id);
    }

    public ExpandableListView(Context context) {
        super(context);
    }

    public ExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnChildClickListener(final OnChildClickListener listener) {
        super.setOnChildClickListener(listener == null ? null : new android.widget.ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(android.widget.ExpandableListView parent, View v, int group, int child, long id) {
                return listener.onChildClick(ExpandableListView.this, v, group, child, id);
            }
        });
    }

    public void setOnGroupClickListener(final OnGroupClickListener listener) {
        super.setOnGroupClickListener(listener == null ? null : new android.widget.ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int group, long id) {
                return listener.onGroupClick(ExpandableListView.this, v, group, id);
            }
        });
    }
}
