/*
 * Shows a list in a fast-scroll RecyclerView that a loader fills, and lets callers start new loads
 * through several open methods. Each open method builds a Bundle holding ids, fixed sort settings,
 * orientation, a numeric "type" and a path. onCreate reads the fragment arguments, builds both
 * adapters and may start a stack load. onViewCreated then injects the annotated views, registers
 * with EventBus and wires up the two refresh layouts and the recycler. Loads are keyed by dataId +
 * itemId, and ScrollEvents are matched against that same key. useAltAdapter chooses between the
 * loader-fed CopyListAdapter and the ColumnTypeAdapter that showSearchResults installs.
 */
package obbetra.filexpert.sqloperation.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaredrummler.fastscrollrecyclerview.FastScrollRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.ScrollEvent;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.sqloperation.adapter.CopyListAdapter;
import obbetra.filexpert.sqloperation.ColumnTypeAdapter;
import obbetra.filexpert.sqloperation.ItemClickListener;
import obbetra.filexpert.sqloperation.controller.TableItemClickListener;
import obbetra.filexpert.view.customview.FeSwipeRefreshLayout;
import obbetra.filexpert.view.callback.SelectionController;

public class SqlOperationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SelectionController {

  @ViewInject(R.id.en)
  public FastScrollRecyclerView  recyclerView;
  @ViewInject(R.id.m3)
  public FeSwipeRefreshLayout    feSwipeLayout;
  @ViewInject(R.id.m4)
  public SwipeRefreshLayout      swipeLayout;
  @ViewInject(R.id.m5)
  public RelativeLayout          progressLayout;
  @ViewInject(R.id.m8)
  public RelativeLayout          emptyLayout;
  @ViewInject(R.id.m9)
  public ImageView               emptyIcon;
  @ViewInject(R.id.m_)
  public TextView                emptyText;
  @ViewInject(R.id.ma)
  private RelativeLayout         hintLayout;
  /**
   * Sets the column count for the GridLayoutManager, which is used whenever orientation is not 1.
   */
  private int                    gridCount;
  private int                    orientation;
  /**
   * showSearchResults sets this flag, and onCreate and switchAccount clear it. It decides which
   * adapter setupRecycler installs, whether restoreState reloads, and whether getCurrentPath
   * returns "/".
   */
  private boolean                useAltAdapter;
  private CopyListAdapter        adapter;
  private ColumnTypeAdapter      altAdapter;
  /**
   * dataId plus itemId forms the loader id. getSelectedCount returns dataId as it stands.
   */
  private int                    dataId;
  private int                    accountId;
  /**
   * Holds the current time, set in onCreate and again in showSearchResults. A new value changes
   * the loader id, and getLastUpdated returns it.
   */
  private long                   itemId;
  /**
   * Passed to the TableItemClickListener built in onCreate.
   */
  private boolean                importTab;

