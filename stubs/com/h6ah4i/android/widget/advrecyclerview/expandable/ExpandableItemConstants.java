package com.h6ah4i.android.widget.advrecyclerview.expandable;

/** Part of the Advanced RecyclerView stand-in: the expand-state flags a view holder is given. */
public interface ExpandableItemConstants {
    int STATE_FLAG_IS_GROUP = 1;
    int STATE_FLAG_IS_CHILD = 1 << 1;
    int STATE_FLAG_IS_EXPANDED = 1 << 2;
    int STATE_FLAG_IS_LAST_CHILD = 1 << 3;
    int STATE_FLAG_IS_UPDATED = 1 << 31;
}
