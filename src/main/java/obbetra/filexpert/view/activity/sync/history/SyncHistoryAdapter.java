/*
 * Binds day-grouped sync history into an expandable list: each group row shows a date string from
 * the first list and each child row shows one SyncHistory from the matching inner list of the
 * second. Both lists are kept by reference, so changes the owner makes are seen at the next bind.
 * Touches never toggle groups. Records of type 2 hide the file line and use a different icon.
 */
package obbetra.filexpert.view.activity.sync.history;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.List;
import java.util.regex.Matcher;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.orm.dao.SyncHistory;

public class SyncHistoryAdapter extends AbstractExpandableItemAdapter<SyncHistoryAdapter.GroupViewHolder, SyncHistoryAdapter.ChildViewHolder> {

    /**
     * Index i of mSyncDays labels group i, and index i of mSyncHistory is that group's
     * List<SyncHistory>; both lists must have the same length.
     */
    private List mSyncDays;
    private List mSyncHistory;
    private Context mContext;

    public SyncHistoryAdapter(Context context, List mSyncDays, List mSyncHistory) {

        this.mContext = context;
        this.mSyncDays = mSyncDays;
        this.mSyncHistory = mSyncHistory;

    }

    /**
     * Returns a string resource id: types 0 and 1 each have their own text, and any other type
     * falls to one shared text.
     */
    private int getSyncType(SyncHistory history) {

        int typeString;

        switch (history.getType()) {
            case 0:
                typeString = R.string.wl;
                break;

            case 1:
                typeString = R.string.w7;
                break;

            default:
                typeString = R.string.vp;
                break;

        }
        return typeString;
    }

    @Override
    public int getChildCount(int groupPosition) {
        return ((List<SyncHistory>) mSyncHistory.get(groupPosition)).size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group 3, child 7 gives id 307; ids stay distinct only while every group has fewer than
        // 100 children.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public int getGroupCount() {
        return mSyncDays.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * True only when at least one day group exists; a null list also counts as no data.
     */
    public boolean hasData() {
        return mSyncDays != null && mSyncDays.size() > 0;
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childVH, int groupPosition, int childPosition,
                                      int viewType) {
        SyncHistory history = (SyncHistory) ((List) mSyncHistory.get(groupPosition)).get(childPosition);
        String text = DateUtils.formatTime(history.getTime(), "HH:mm:ss");
        childVH.mTime.setText(text);
        childVH.mSyncType.setText(getSyncType(history));

        // The file name and size line is shown for every type except 2 and is hidden otherwise, so
        // a recycled row never keeps a stale line.
        if (history.getType() != 2) {
            text = StorageUtils.formatSize(history.getFileSize());
            String fileName = history.getFileName().toString();
            childVH.mFileInfo.setVisibility(View.VISIBLE);
            // The first "&" in the template becomes the file name, quoted so that "$" or "\" in
            // the name stay literal; every remaining "&" becomes the size. With a template "&
            // (&)", the name a.txt and a size of 1.2 KB this gives "a.txt (1.2 KB)".
            childVH.mFileInfo.setText(mContext.getString(R.string.a0o).replaceFirst("&", Matcher.quoteReplacement(fileName)).replace("&", text));
        } else {
            childVH.mFileInfo.setVisibility(View.GONE);
        }

        int icon = history.getType() == 2 ? R.drawable.p9 : R.drawable.p_;
        childVH.mIcon.setImageResource(icon);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder groupVH, int groupPosition, int viewType) {
        String date = (String) mSyncDays.get(groupPosition);
        groupVH.mDate.setText(date);
    }

    /**
     * Returning false keeps groups in whatever state the item manager set, which here is all
     * expanded.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x,
                                                   int y, boolean expand) {
        return false;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ChildViewHolder(layoutInflater.inflate(R.layout.fy, parent, false));
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new GroupViewHolder(layoutInflater.inflate(R.layout.fz, parent, false));

    }

    /**
     * Holds the time, type text, file line and icon views of one history record row.
     */
    class ChildViewHolder extends AbstractExpandableItemViewHolder {

        private TextView mSyncType, mTime, mFileInfo;
        private ImageView mIcon;

        public ChildViewHolder(View itemView) {
            super(itemView);

            mTime = (TextView) itemView.findViewById(R.id.yj);
            mIcon = (ImageView) itemView.findViewById(R.id.yk);
            mSyncType = (TextView) itemView.findViewById(R.id.yc);
            mFileInfo = (TextView) itemView.findViewById(R.id.ym);

        }
    }

    /**
     * Holds the date text of one day header row.
     */
    class GroupViewHolder extends AbstractExpandableItemViewHolder {

        private TextView mDate;

        public GroupViewHolder(View itemView) {
            super(itemView);

            mDate = (TextView) itemView.findViewById(R.id.yn);
        }
    }
}
