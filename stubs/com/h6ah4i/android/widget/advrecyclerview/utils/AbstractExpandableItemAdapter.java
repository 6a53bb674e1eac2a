package com.h6ah4i.android.widget.advrecyclerview.utils;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemAdapter;

/**
 * Stand-in for Advanced RecyclerView's AbstractExpandableItemAdapter: the base of an expandable
 * adapter. It is shown through the adapter that RecyclerViewExpandableItemManager wraps it in;
 * its own notify calls reach that wrapper.
 */
public abstract class AbstractExpandableItemAdapter<GVH extends RecyclerView.ViewHolder, CVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ExpandableItemAdapter<GVH, CVH> {

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new IllegalStateException("shown through RecyclerViewExpandableItemManager.createWrappedAdapter");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new IllegalStateException("shown through RecyclerViewExpandableItemManager.createWrappedAdapter");
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
