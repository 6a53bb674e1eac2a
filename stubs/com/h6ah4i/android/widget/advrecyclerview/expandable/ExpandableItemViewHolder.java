package com.h6ah4i.android.widget.advrecyclerview.expandable;

/** Part of the Advanced RecyclerView stand-in: a view holder told its {@link ExpandableItemConstants} flags. */
public interface ExpandableItemViewHolder {
    void setExpandStateFlags(int flags);

    int getExpandStateFlags();
}
