package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Stand-in for Advanced RecyclerView's RecyclerViewExpandableItemManager: shows an
 * {@link ExpandableItemAdapter} in a RecyclerView as groups with expandable children. A tap on a
 * group row expands or collapses it when the adapter's onCheckCanExpandOrCollapseGroup agrees.
 * Positions of groups and children are packed into a long: group in the low 32 bits, child (or
 * {@link #NO_CHILD} for the group row) in the high 32 bits.
 */
public class RecyclerViewExpandableItemManager {
    public static final long NO_EXPANDABLE_POSITION = -1L;
    public static final int NO_CHILD = -1;

    private ExpandableRecyclerViewWrapperAdapter mWrapper;
    private RecyclerView mRecyclerView;

    /** savedState: the expansion state to restore; not kept here, so groups start collapsed. */
    public RecyclerViewExpandableItemManager(Parcelable savedState) {
    }

    public static long getPackedPositionForGroup(int groupPosition) {
        return (((long) NO_CHILD) << 32) | (groupPosition & 0xffffffffL);
    }

    public static long getPackedPositionForChild(int groupPosition, int childPosition) {
        return (((long) childPosition) << 32) | (groupPosition & 0xffffffffL);
    }

    public static int getPackedPositionGroup(long packedPosition) {
        return (int) (packedPosition & 0xffffffffL);
    }

    public static int getPackedPositionChild(long packedPosition) {
        return (int) (packedPosition >> 32);
    }

    @SuppressWarnings("rawtypes")
    public RecyclerView.Adapter createWrappedAdapter(RecyclerView.Adapter adapter) {
        if (mWrapper != null) {
            throw new IllegalStateException("already wrapped an adapter");
        }
        mWrapper = new ExpandableRecyclerViewWrapperAdapter((ExpandableItemAdapter) adapter);
        return mWrapper;
    }

    /** Watches taps on the recycler view's group rows. */
    public void attachRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        final int touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private float mDownX;
            private float mDownY;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = e.getX();
                        mDownY = e.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(e.getX() - mDownX) <= touchSlop && Math.abs(e.getY() - mDownY) <= touchSlop) {
                            onTap(rv, e);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void onTap(RecyclerView rv, MotionEvent e) {
        View view = rv.findChildViewUnder(e.getX(), e.getY());
        if (view == null || mWrapper == null) {
            return;
        }
        RecyclerView.ViewHolder holder = rv.getChildViewHolder(view);
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            mWrapper.onTapItem(holder, position, (int) (e.getX() - view.getLeft()), (int) (e.getY() - view.getTop()));
        }
    }

    public long getExpandablePosition(int flatPosition) {
        return mWrapper == null ? NO_EXPANDABLE_POSITION : mWrapper.getExpandablePosition(flatPosition);
    }

    public int getFlatPosition(long packedPosition) {
        return mWrapper == null ? RecyclerView.NO_POSITION : mWrapper.getFlatPosition(packedPosition);
    }

    public boolean expandGroup(int groupPosition) {
        return mWrapper != null && mWrapper.setExpanded(groupPosition, true);
    }

    public boolean collapseGroup(int groupPosition) {
        return mWrapper != null && mWrapper.setExpanded(groupPosition, false);
    }

    public boolean isGroupExpanded(int groupPosition) {
        return mWrapper != null && mWrapper.isExpanded(groupPosition);
    }

    public void expandAll() {
        if (mWrapper != null) mWrapper.setAllExpanded(true);
    }

    public void collapseAll() {
        if (mWrapper != null) mWrapper.setAllExpanded(false);
    }

    private void changed() {
        if (mWrapper != null) mWrapper.refresh();
    }

    public void notifyGroupItemChanged(int groupPosition) {
        changed();
    }

    public void notifyGroupAndChildrenItemsChanged(int groupPosition) {
        changed();
    }

    public void notifyChildItemChanged(int groupPosition, int childPosition) {
        changed();
    }

    public void notifyChildItemRemoved(int groupPosition, int childPosition) {
        changed();
    }

    public void notifyChildItemRangeInserted(int groupPosition, int childPositionStart, int itemCount) {
        changed();
    }

    public void notifyChildItemRangeRemoved(int groupPosition, int childPositionStart, int itemCount) {
        changed();
    }

    public void notifyGroupItemRangeRemoved(int groupPositionStart, int itemCount) {
        changed();
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
