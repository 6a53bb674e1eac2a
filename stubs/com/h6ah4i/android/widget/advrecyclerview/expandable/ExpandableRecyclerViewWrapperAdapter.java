package com.h6ah4i.android.widget.advrecyclerview.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the Advanced RecyclerView stand-in: the adapter a RecyclerView shows for an
 * {@link ExpandableItemAdapter}. Rows are each group followed, when it is expanded, by its
 * children; any change the expandable adapter reports rebuilds the rows.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class ExpandableRecyclerViewWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ExpandableItemAdapter mAdapter;
    private final List<Boolean> mExpanded = new ArrayList<>();
    /** For each row: group in the low 32 bits, child (or -1) in the high 32 bits. */
    private long[] mRows = new long[0];
    /** Row view types: even for a group's view type, odd for a child's, indexes into these lists. */
    private final List<Integer> mGroupTypes = new ArrayList<>();
    private final List<Integer> mChildTypes = new ArrayList<>();

    ExpandableRecyclerViewWrapperAdapter(ExpandableItemAdapter adapter) {
        mAdapter = adapter;
        setHasStableIds(false);
        if (adapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter) adapter).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    refresh();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    refresh();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    refresh();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    refresh();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    refresh();
                }
            });
        }
        rebuild();
    }

    void refresh() {
        rebuild();
        notifyDataSetChanged();
    }

    private void rebuild() {
        int groups = mAdapter.getGroupCount();
        while (mExpanded.size() < groups) {
            mExpanded.add(Boolean.FALSE);
        }
        while (mExpanded.size() > groups) {
            mExpanded.remove(mExpanded.size() - 1);
        }
        List<Long> rows = new ArrayList<>();
        for (int g = 0; g < groups; g++) {
            rows.add(RecyclerViewExpandableItemManager.getPackedPositionForGroup(g));
            if (mExpanded.get(g)) {
                int children = mAdapter.getChildCount(g);
                for (int c = 0; c < children; c++) {
                    rows.add(RecyclerViewExpandableItemManager.getPackedPositionForChild(g, c));
                }
            }
        }
        mRows = new long[rows.size()];
        for (int i = 0; i < mRows.length; i++) {
            mRows[i] = rows.get(i);
        }
    }

    boolean isExpanded(int group) {
        return group >= 0 && group < mExpanded.size() && mExpanded.get(group);
    }

    /** Expands or collapses the group; false when it already was so. */
    boolean setExpanded(int group, boolean expanded) {
        if (group < 0 || group >= mAdapter.getGroupCount()) {
            return false;
        }
        rebuild();
        if (mExpanded.get(group) == expanded) {
            return false;
        }
        int groupRow = getFlatPosition(RecyclerViewExpandableItemManager.getPackedPositionForGroup(group));
        int children = mAdapter.getChildCount(group);
        mExpanded.set(group, expanded);
        rebuild();
        notifyItemChanged(groupRow);
        if (expanded) {
            notifyItemRangeInserted(groupRow + 1, children);
        } else {
            notifyItemRangeRemoved(groupRow + 1, children);
        }
        return true;
    }

    void setAllExpanded(boolean expanded) {
        rebuild();
        for (int g = 0; g < mExpanded.size(); g++) {
            mExpanded.set(g, expanded);
        }
        refresh();
    }

    long getExpandablePosition(int flatPosition) {
        if (flatPosition < 0 || flatPosition >= mRows.length) {
            return RecyclerViewExpandableItemManager.NO_EXPANDABLE_POSITION;
        }
        return mRows[flatPosition];
    }

    int getFlatPosition(long packedPosition) {
        for (int i = 0; i < mRows.length; i++) {
            if (mRows[i] == packedPosition) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public int getItemCount() {
        return mRows.length;
    }

    @Override
    public int getItemViewType(int position) {
        long packed = mRows[position];
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        if (child == RecyclerViewExpandableItemManager.NO_CHILD) {
            return 2 * indexOf(mGroupTypes, mAdapter.getGroupItemViewType(group));
        }
        return 2 * indexOf(mChildTypes, mAdapter.getChildItemViewType(group, child)) + 1;
    }

    private static int indexOf(List<Integer> types, int viewType) {
        int i = types.indexOf(viewType);
        if (i < 0) {
            types.add(viewType);
            i = types.size() - 1;
        }
        return i;
    }

    private int adapterViewType(int rowViewType) {
        return (rowViewType % 2 == 0 ? mGroupTypes : mChildTypes).get(rowViewType / 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType % 2 == 0) {
            return mAdapter.onCreateGroupViewHolder(parent, adapterViewType(viewType));
        }
        return mAdapter.onCreateChildViewHolder(parent, adapterViewType(viewType));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        long packed = mRows[position];
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        int viewType = adapterViewType(holder.getItemViewType());
        if (child == RecyclerViewExpandableItemManager.NO_CHILD) {
            int flags = ExpandableItemConstants.STATE_FLAG_IS_GROUP;
            if (isExpanded(group)) {
                flags |= ExpandableItemConstants.STATE_FLAG_IS_EXPANDED;
            }
            setFlags(holder, flags);
            mAdapter.onBindGroupViewHolder(holder, group, viewType);
        } else {
            int flags = ExpandableItemConstants.STATE_FLAG_IS_CHILD;
            if (child == mAdapter.getChildCount(group) - 1) {
                flags |= ExpandableItemConstants.STATE_FLAG_IS_LAST_CHILD;
            }
            setFlags(holder, flags);
            mAdapter.onBindChildViewHolder(holder, group, child, viewType);
        }
    }

    private static void setFlags(RecyclerView.ViewHolder holder, int flags) {
        if (holder instanceof ExpandableItemViewHolder) {
            ExpandableItemViewHolder h = (ExpandableItemViewHolder) holder;
            if (h.getExpandStateFlags() != flags) {
                flags |= ExpandableItemConstants.STATE_FLAG_IS_UPDATED;
            }
            h.setExpandStateFlags(flags);
        }
    }

    /** A tap on a group row at (x, y) of its view: toggles it when the expandable adapter agrees. */
    boolean onTapItem(RecyclerView.ViewHolder holder, int position, int x, int y) {
        long packed = getExpandablePosition(position);
        int group = RecyclerViewExpandableItemManager.getPackedPositionGroup(packed);
        int child = RecyclerViewExpandableItemManager.getPackedPositionChild(packed);
        if (packed == RecyclerViewExpandableItemManager.NO_EXPANDABLE_POSITION
                || child != RecyclerViewExpandableItemManager.NO_CHILD) {
            return false;
        }
        boolean expand = !isExpanded(group);
        if (!mAdapter.onCheckCanExpandOrCollapseGroup(holder, group, x, y, expand)) {
            return false;
        }
        return setExpanded(group, expand);
    }
}
