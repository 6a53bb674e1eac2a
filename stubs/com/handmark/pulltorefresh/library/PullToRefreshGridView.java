package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import org.holoeverywhere.widget.GridView;

/** Stand-in for Android-PullToRefresh's PullToRefreshGridView: a pullable HoloEverywhere GridView (id android.R.id.list). */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView view = new GridView(context);
        view.setId(android.R.id.list);
        return view;
    }
}
