package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import org.holoeverywhere.widget.ListView;

/**
 * Stand-in for Android-PullToRefresh's PullToRefreshListView: a pullable HoloEverywhere ListView (id android.R.id.list)
 * whose first row is the library's header row (not selectable), so the list's positions are one ahead of the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView view = new ListView(context);
        view.setId(android.R.id.list);
        view.addHeaderView(new FrameLayout(context), null, false);
        return view;
    }
}
