package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import org.holoeverywhere.widget.ListView;

/** Stand-in for Android-PullToRefresh's PullToRefreshListView: a pullable HoloEverywhere ListView (id android.R.id.list). */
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
        return view;
    }
}