  /**
   * Registers this fragment as the refresh listener, so a pull calls onRefresh. 400 is the pull
   * distance handed to setDistanceToTriggerSync.
   */
  private void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setDistanceToTriggerSync(400);
    refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
        android.R.color.holo_green_light, android.R.color.holo_orange_light,
        android.R.color.holo_red_light);
  }

  /**
   * Adds the keys that every load request carries. Callers then add "type", "path" and "position".
   * "only_folder" is always false.
   */
  private void putArgs(Bundle args) {
    putIdArgs(args);
    putSortArgs(args);
    args.putInt("orientation", orientation);
    args.putBoolean("only_folder", false);
  }

  /**
   * The first argument applies to feSwipeLayout and the second to swipeLayout. swipeLayout
   * animates in only when it is being made visible.
   */
  private void setLayoutVisibility(int visible, int gone) {
    if (feSwipeLayout != null) feSwipeLayout.setVisibility(visible);
    if (swipeLayout != null) {
      swipeLayout.setVisibility(gone);
      if (gone == View.VISIBLE) DensityUtils.animateIn(swipeLayout, 0, null);
    }
  }

  private void putIdArgs(Bundle args) {
    args.putInt("data_id", dataId);
    args.putInt("account_id", accountId);
    args.putLong("id", itemId);
  }

  private void putSortArgs(Bundle args) {
    args.putInt("sort_type", 1);
    args.putInt("sort_order", 1);
  }

  /**
   * Destroys any loader with the same id before initLoader, because initLoader on an existing id
   * keeps the old loader and ignores the new args. The adapter serves as the loader callbacks. Any
   * exception is printed and swallowed, and the layouts are then left unchanged.
   */
  private void startLoader(Bundle args) {
    try {
      // The cast keeps only the low 32 bits of the long sum, the same way getLoaderId does, so ids
      // posted in ScrollEvents can match.
      int loaderId = (int) (dataId + itemId);
      getLoaderManager().destroyLoader(loaderId);
      getLoaderManager().initLoader(loaderId, args, adapter);
      setLayoutVisibility(View.VISIBLE, View.GONE);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs once from onViewCreated. It wires swipeLayout's refresh listener and colors, then shows
   * the empty state.
   */
  private void initEmptyState() {
    setupRefreshLayout(swipeLayout);
    showEmptyState();
  }

  /**
   * Shows the empty icon and text and hides the progress and hint layouts.
   */
  private void showEmptyState() {
    emptyLayout.setVisibility(View.VISIBLE);
    progressLayout.setVisibility(View.GONE);
    hintLayout.setVisibility(View.GONE);
    emptyIcon.setVisibility(View.VISIBLE);
    emptyText.setText(getString(R.string.g_));
  }

  private void setupFeRefresh() {
    setupRefreshLayout(feSwipeLayout);
  }

  /**
   * Orientation 1 gives a vertical list, and any other value gives a grid of gridCount columns.
   * Nested scrolling on both refresh layouts is on only for the main adapter.
   */
  private void setupRecycler() {
    if (recyclerView != null) {
      if (1 == orientation) recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView
          .getContext()));
      else recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(),
          gridCount));
      if (useAltAdapter) recyclerView.setAdapter(altAdapter);
      else recyclerView.setAdapter(adapter);
      setNestedScrolling(!useAltAdapter);
    }
  }

  /**
   * Starts the spinner on whichever refresh layout is visible, then reloads through restoreState.
   * A ScrollEvent with action 3 stops the spinner again.
   */
  @Override
  public void onRefresh() {
    if (feSwipeLayout.getVisibility() == View.VISIBLE) feSwipeLayout.setRefreshing(true);
    else swipeLayout.setRefreshing(true);
    restoreState(null);
  }

  @Override
  public void selectItem(int position) {
    adapter.notifyItemRemoved(position);
  }

  @Override
  public void selectRange(int position, int itemCount) {
    adapter.notifyItemRangeInserted(position, itemCount);
  }

  /**
   * nodePosition goes under "click_position" and mode goes under "position".
   */
  public void openItem(int nodeType, int nodePosition, int mode) {
    Bundle args = new Bundle();
    putArgs(args);
    args.putInt("type", nodeType);
    args.putInt("click_position", nodePosition);
    args.putInt("position", mode);
    startLoader(args);
  }

  /**
   * Updates dataId before openPath, so both the load arguments and the loader id use the new
   * account. The loader is registered on the main adapter, which is reattached first.
   */
  public void switchAccount(int dataId, int accountId, String path) {
    recyclerView.setAdapter(adapter);
    this.dataId = dataId;
    this.accountId = accountId;
    openPath(-1, path, 0);
    useAltAdapter = false;
  }

  public void openPath(int pathType, String path, int position) {
    Bundle args = new Bundle();
    putArgs(args);
    args.putInt("type", pathType);
    args.putString("path", path);
    args.putInt("position", position);
    startLoader(args);
  }

  /**
   * Reapplies the layout manager and adapter first. In alt-adapter mode it only stops the fe
   * spinner. Otherwise it reloads with type -7 and a null path. savedInstanceState is not read.
   */
  @Override
  public void restoreState(Bundle savedInstanceState) {
    setupRecycler();
    if (useAltAdapter) {
      feSwipeLayout.setRefreshing(false);
    } else {
      openPath(-7, null, 0);
    }
  }

  public void openFolder(String path) {
    Bundle args = new Bundle();
    putArgs(args);
    args.putInt("type", -6);
    args.putString("path", path);
    args.putInt("position", 0);
    startLoader(args);
  }

  /**
   * This is the only load request with a "stack" key, and it puts no "position" key.
   */
  public void openWithStack(String currentPath, String stackDesc) {
    Bundle args = new Bundle();
    putArgs(args);
    args.putInt("type", -2);
    args.putString("path", currentPath);
    args.putString("stack", stackDesc);
    startLoader(args);
  }

  public void setNestedScrolling(boolean scrolling) {
    if (swipeLayout != null) swipeLayout.setNestedScrollingEnabled(scrolling);
    if (feSwipeLayout != null) feSwipeLayout.setNestedScrollingEnabled(scrolling);
  }

  /**
   * Installs the alt adapter without starting a loader. The new itemId changes the loader id, so
   * ScrollEvents for the earlier loader no longer match.
   */
  public void showSearchResults() {
    useAltAdapter = true;
    itemId = DateUtils.currentTimeMillis();
    recyclerView.setAdapter(altAdapter);
    setLayoutVisibility(View.VISIBLE, View.GONE);
  }

  @Override
  public void deselectItem(int position) {
    adapter.notifyItemInserted(position);
  }

  @Override
  public void deselectRange(int position, int itemCount) {
    adapter.notifyItemRangeChanged(position, itemCount);
  }

  public void openVirtualPath(String path) {
    Bundle args = new Bundle();
    putArgs(args);
    args.putInt("type", -14);
    args.putString("path", path);
    args.putInt("position", 0);
    startLoader(args);
  }

  @Override
  public void setSelectAll(boolean selected) {

  }

  /**
   * Uses the same formula as startLoader. For example, dataId 2 and itemId 1000 give 1002.
   */
  public int getLoaderId() {
    return (int) (dataId + itemId);
  }

  @Override
  public List getSelectedItems() {

    return null;
  }

  @Override
  public List getAllItems() {

    return null;
  }

  @Override
  public void clearSelection() {

  }

  @Override
  public void exitSelectionMode() {

  }

  @Override
  public void removeItem(int position) {
    adapter.notifyItemChanged(position);
  }

  @Override
  public void insertItem(int position) {
    // Scrolls to the position instead of notifying the adapter. With an empty adapter the clamp
    // below yields -1, and that value is passed on.
    int itemCount = adapter.getItemCount();
    // Clamps past-the-end positions: with 10 items, 15 becomes 9.
    if (position >= itemCount) position = itemCount - 1;
    recyclerView.smoothScrollToPosition(position);
  }

  @Override
  public long getLastUpdated() {

    return itemId;
  }

  /**
   * Returns true when there is no adapter or when the adapter reports the root directory.
   */
  public boolean isAdapterEmpty() {
    return adapter == null || adapter.isRootDirectory();
  }

  @Override
  public int getSelectedCount() {

    return dataId;
  }

  @Override
  public int getTotalCount() {

    return accountId;
  }

  public boolean isUsingAltAdapter() {
    return useAltAdapter;
  }

  @Override
  public int getFirstVisible() {

    return 0;
  }

  @Override
  public int getLastVisible() {

    return 1;
  }

  @Override
  public int getCurrentPosition() {

    return 1;
  }

  @Override
  public int getScrollOffset() {

    return adapter.getDataCount();
  }

  public String getCurrentPath() {
    // Returns "/" in alt-adapter mode or before the adapter exists, and otherwise returns the
    // adapter's base path.
    return useAltAdapter || adapter == null ? "/" : adapter.getBasePath();
  }

  @Override
  public String getTitle() {

    return adapter.getCurrentPath();
  }

  @Override
  public boolean isSelectionMode() {

    return false;
  }

  /**
   * getArguments() is dereferenced directly, so the fragment must be created with arguments.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    dataId = args.getInt("data_id");
    accountId = args.getInt("account_id");
    gridCount = args.getInt("grid_count");
    orientation = args.getInt("orientation");
    importTab = args.getBoolean("import_tab");
    itemId = DateUtils.currentTimeMillis();
    int type = args.getInt("type");
    String path = args.getString("path");
    Context context = getContext();
    adapter = new CopyListAdapter(context, new TableItemClickListener(this, importTab));
    altAdapter = new ColumnTypeAdapter(context, args.getInt("src_data_id"), args.getBoolean(
        "has_net_account", false), new ItemClickListener(this));
    switch (type) {
      // For type -2, the stack load starts and then "type" in the arguments is rewritten to -3.
      // Fragment arguments survive recreation, so a later onCreate takes the default branch and
      // does not repeat the stack load. With no break, control falls through, so useAltAdapter is
      // cleared in every case.
      case -2:
        openWithStack(path, args.getString("stack"));
        args.putInt("type", -3);
      case -1:
      default:
        useAltAdapter = false;
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ch, container, false);
  }

  /**
   * Unregisters to pair with the registration done in onViewCreated.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  /**
   * Ignores events for any other loader id. Action 3 stops both spinners, 2 starts both, and 1
   * shows swipeLayout while hiding feSwipeLayout. Action 0 restores a scroll position from the
   * extras. The LinearLayoutManager cast also holds in grid mode, because GridLayoutManager
   * extends it.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(ScrollEvent event) {
    if (event.getLoaderId() == getLoaderId()) {
      int code = event.getAction();
      Bundle args = event.getExtras();
      switch (code) {
        case 3:
          if (feSwipeLayout.isRefreshing()) feSwipeLayout.setRefreshing(false);
          if (swipeLayout.isRefreshing()) swipeLayout.setRefreshing(false);
          break;
        case 2:
          if (!feSwipeLayout.isRefreshing()) feSwipeLayout.setRefreshing(true);
          if (!swipeLayout.isRefreshing()) swipeLayout.setRefreshing(true);
          break;
        case 1:
          setLayoutVisibility(View.GONE, View.VISIBLE);
          break;
        case 0:
          int scrollPosition = args.getInt("scrollPosition");
          int scrollOffset = args.getInt("scrollOffset");
          ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(
              scrollPosition, scrollOffset);
          break;
        case -1:
        default:
          break;
      }
    }
  }

  /**
   * Injection must come first, because the setup calls below use the injected views. The
   * isRegistered check avoids registering twice when the view is recreated, which EventBus rejects
   * with an exception.
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ViewUtils.inject(this);
    if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    setupFeRefresh();
    initEmptyState();
    setupRecycler();
  }

}
