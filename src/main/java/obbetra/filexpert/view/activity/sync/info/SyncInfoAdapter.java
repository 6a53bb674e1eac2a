/*
 * Shows the details of one sync task as a fixed list of three groups (status, data of this sync,
 * account info) with four rows each. Group titles come from mGroup and row titles from mChildData,
 * keyed by group position. Values are computed at bind time from the current SyncTask and
 * AccountInfo through getSyncInfo, which dispatches on the group and then on the row. setData
 * swaps the task without notifying, so new values appear only after the owner triggers a rebind.
 * The status row is colored by task state, and every other value uses a theme color.
 */
package obbetra.filexpert.view.activity.sync.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.presenter.sync.SyncTask;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class SyncInfoAdapter extends AbstractExpandableItemAdapter<SyncInfoAdapter.GroupViewHolder, SyncInfoAdapter.ChildViewHolder> {

    /**
     * Row indices within a group: START_TIME to SYNC_STATUS for group 0, UPLOAD_FILES to
     * LOCAL_DELETE for group 1 and ACCOUNT to LEFT_SPACE for group 2. The *_POSITION values are
     * group indices, so equal numbers such as END_TIME and CLOUD_DELETE never clash.
     */
    private static final int ACCOUNT = 0;
    private static final int CLOUD_DELETE = 1;
    private static final int DOWNLOAD_FILES = 2;
    private static final int END_TIME = 1;
    private static final int LAST_TIME = 2;
    private static final int LEFT_SPACE = 3;
    private static final int LOCAL_DELETE = 3;
    private static final int START_TIME = 0;
    private static final int SYNC_ACCOUNT_POSITION = 2;
    public static final int SYNC_DATA_POSITION = 1;
    public static final int SYNC_STATUS = 3;
    public static final int SYNC_STATUS_POSITION = 0;
    private static final int TOTAL_SPACE = 1;
    private static final int UPLOAD_FILES = 0;
    private static final int USED_SPACE = 2;

    /**
     * List order fixes the group positions 0 to 2, which must match the keys of mChildData and the
     * cases in getSyncInfo.
     */
    private List mGroup = new ArrayList() {
        {
            add(R.string.wp);
            add(R.string.wo);
            add(R.string.v1);
        }
    };

    /**
     * Keys are boxed Integers 0 to 2 looked up with groupPosition. Row order in each inner list
     * must match the case numbers of getSyncStatus, getSyncData and getSyncAccount, or titles and
     * values would misalign.
     */
    private Map mChildData = new LinkedHashMap() {
        {
            //	同步状态
            put(0, new ArrayList() {
                {
                    add(R.string.w4);
                    add(R.string.w3);
                    add(R.string.vk);
                    add(R.string.wq);
                }
            });
            //本次同步数据
            put(1, new ArrayList(){
                {
                    add(R.string.x2);
                    add(R.string.vh);
                    add(R.string.vl);
                    add(R.string.vi);
                }
            });
            //同步账户信息
            put(2, new ArrayList() {
                {
                    add(R.string.x3);
                    add(R.string.wu);
                    add(R.string.wv);
                    add(R.string.ww);
                }
            });
        }
    };

    /**
     * The task whose values are shown; it can be replaced through setData.
     */
    private SyncTask mData;
    private Context mContext;
    private AccountInfo mAccountInfo;
    private int mSyncFlag;

    public SyncInfoAdapter(Context context, SyncTask data, AccountInfo accountInfo, int syncFlag) {

        mContext = context;
        mData = data;
        mAccountInfo = accountInfo;
        mSyncFlag = syncFlag;

    }

    /**
     * Row 2 is derived as total minus left, so 10 GB total with 4 GB left shows 6 GB. Any row
     * outside 0 to 3 returns null.
     */
    private String getSyncAccount(int syncAccount) {

        String result = null;
        switch (syncAccount) {
            case 0:
                result = mAccountInfo.getAccountName();
                break;
            case 1:
                result = StorageUtils.formatSize(mAccountInfo.getTotalSpace());
                break;
            case 2:
                result = StorageUtils.formatSize(mAccountInfo.getTotalSpace() - mAccountInfo.getLeftSpace());
                break;
            case 3:
                result = StorageUtils.formatSize(mAccountInfo.getLeftSpace());
                break;
        }

        return result;

    }

    /**
     * Each row shows one file count from the task as a plain decimal string.
     */
    private String getSyncData(int syncData) {
        String result = null;
        switch (syncData) {
            case 0:
                result = String.valueOf(mData.getUploadFiles());
                break;
            case 1:
                result = String.valueOf(mData.getCloudDeleteFiles());
                break;
            case 2:
                result = String.valueOf(mData.getDownloadFiles());
                break;
            case 3:
                result = String.valueOf(mData.getLocalDeleteFiles());
                break;
        }

        return result;
    }

    /**
     * Returns null for a group outside 0 to 2, which the bind treats as no value.
     */
    private String getSyncInfo(int groupPosition, int childPosition) {

        String result = null;
        switch (groupPosition) {
            case 0:
                result = getSyncStatus(childPosition);
                break;
            case 1:
                result = getSyncData(childPosition);
                break;
            case 2:
                result = getSyncAccount(childPosition);
                break;
        }

        return result;

    }

    /**
     * While the state is 105, the start time, end time and duration rows show "-" instead of
     * values.
     */
    private String getSyncStatus(int status) {

        String result = null;
        switch (status) {
            case 0:
                result = mData.getState() == 105 ? "-"
                        : DateUtils.formatTime(mData.getStartTime(), "yyyy-MM-dd HH:mm:ss");
                break;
            case 1:
                // The end time is the start plus retryTimes seconds, so a start of 12:00:00 with
                // retryTimes 30 shows 12:00:30; state 102 shows an empty string instead.
                result = mData.getState() == 105 ? "-"
                        : mData.getState() == 102 ? "" : DateUtils.formatTime(
                        mData.getStartTime() + (mData.getRetryTimes() * 1000), "yyyy-MM-dd HH:mm:ss");
                break;
            case 2:
                // The duration row prints retryTimes with an "s" suffix, e.g. 30 becomes "30s".
                result = mData.getState() == 105 ? "-"
                        : String.valueOf(mData.getRetryTimes()).concat("s");
                break;
            case 3:
                result = getSyncStatusValue();
                break;
        }
        return result;
    }

    /**
     * States 100, 101, 102, 103, 105 and 106 each map to a text, and 102 adds the task's status
     * text on a second line. Any other state gives "" rather than null, so the row is cleared.
     */
    private String getSyncStatusValue() {
        String tempResult;
        switch (mData.getState()) {
            case 100:
                tempResult = mContext.getString(R.string.wr);
                break;
            case 101:
                tempResult = mContext.getString(R.string.vp);
                break;
            case 102:
                tempResult = mContext.getString(R.string.ws) + "\n" + mData.getStatusText();
                break;
            case 103:
                tempResult = mContext.getString(R.string.wt);
                break;
            case 105:
                tempResult = mContext.getString(R.string.nq);
                break;
            case 106:
                tempResult = mContext.getString(R.string.zy);
                break;
            default:
                tempResult = "";
                break;
        }
        return tempResult;
    }

    @Override
    public int getChildCount(int groupPosition) {
        return ((List) mChildData.get(groupPosition)).size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * 100 + childPosition;
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder childVH, int groupPosition, int childPosition,
                                      int viewType) {
        // Each entry is a string resource id, which setText resolves.
        int childTitle = (int) ((List) mChildData.get(groupPosition)).get(childPosition);
        childVH.mTitle.setText(childTitle);
        String info = getSyncInfo(groupPosition, childPosition);
        // When no value is found the TextView keeps whatever text it had, which can come from a
        // recycled row.
        if (info != null) {
            childVH.mValues.setText(info);
        }

        if (groupPosition == SYNC_ACCOUNT_POSITION) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childVH.itemView.getLayoutParams();
            // Only the last account row gets a 24 dp bottom margin; the others are set back to 0
            // because holders are recycled between rows.
            layoutParams.bottomMargin = childPosition == LEFT_SPACE ? DensityUtils.dipToPx(24) : 0;
            childVH.itemView.setLayoutParams(layoutParams);
        }

        // The status value is colored dq for states 101 and 103 and a4 for the rest. Every other
        // row is reset to the theme color so a recycled holder never keeps the status color.
        if (groupPosition == SYNC_STATUS_POSITION && childPosition == SYNC_STATUS) {
            switch (mData.getState()) {
                case 101:
                case 103:
                    childVH.mValues.setTextColor(mContext.getResources().getColor(R.color.dq));
                    break;
                default:
                    childVH.mValues.setTextColor(mContext.getResources().getColor(R.color.a4));
                    break;
            }
        } else {
            childVH.mValues.setTextColor(mContext.getResources().getColor(
                    ThemeHelper.resolveColorAttr(mContext, R.attr.a0)));
        }
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder groupVH, int groupPosition, int viewType) {
        int id = (int) mGroup.get(groupPosition);
        groupVH.mTitle.setText(mContext.getString(id));

        // The first group hides its top spacer and divider line, while later groups show both.
        groupVH.mTopView.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
        groupVH.mLine.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(GroupViewHolder holder, int groupPosition, int x,
                                                   int y, boolean expand) {
        // Returning false means touches never expand or collapse a group.
        return false;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new ChildViewHolder(layoutInflater.inflate(R.layout.g1, parent, false));
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new GroupViewHolder(layoutInflater.inflate(R.layout.g2, parent, false));
    }

    /**
     * Only swaps the reference; the owner must notify the adapter before rows show the new task.
     */
    public void setData(SyncTask task) {
        this.mData = task;
    }

    class ChildViewHolder extends AbstractExpandableItemViewHolder {

        public TextView mTitle, mValues;

        public ChildViewHolder(View itemView) {
            super(itemView);

            mTitle = (TextView) itemView.findViewById(R.id.db);
            mValues = (TextView) itemView.findViewById(R.id.yp);
        }

    }

    class GroupViewHolder extends AbstractExpandableItemViewHolder {

        public TextView mTitle;
        public View mTopView, mLine;

        public GroupViewHolder(View itemView) {
            super(itemView);

            mTopView = (View) itemView.findViewById(R.id.yq);
            mLine = (View) itemView.findViewById(R.id.ev);
            mTitle = (TextView) itemView.findViewById(R.id.db);

        }

    }
}
