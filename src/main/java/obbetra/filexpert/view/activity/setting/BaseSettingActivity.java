/*
 * Provides the shared screen for settings pages: a themed layout with a toolbar, a list of
 * expandable groups of SettingItem rows, and an ad area that starts hidden. onCreate runs its
 * steps in a fixed order: toolbar, then the subclass fills mDataList in initData, then the list is
 * built from that data, then the remaining views are looked up. Row clicks reach onItemClick,
 * which maps the flat list position to a group and child and hands child clicks to the subclass.
 * After a subclass changes mDataList or an item, it calls one of the refresh helpers so the
 * adapter receives the list again and the matching rows redraw.
 */
package obbetra.filexpert.view.activity.setting;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.util2.PermissionUtils;
import obbetra.filexpert.view.activity.setting.adapter.BaseSettingAdapter;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

/**
 * 应用设置基类
 */
public abstract class BaseSettingActivity extends SwipeBackActivity
        implements View.OnClickListener, BaseSettingAdapter.OnItemClickListener {

    public AdView mAdView;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.Adapter mWrappedAdapter;
    protected RecyclerViewExpandableItemManager mExpandableItemManager;
    protected BaseSettingAdapter mAdapter;
    /**
     * Holds one inner list per group. initData fills it, and every refresh helper passes it to the
     * adapter again, so subclasses change this list before they call a refresh method.
     */
    protected List<List<SettingItem>> mDataList;
    protected Toolbar mToolbar;

    /**
     * Set once in initToolbar from whether the first phone-state permission is granted. Nothing in
     * this class updates it later.
     */
    public boolean hasPhoneStatePermission;
    public RelativeLayout mAdLayout;
    public Button mAdBgBtn;
    protected RelativeLayout mRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applySkinTheme(this);
        setContentView(R.layout.dx);

        initToolbar();
        // initData has to fill mDataList before initRecyclerView runs, because that method hands
        // the list straight to the adapter.
        initData();
        initRecyclerView();

        // Runs last, so a subclass that uses mRoot in its own onCreate has to call super.onCreate
        // first.
        initOtherView();
    }

    protected void initOtherView() {
        mRoot = (RelativeLayout) findViewById(R.id.ey);
        mAdView = (AdView) findViewById(R.id.nq);
        mAdLayout = (RelativeLayout) findViewById(R.id.s5);
        mAdBgBtn = (Button) findViewById(R.id.np);
        // The ad area starts hidden, and hideAdMob hides it again.
        mAdLayout.setVisibility(View.GONE);
    }

    protected void hideAdMob() {
        mAdLayout.setVisibility(View.GONE);
    }

    protected abstract String getToolbarTitle();

    protected abstract void initData();

    protected BaseSettingAdapter getAdapter() {
        return new BaseSettingAdapter(this);
    }

    protected void initRecyclerView() {
        // The manager starts with no saved expansion state, so expandAll below opens every group.
        mExpandableItemManager = new RecyclerViewExpandableItemManager(null);
        mAdapter = getAdapter();
        mAdapter.setGroups(mDataList);
        // The RecyclerView gets the wrapped adapter rather than mAdapter, so flat positions are
        // mapped to groups and children by the manager.
        mWrappedAdapter = mExpandableItemManager.createWrappedAdapter(mAdapter);
        mExpandableItemManager.expandAll();

        mRecyclerView = (RecyclerView) findViewById(R.id.en);

        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mAdapter.setItemClickListener(this);

        mExpandableItemManager.attachRecyclerView(mRecyclerView);
    }

    protected void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.ek);
        mToolbar.setTitleTextAppearance(this, R.style.co);
        mToolbar.setNavigationOnClickListener(this);
        mToolbar.setNavigationIcon(R.drawable.h2);
        mToolbar.setTitle(getToolbarTitle());
        mToolbar.setTitleTextColor(getResources().getColor(R.color.fg));
        hasPhoneStatePermission = PermissionUtils.isPermissionGranted(this, PermissionUtils.PHONE_STATE_PERMISSIONS[0]);
    }

    @Override
    public void onItemClick(int position) {
        // A position of -1 points to no row, so the click is dropped before any lookup.
        if (position == -1) {
            return;
        }
        // Example: if group 0 has 5 children, flat position 0 is its header and gives child
        // NO_POSITION, while flat position 3 maps to group 0, child 2.
        long packedPosition = mExpandableItemManager.getExpandablePosition(position);
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(packedPosition);
        int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(packedPosition);

        // only child items trigger an action
        if (childPosition != RecyclerView.NO_POSITION) {
            onChildItemClicked(groupPosition, childPosition);
        }
    }

    protected abstract void onChildItemClicked(int groupPosition, int childPosition);

    @Override
    public void onClick(View v) {
        // This activity is the toolbar navigation listener, so tapping the navigation icon closes
        // the screen.
        finish();
    }

    /**
     * Stores the new state on the item before notifying, so the redrawn row shows it.
     */
    protected void refreshCheckBox(int groupPosition, int childPosition,
                                   SettingItem settingItem, boolean checked) {
        settingItem.setChecked(checked);
        mAdapter.setGroups(mDataList);
        mExpandableItemManager.notifyChildItemChanged(groupPosition, childPosition);
    }

    protected void refreshChild(int groupPosition, int childPosition) {
        mAdapter.setGroups(mDataList);
        mExpandableItemManager.notifyChildItemChanged(groupPosition, childPosition);
    }

    protected void refreshGroup(int groupPosition) {
        mAdapter.setGroups(mDataList);
        mExpandableItemManager.notifyGroupItemChanged(groupPosition);
    }

    /**
     * Redraws every row, for changes that cannot be tied to a single group or child.
     */
    protected void refreshView() {
        mAdapter.setGroups(mDataList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Assumes size children were just inserted at the start of group groupPos in mDataList. The
     * group row is refreshed as well.
     */
    protected void addItems(int groupPos, int size) {
        mAdapter.setGroups(mDataList);
        mExpandableItemManager.notifyChildItemRangeInserted(groupPos, 0, size);
        mExpandableItemManager.notifyGroupItemChanged(groupPos);
    }

    /**
     * Assumes size children were just removed from the start of group groupPos in mDataList. The
     * group row is refreshed as well.
     */
    protected void removeItems(int groupPos, int size) {
        mAdapter.setGroups(mDataList);
        mExpandableItemManager.notifyChildItemRangeRemoved(groupPos, 0, size);
        mExpandableItemManager.notifyGroupItemChanged(groupPos);
    }
}
