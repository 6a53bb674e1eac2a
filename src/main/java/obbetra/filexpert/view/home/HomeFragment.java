/*
 * Shows one file listing in a RecyclerView and loads it through the LoaderManager, with the
 * FileListAdapter serving as the loader callbacks. Every open* method builds a Bundle from
 * saveState, adds a load type and its path or search keys, and then calls startLoader, which
 * restarts the loader keyed by dataId plus fragmentId. The fragment arguments hold the lasting
 * configuration (ids, sort, rank mode, orientation), and restoreState writes changes back into
 * them. EventBus ScrollEvents whose id matches getFragmentKey restore scroll position and switch
 * the loading and listing views, while searchState changes menus and FAM behaviour. onCreate
 * starts the first load before any view exists, and onViewCreated then injects views, registers on
 * the bus and sets up refresh, list and theme.
 */
package obbetra.filexpert.view.home;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.themekit.core.ThemeChanger;
import com.themekit.core.setter.ThemeViewSetter;
import com.jaredrummler.fastscrollrecyclerview.FastScrollRecyclerView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.ProFeatureManager;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.common.event.ScrollEvent;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.HandlerFactory;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.callback.SelectionController;
import obbetra.filexpert.view.contextmenu.SelectionManager;
import obbetra.filexpert.view.customview.FeSwipeRefreshLayout;
import obbetra.filexpert.view.list.FileListAdapter;
import obbetra.filexpert.view.list.FileListAdapterFactory;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

/**
 * 主页面 fragment
 *
 */
public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SelectionController {

    /**
     * 主题设置的根布局
     */
    @ViewInject(R.id.ee)
    private LinearLayout emptyContainer;
    /**
     * 下拉刷新控件
     */
    @ViewInject(R.id.m3)
    private FeSwipeRefreshLayout feRefreshLayout;
    /**
     * RecycleView控件
     */
    @ViewInject(R.id.en)
    private FastScrollRecyclerView recyclerView;
    /**
     * 列表下拉刷新控件
     */
    @ViewInject(R.id.m4)
    private SwipeRefreshLayout refreshLayout;
    /**
     * 空文件布局容器
     */
    @ViewInject(R.id.m5)
    private RelativeLayout emptyLayout;
    /**
     * 空文件标题
     */
    @ViewInject(R.id.m6)
    private TextView emptyTitleText;
    /**
     * 空文件子标题
     */
    @ViewInject(R.id.m7)
    private TextView emptySubtitleText;
    /**
     * 错误布局
     */
    @ViewInject(R.id.m8)
    private RelativeLayout errorLayout;
    /**
     * 错误图片
     */
    @ViewInject(R.id.m9)
    private ImageView errorImage;
    /**
     * 错误消息
     */
    @ViewInject(R.id.m_)
    private TextView errorText;
    /**
     * 功能锁定布局
     */
    @ViewInject(R.id.ma)
    private RelativeLayout permissionLayout;
    /**
     * 功能锁定提示文字
     */
    @ViewInject(R.id.mb)
    private TextView permissionText;
    /**
     * 功能锁定 第一个按钮
     */
    @ViewInject(R.id.mc)
    private TextView permissionButton;
    /**
     * 功能锁定 第二个按钮
     */
    @ViewInject(R.id.md)
    private TextView permissionSettingsButton;

    /**
     * Created in onCreate only when needsStoragePermission returns false, otherwise it stays null;
     * it is also handed to initLoader as the loader callbacks, so it receives the loaded data.
     */
    private FileListAdapter adapter;
    /**
     * Kept so setupRecyclerView can remove the previous listener before adding a new one, because
     * that method runs on view creation and again on every restoreState.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Read from the "id" argument; cast to int and added to dataId, it forms both the loader id
     * and the key that ScrollEvents must match.
     */
    private long fragmentId;
    /**
     * Selects the click handler, the adapter, the context menus and the empty, error or lock
     * panel; openAccount can change it after creation.
     */
    private int dataId;
    private int accountId;
    /**
     * A value of 1 means list layout and any other value means grid; restoreState updates it and
     * it decides the layout manager cast in exitSelectionMode.
     */
    private int rankMode;
    private int gridCount;
    /**
     * Compared against Configuration.ORIENTATION_PORTRAIT; it comes from the arguments or
     * restoreState rather than from the current resources.
     */
    private int orientation;
    /**
     * Built in setupThemeSkin during onViewCreated, so setSkinTheme only works after the view has
     * been created.
     */
    private ThemeChanger stickyHeader;
    /**
     * Stored in onAttach so onCreate can build the adapter before views exist.
     */
    private Activity activity;
    /**
     * 用于保存  搜索的 数据
     */
    private HomeState searchState;
    /**
     * Static, so every instance shares the same lookup of panel category, labels and lock info per
     * dataId.
     */
    private static ItemTypeMapper stateMapper = new ItemTypeMapper();

    /**
     * 显示错误状态的界面
     */
    private void showErrorState() {
        // The error, empty and lock panels are switched so only one is visible; the error message
        // reuses R.string.g_, the same default used for the empty title.
        emptyLayout.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorImage.setVisibility(View.VISIBLE);
        errorText.setText(getString(R.string.g_));
    }

    /**
     * 设置 recycleView
     */
    private void setupRecyclerView() {
        // recyclerView is only set once ViewUtils.inject runs in onViewCreated, so a call from
        // restoreState before then does nothing.
        if (recyclerView != null) {
            // Portrait list mode (rankMode 1) gets a single-column LinearLayoutManager; every
            // landscape case and portrait grid mode get a GridLayoutManager with gridCount spans,
            // so list mode is also shown as a grid in landscape.
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                //竖屏
                if (1 == rankMode) {
                    //listView 模式
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                } else {
                    //gridView 模式
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, gridCount));
                }
            } else {
                //横屏
                if (1 == rankMode) {
                    //listView 模式
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, gridCount));
                } else {
                    //gridView 模式
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, gridCount));
                }
            }
            //设置适配器
            recyclerView.setAdapter(adapter);
            //监听列表滑动事件
            if (scrollListener != null) {
                // Without removing the old listener, each setup call would add another and the FAM
                // events would fire once per registered listener.
                recyclerView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // Only the transition to idle is reported, not the dragging or settling
                    // states.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        UiEvents.famScrollStateIdle();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // While a search is active the FAM is not shown or hidden by scrolling;
                    // otherwise the raw dy is passed, so its sign tells the scroll direction.
                    if (searchState == null || !searchState.isSearching()) {
                        UiEvents.famScrollShowHide(dy);
                    }
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * 绑定主题属性到视图
     */
    private void setupThemeSkin() {
        // Binds the attribute to the container and then maps each child id to a drawable or
        // background attribute, so a later theme change restyles them together.
        ThemeViewSetter stickView = new ThemeViewSetter(emptyContainer,
                R.attr.y);

        stickView.childBackgroundDrawable(R.id.gs, R.attr.a0);
        stickView.childBackgroundDrawable(R.id.p2, R.attr.ag);
        stickView.childBackgroundDrawable(R.id.p3, R.attr.ag);
        stickView.childBackgroundDrawable(R.id.p5, R.attr.ag);
        stickView.childBackgroundDrawable(R.id.p6, R.attr.ag);
        stickView.childBackgroundDrawable(R.id.p4, R.attr.ag);
        stickView.childBackground(R.id.ev, R.attr.k);

        // The resulting ThemeChanger is what setSkinTheme uses to apply a new theme.
        stickyHeader = new ThemeChanger.Builder(this).addSetter(stickView).build();
    }

    /**
     * Sets the up refresh layout.
     *
     * @param refreshLayout the new up refresh layout
     */
    private void setupRefreshLayout(SwipeRefreshLayout refreshLayout) {
        // Both refresh layouts pass through here with this fragment as listener, so pulling either
        // one ends in onRefresh.
        refreshLayout.setOnRefreshListener(this);
        // SwipeRefreshLayout takes this distance in pixels, so the pull needed before a refresh
        // fires is 400 px whatever the screen density.
        refreshLayout.setDistanceToTriggerSync(400);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void updateSearchState(int clickPosition, String clickPath, int sortedIndex,
                                   boolean isEncrypted, String password) {
        // The first call creates the state already marked searching with the clicked entry; later
        // calls update the existing object in place.
        if (searchState == null) {
            searchState = new HomeState(
                    true,
                    clickPosition,
                    clickPath,
                    sortedIndex,
                    isEncrypted,
                    password);
        } else {
            searchState.update(
                    clickPosition,
                    clickPath,
                    sortedIndex,
                    isEncrypted,
                    password);
        }
        // Once the state is recorded, the FAM is hidden (false) and the default toolbar is shown
        // for this data id.
        UiEvents.controlFam(dataId, false);
        UiEvents.showDefaultToolbar(dataId);
    }

    /**
     * 解析参数
     *
     * @param args
     */
    private void readArguments(Bundle args) {
        // Bundle.getInt returns 0 for a missing key, so a missing rank_mode yields 0 and therefore
        // grid mode.
        dataId = args.getInt("data_id");
        accountId = args.getInt("account_id");
        fragmentId = args.getLong("id");
        rankMode = args.getInt("rank_mode");
        gridCount = args.getInt("grid_count");
        orientation = args.getInt("orientation");
    }

    /**
     * 设置 显示或 刷新layout   显示那个
     *
     * @param refreshViewVisibility the new refresh visibility
     * @param listingLayoutVisibility  the new listing layout visibility
     */
    private void setRefreshVisibility(int refreshViewVisibility,
                                      int listingLayoutVisibility) {
        // The null checks matter because onCreate starts loads before views are injected.
        // startLoader passes (VISIBLE, GONE) to show the loading view, and ScrollEvent type 1
        // passes (GONE, VISIBLE) to show the listing.
        if (feRefreshLayout != null)
            feRefreshLayout.setVisibility(refreshViewVisibility);
        if (refreshLayout != null) {
            refreshLayout.setVisibility(listingLayoutVisibility);
            if (listingLayoutVisibility == View.VISIBLE) {
                // Only these data ids re-pick the panel when the listing appears; any other id
                // keeps the panel chosen by showStateForData. Example: dataId 16896 with the
                // adapter at root calls showPermissionState, which shows the lock panel only if
                // the feature is locked and otherwise shows the empty panel.
                switch (dataId) {
                    case 9728:
                        if (!adapter.isAtRoot()) {
                            showErrorState();
                        } else {
                            showEmptyState();
                        }
                        break;
                    case 16896:
                    case 17152:
                    case 17408:
                        if (!adapter.isAtRoot()) {
                            showErrorState();
                        } else {
                            showPermissionState();
                        }
                        break;
                }
                // The listing is revealed through an animation rather than only by the plain
                // visibility change above.
                obbetra.filexpert.util2.DensityUtils.animateView(refreshLayout, View.VISIBLE, null);
            }
        }
    }

    /**
     * Writes the ids, sort and rank configuration into the given bundle.
     *
     * @param args the new state
     */
    private void saveState(Bundle args) {
        // Only ids, sort and rank keys are copied; grid_count is not written into the load bundle.
        putDataIds(args);

        putSortArguments(args);

        putRankArguments(args);
    }

    private void putDataIds(Bundle args) {
        args.putInt("data_id", dataId);
        args.putInt("account_id", accountId);
        args.putLong("id", fragmentId);
    }

    private void putSortArguments(Bundle args) {
        Bundle arguments = getArguments();

        // Sort keys live only in the arguments, never in fields, and fall back to 1 when absent.
        int sortType = arguments.getInt("sort_type", 1);
        int sortOrder = arguments.getInt("sort_order", 1);

        args.putInt("sort_type", sortType);
        args.putInt("sort_order", sortOrder);
    }

    private void putRankArguments(Bundle args) {
        // rank_mode is read back from the arguments, default 1, instead of from the field;
        // restoreState keeps the two equal.
        args.putInt("rank_mode", getArguments().getInt("rank_mode", 1));
        args.putInt("orientation", orientation);
    }


    /**
     * 判断是否需要 权限检查
     *
     * @param dataId the data id
     * @return true, if successful
     */
    private boolean needsStoragePermission(int dataId) {
        // Permission is needed only when the id is not exempt and the first entry of
        // STORAGE_PERMISSIONS is not granted; two different PermissionUtils classes supply the two
        // checks.
        return !PermissionUtils.isExempt(dataId)
                && !obbetra.filexpert.util2.PermissionUtils.isPermissionGranted(getActivity(), obbetra.filexpert.util2.PermissionUtils.STORAGE_PERMISSIONS[0]);
    }

    /**
     * Loads data through the loader manager and shows the refresh view.
     *
     * @param args the args
     */
    private void startLoader(Bundle args) {
        try {
            // Example: dataId 9728 and fragmentId 3 give loader id 9731. The existing loader is
            // destroyed first because initLoader reuses a loader already running under the same id
            // and ignores the new args, so without it a new path would not load.
            int loaderId = dataId + (int) fragmentId;
            getLoaderManager().destroyLoader(loaderId);
            getLoaderManager().initLoader(loaderId, args, adapter);
            // Shows the loading view and hides the listing until a ScrollEvent of type 1 swaps
            // them back.
            setRefreshVisibility(View.VISIBLE, View.GONE);
        } catch (Exception e) {
            // Any exception is printed and swallowed, so a failed start leaves the views as they
            // were.
            e.printStackTrace();
        }
    }

    /**
     * Sets the up fe refresh.
     */
    private void setupFeRefresh() {
        setupRefreshLayout(feRefreshLayout);
    }

    /**
     * Sets up views for this fragment.
     */
    private void setupViews() {
        setupRefreshLayout(refreshLayout);
        // Sets up the listing refresh layout before choosing the initial panel for the current
        // dataId.
        showStateForData();
    }

    /**
     * 针对不同的文件显示不同的空置界面
     */
    private void showStateForData() {
        // Category 1 maps to the error panel, 2 to the lock panel, and anything else to the empty
        // panel.
        int layoutState = stateMapper.categoryOf(dataId);
        switch (layoutState) {
            case 1:
                showErrorState();
                break;
            case 2:
                showPermissionState();
                break;
            default:
                showEmptyState();
                break;
        }
    }

    /**
     * 显示功能锁定界面
     */
    private void showPermissionState() {
        // If the feature is unlocked, the empty panel is shown instead.
        if (ProFeatureManager.isFeatureLocked(dataId)) {
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.VISIBLE);
            // levelInfo[0] is the string resource for the lock text and levelInfo[1] is passed to
            // purchaseFeature by the first button; it is final because the listener captures it.
            final int[] levelInfo = stateMapper.levelInfoOf(dataId);
            // With no level info the lock panel is still shown, keeping whatever text and
            // listeners it already had.
            if (levelInfo != null) {
                permissionText.setText(getString(levelInfo[0]));
                permissionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProFeatureManager.purchaseFeature(activity, levelInfo[1]);
                    }
                });
                permissionSettingsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second button always passes 7, whatever the dataId.
                        ProFeatureManager.purchaseFeature(activity, 7);
                    }
                });

            }
        } else {
            showEmptyState();
        }
    }

    /**
     * 显示未找到文件内容的消息
     */
    private void showEmptyState() {
        errorLayout.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // The title lookup falls back to R.string.g_ when the map has no entry for this dataId.
        emptyTitleText.setText(getString(
                ItemTypeMapper.getPrimaryLabels().get(dataId, R.string.g_)));

        int stringId = ItemTypeMapper.getSecondaryLabels().get(dataId);
        // A result of 0 is treated as no subtitle, and the previous subtitle text stays.
        if (stringId != 0) {
            emptySubtitleText.setText(getString(stringId));
        }
    }

    /**
     * Chooses the context menu for an item. An active search overrides everything with R.menu.g,
     * and ids not listed keep R.menu.q. Example: for 17152 a labelled item with two selected gives
     * R.menu.k, with one selected gives R.menu.j, and an unlabelled item gives R.menu.l.
     */
    public int getMenuResource(FileInfo element) {
        int result = R.menu.q;

        if (searchState != null && searchState.isSearching()) {
            return R.menu.g;
        }

        switch (dataId) {
            case 8448:
            case 8960:
                result = element.isDirectory() ? R.menu.x : result;
                break;
            case 9472:
                // For 9472, files whose extension maps to an unknown type get R.menu.b; known
                // types keep the default.
                if (!FileUtils.isKnownType(FileUtils.getFileType(element.getName()))) {
                    result = R.menu.b;
                }
                break;
            case 16896:
                result = R.menu.t;
                break;
            case 17152:
                result = element.getProperties("is_label")
                        .getBoolean("is_label") ?
                        getSelectedItems().size() > 1 ? R.menu.k : R.menu.j
                        : R.menu.l;
                break;
            case 17408:
                result = R.menu.v;
                break;
            case 18176:
                result = getSelectedItems().size() > 1 ? R.menu.y : R.menu.z;
                break;
        }

        return result;
    }

    @Override
    public void onRefresh() {

        // Exempt ids without a network connection get the wifi prompt and an emptied list, but the
        // refresh still continues below.
        if (PermissionUtils.isExempt(dataId) && !HttpUtils.isNetworkConnected(getActivity())) {
            DialogHelper.showWifiPrompt(activity);
            adapter.getItems().clear();
        }

        // The spinner is started on whichever layout is visible: the loading view during a load,
        // the listing otherwise.
        if (feRefreshLayout.getVisibility() == View.VISIBLE) {
            feRefreshLayout.setRefreshing(true);
        } else {
            refreshLayout.setRefreshing(true);
        }

        // Passing null makes restoreState reload with type -7 and leave the configuration
        // unchanged.
        restoreState(null);
    }

    @Override
    public void selectItem(int position) {
        this.adapter.notifyItemRemoved(position);
    }

    @Override
    public void selectRange(int startPosition, int endPosition) {
        // The second argument is taken by notifyItemRangeInserted as an item count, not as an end
        // position.
        this.adapter.notifyItemRangeInserted(startPosition, endPosition);
    }

    /**
     * 按指定类型和位置加载
     *
     * @param type            加载类型
     * @param sortedIndex     the clicked position
     * @param orgIndex        the position
     */
    public void openItem(int type, int sortedIndex, int orgIndex) {
        // click_position carries the sorted index and position carries the original index, so the
        // loader receives both.
        Bundle bundle = new Bundle();
        saveState(bundle);
        bundle.putInt("type", type);
        bundle.putInt("click_position", sortedIndex);
        bundle.putInt("position", orgIndex);

        startLoader(bundle);
    }

    /**
     * 切换到 dataId 和 accountId 对应的账户并加载 accountPath
     *
     * @param dataId
     * @param accountId
     * @param accountTitle
     * @param accountPath
     */
    public void openAccount(int dataId, int accountId, String accountTitle,
                            String accountPath) {
        //update arguments
        Bundle arguments = getArguments();
        // Arguments and fields are both updated before saveState, so the new ids go into the load
        // bundle and survive recreation; account_title is kept only in the arguments.
        arguments.putInt("data_id", dataId);
        arguments.putInt("account_id", accountId);
        arguments.putString("account_title", accountTitle);

        //update ids
        this.dataId = dataId;
        this.accountId = accountId;

        Bundle bundle = new Bundle();
        saveState(bundle);
        // Load type -15 loads the account's path under the new ids.
        bundle.putInt("type", -15);
        bundle.putString("path", accountPath);

        startLoader(bundle);
    }

    /**
     * Opens file with path.
     *
     * @param type     The load type
     * @param path     The path
     * @param position the position
     */
    public void openPath(int type, String path, int position) {
        Bundle bundle = new Bundle();
        saveState(bundle);
        bundle.putInt("type", type);
        bundle.putString("path", path);
        bundle.putInt("position", position);

        switch (type) {
            // Type -1 shows the default toolbar only when no selection is in progress, so a
            // selection toolbar is not replaced.
            case -1:
                if (SelectionManager.getInstance().isIdle()) {
                    UiEvents.showDefaultToolbar(dataId);
                }
                break;
            case -3:
                // Opening an archive path under type -3 turns on search mode and hides the FAM
                // after 400 ms.
                if (ArchiveUtils.containsArchiveExt(path)) {
                    setSearchMode(true);
                    // Observable.timer runs its callback on RxJava's default computation
                    // scheduler, not on the main thread.
                    Observable.timer(400L, TimeUnit.MILLISECONDS)
                            .subscribe(new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    UiEvents.controlFam(dataId, false);
                                }
                            });
                }
                break;
        }

        startLoader(bundle);
    }


    /**
     * Loads the clicked path, optionally encrypted with the given password.
     *
     * @param clickPosition   the clicked position
     * @param clickPath       the path
     * @param sortedIndex     the position
     * @param isEncrypted     The flag for encrypted data
     * @param encryptPassword the encrypt password
     */
    public void openEncryptedPath(int clickPosition, String clickPath, int sortedIndex,
                                  boolean isEncrypted, String encryptPassword) {
        Bundle bundle = new Bundle();
        saveState(bundle);
        bundle.putInt("type", -8);
        bundle.putInt("click_position", clickPosition);
        bundle.putString("path", clickPath);
        bundle.putInt("position", sortedIndex);
        bundle.putBoolean("is_encrypted", isEncrypted);
        bundle.putString("password", encryptPassword);
        // Recording the search state before starting the load hides the FAM and resets the toolbar
        // before loading begins.
        updateSearchState(clickPosition, clickPath, sortedIndex, isEncrypted, encryptPassword);
        startLoader(bundle);
    }

    @Override
    public void restoreState(Bundle args) {
        // With null args this is a plain reload of type -7. With args, each key present is
        // applied, with -1 standing for absent because it is the getInt default, and the load type
        // becomes -11.
        int type = -7;
        Bundle arguments = getArguments();
        if (args != null) {
            // Example: args holding only rank_mode 2 change rankMode and the rank_mode argument to
            // 2, leave orientation, grid and sort alone, and the listing is rebuilt as a grid.
            int newOrientation = args.getInt("orientation", -1);
            if (newOrientation != -1) {
                this.orientation = newOrientation;
                arguments.putInt("orientation", this.orientation);
            }
            int newRankMode = args.getInt("rank_mode", -1);
            if (newRankMode != -1) {
                this.rankMode = newRankMode;
                arguments.putInt("rank_mode", this.rankMode);
            }

            int newGridCount = args.getInt("grid_count", -1);
            if (newGridCount != -1) {
                this.gridCount = newGridCount;
                arguments.putInt("grid_count", this.gridCount);
            }

            int newSortType = args.getInt("sort_type", -1);
            if (newSortType != -1) {
                arguments.putInt("sort_type", newSortType);
            }

            int newSortOrder = args.getInt("sort_order", -1);
            if (newSortOrder != -1) {
                arguments.putInt("sort_order", newSortOrder);
            }

            type = -11;
        }
        // The recycler is rebuilt first because orientation, rank mode or grid count may have
        // changed the layout manager needed.
        setupRecyclerView();
        // The search path is reloaded only while searching; otherwise the path is null.
        openPath(type,
                isSelectionMode() ? searchState.getSearchPath() : null,
                0);
    }

    /**
     * 通过 路径 加载对应的 文件夹   并刷新到列表
     *
     * @param clickPath the path
     */
    public void openFolder(String clickPath) {
        Bundle bundle = new Bundle();
        saveState(bundle);

        bundle.putInt("type", -12);
        bundle.putString("path", clickPath);

        // Folder opens record a search state with zero positions, no encryption and an empty
        // password.
        updateSearchState(0, clickPath, 0, false, "");

        startLoader(bundle);
    }

    /**
     * Loads the search result for the given key.
     *
     * @param searchKey      the search key
     * @param searchDataId   the search data id
     * @param searchResultId Search fragment id
     * @param searchCurPath  current path
     */
    public void openSearch(String searchKey, int searchDataId, long searchResultId,
                           String searchCurPath) {
        //更新 标题  为 搜索关键字
        adapter.setTitle(searchKey);
        //开始加载
        Bundle bundle = new Bundle();
        // The keys written here are the same ones onCreate reads back for type -10, so a search
        // can be replayed from the arguments.
        saveState(bundle);
        bundle.putInt("type", -10);
        bundle.putString("search_key_word", searchKey);
        bundle.putInt("search_data_id", searchDataId);
        bundle.putLong("search_fragment_id", searchResultId);
        bundle.putString("search_cur_path", searchCurPath);

        startLoader(bundle);
    }

    /**
     * Load the file list using the path, stack and child path.
     *
     * @param rootPath   the path
     * @param browsePath the stack
     * @param stackPath  the child path
     * @param isCurrent  The flag for current open fragment
     */
    public void openStackedPath(String rootPath, String browsePath, String stackPath,
                                boolean isCurrent) {
        Bundle bundle = new Bundle();
        saveState(bundle);
        bundle.putInt("type", -2);
        bundle.putString("path", rootPath);
        bundle.putString("stack", browsePath);
        bundle.putString("child_path", stackPath);
        // The load starts before the toolbar and FAM events; they are sent only for the fragment
        // currently on screen, with the FAM shown (true).
        startLoader(bundle);
        if (isCurrent) {
            UiEvents.showDefaultToolbar(dataId);
            UiEvents.controlFam(dataId, true);
        }

        // For archive roots any previous search state is replaced by a fresh, active one, which
        // drops its earlier path and keyword.
        if (ArchiveUtils.containsArchiveExt(rootPath)) {
            searchState = new HomeState();
            searchState.setActive(true);
        }
    }

    /**
     * Sets the search mode.
     *
     * @param isSearchMode the new search mode
     */
    public void setSearchMode(boolean isSearchMode) {
        // Created on demand so callers never need a null check.
        if (searchState == null) {
            searchState = new HomeState();
        }

        searchState.setActive(isSearchMode);

        if (!isSearchMode) {
            // Leaving search mode also resets the stored fields, not only the flag.
            searchState.reset();
        }
    }

    @Override
    public void deselectItem(int position) {
        this.adapter.notifyItemInserted(position);
    }

    @Override
    public void deselectRange(int fromIndex, int selectedCount) {
        // The second argument is taken by notifyItemRangeChanged as an item count.
        this.adapter.notifyItemRangeChanged(fromIndex, selectedCount);
    }

    /**
     * Sets current search key world.
     *
     * @param searchKeyWorld the new search key world
     */
    public void setSearchKeyword(String searchKeyWorld) {
        if (searchState == null) {
            searchState = new HomeState();
        }

        searchState.setKeyword(searchKeyWorld);
    }

    @Override
    public void setSelectAll(boolean updateList) {
        // Nothing happens on an empty listing, so the selection manager is left untouched.
        int adapterItemCount = adapter.getListingCount();
        if (adapterItemCount > 0) {
            SelectionManager selectionManager = SelectionManager.getInstance();
            // Records this fragment, select mode and the current path in the shared selection
            // manager, which holds the selection for every listing.
            selectionManager.setRangeStart(fragmentId);
            selectionManager.setSelectMode(true);
            selectionManager.setTag(adapter.getCurrentPath());

            //select all items
            int emptyItemCount = 0;
            Map mapAllPosition = selectionManager.getSelectedPositions();
            Set selectedKeys = selectionManager.getSelectedKeys();
            for (int currentPosition = 0; currentPosition < adapterItemCount;
                 currentPosition++) {

                String currentPath = adapter.getPathAt(currentPosition);

                // Rows with an empty path are counted but not selected. Example: 10 rows with 2
                // empty paths select 8, and showOperation receives 8.
                if (!TextUtils.isEmpty(currentPath)) {
                    mapAllPosition.put(currentPosition, true);
                    selectedKeys.add(currentPath);
                } else {
                    emptyItemCount++;
                }
            }

            //Update file list
            if (updateList) {
                adapter.notifyDataSetChanged();
                //Show the operation menu for the selection
                int menuRes = getMenuResource((FileInfo) adapter.getSelectedItems().get(0));
                UiEvents.showOperation(menuRes, true, true, adapterItemCount - emptyItemCount);
            }
        }
    }

    public boolean isAdapterEmpty() {
        // A null adapter, which happens when storage permission was missing in onCreate, counts as
        // empty.
        return adapter == null || adapter.isAtRoot();
    }

    /**
     * Updates nested scrolling state.
     */
    public void updateNestedScrolling() {
        // Only applies when the header preference is off; select mode then disables nested
        // scrolling so the header stays fixed while selecting.
        if (!PreferenceUtils.getBoolean("show_header", false)
                && feRefreshLayout != null) {
            this.feRefreshLayout.setNestedScrollingEnabled(
                    !SelectionManager.getInstance().isSelectMode());
        }
    }

    @Override
    public void removeItem(int position) {
        this.adapter.notifyItemChanged(position);
    }

    public FileListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void insertItem(int position) {
        this.recyclerView.scrollToPosition(position);
    }

    /**
     * Returns the fragment key by combining the data id and the fragment id.
     *
     * @return the sum of the data id and the fragment id.
     */
    public int getFragmentKey() {
        // Uses the same sum as the loader id in startLoader, so ScrollEvents reach the fragment by
        // its loader id.
        return dataId + (int) fragmentId;
    }

    public void setSkinTheme(int theme) {
        // Throws if onViewCreated has not yet built stickyHeader.
        stickyHeader.setTheme(theme);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public List getSelectedItems() {
        return SelectionManager.getInstance().getSortedPositions();
    }

    @Override
    public List getAllItems() {
        return SelectionManager.getInstance().getPositions();
    }

    @Override
    public void clearSelection() {
        if (SelectionManager.getInstance().isSelectMode()) {
            // The positions are copied before the selection is cleared, so the refresh range can
            // still be computed afterward.
            ArrayList selectedItems = (ArrayList) SelectionManager.getInstance()
                    .getSortedPositions()
                    .clone();
            SelectionManager.getInstance().clearSelection();

            if (selectedItems != null && selectedItems.size() > 0) {
                if (selectedItems.size() == 1) {
                    adapter.notifyItemChanged((int) selectedItems.get(0));
                } else {
                    // The first and last entries bound the range. Example: [2, 5, 7] gives start 2
                    // and count 7 - 2 + 1 = 6, which also refreshes the unselected rows 3, 4 and
                    // 6.
                    adapter.notifyItemRangeChanged(
                            (int) selectedItems.get(0),
                            (int) selectedItems.get(selectedItems.size() - 1) - (int) selectedItems.get(0) + 1);
                }
            }

            updateNestedScrolling();
        }
    }

    @Override
    public void exitSelectionMode() {
        int firstVisibleItem;
        int lastVisibleItem;
        if (rankMode == 1) {
            // GridLayoutManager extends LinearLayoutManager, so this cast also works in landscape,
            // where list mode uses a grid.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        } else {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
        }
        // Only completely visible rows are refreshed. Example: first 3 and last 10 refresh 8
        // items; partly visible rows are rebound when scrolled.
        adapter.notifyItemRangeChanged(firstVisibleItem, lastVisibleItem - firstVisibleItem + 1);
    }

    /**
     * Returns the fragment id stored in the arguments.
     *
     * @return the fragment id
     */
    @Override
    public long getLastUpdated() {
        return getArguments().getLong("id");
    }

    /**
     * Returns the data id stored in the arguments.
     *
     * @return the data id
     */
    @Override
    public int getSelectedCount() {
        return getArguments().getInt("data_id");
    }

    /**
     * Returns the account id stored in the arguments.
     *
     * @return the account id
     */
    @Override
    public int getTotalCount() {
        return getArguments().getInt("account_id");
    }

    /**
     * Returns the rank mode stored in the arguments.
     *
     * @return the rank mode
     */
    @Override
    public int getFirstVisible() {
        return getArguments().getInt("rank_mode");
    }

    /**
     * Returns the sort type stored in the arguments.
     *
     * @return the sort type
     */
    @Override
    public int getLastVisible() {
        return getArguments().getInt("sort_type");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept in a field because onCreate needs it to build the adapter and views are not yet
        // available.
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Bundle arguments = getArguments();

        readArguments(arguments);

        int type = arguments.getInt("type");
        String path = arguments.getString("path");

        // Without storage permission no adapter is built and no load starts.
        if (!needsStoragePermission(dataId)) {
            //bind views
            ItemClickHandler clickHandler = HandlerFactory.createHandler(dataId, this);

            adapter = FileListAdapterFactory.createAdapter(activity, dataId, clickHandler);

            //bind files to adapter
            switch (type) {
                // Types -9, -3 and -1 reuse the stored path directly, and any unlisted type is
                // loaded as -1.
                case -9:
                case -3:
                case -1:
                    openPath(type, path, 0);
                    break;
                case -10:
                    openSearch(arguments.getString("search_key_word"),
                            arguments.getInt("search_data_id"),
                            arguments.getLong("search_fragment_id"),
                            arguments.getString("search_cur_path"));
                    break;
                case -2:
                    openStackedPath(path,
                            arguments.getString("stack"),
                            arguments.getString("child_path", ""),
                            arguments.getBoolean("is_current_fragment"));
                    break;
                case -12:
                    openFolder(path);
                    break;
                default:
                    openPath(-1, path, 0);
                    break;
            }
            // The stored type becomes -3, so a later onCreate with the same arguments loads the
            // path as type -3 instead of repeating the original load type.
            arguments.putInt("type", -3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.ch, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (recyclerView != null) {
            recyclerView.getRecycledViewPool().clear();
        }

        // Pairs with the register in onViewCreated, so events stop reaching the fragment once its
        // views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScrollEvent event) {
        // ThreadMode.MAIN delivers on the main thread; events meant for other fragments' keys are
        // ignored.
        if (event.getFragmentId() == getFragmentKey()) {
            int type = event.getType();
            Bundle bundle = event.getBundle();
            switch (type) {
                case 0:
                    int position = bundle.getInt("scrollPosition");
                    int offset = bundle.getInt("scrollOffset");
                    // getFirstVisible returns the rank_mode argument, so 1 picks the linear cast
                    // for the scroll restore.
                    if (getFirstVisible() == 1) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(position, offset);
                    } else {
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(position, offset);
                    }

                    break;
                case 1:
                    // Type 1 ends loading: the loading view hides and the listing appears with its
                    // panel re-chosen.
                    setRefreshVisibility(View.GONE, View.VISIBLE);
                    break;
                case 2:
                    // Type 2 starts both spinners and type 3 stops them, each only when not
                    // already in that state.
                    if (!feRefreshLayout.isRefreshing()) {
                        feRefreshLayout.setRefreshing(true);
                    }
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                    break;
                case 3:
                    if (feRefreshLayout.isRefreshing()) {
                        feRefreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // Reads the same header preference as updateNestedScrolling; when it is on, nested
        // scrolling is disabled on both layouts.
        if (PreferenceUtils.getBoolean(activity, "show_header", false)) {
            this.feRefreshLayout.setNestedScrollingEnabled(false);
            this.refreshLayout.setNestedScrollingEnabled(false);
        } else {
            this.feRefreshLayout.setNestedScrollingEnabled(true);
            this.refreshLayout.setNestedScrollingEnabled(true);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //注入view
        ViewUtils.inject(this);

        EventBus.getDefault().register(this);

        //setup pull-refresh layout
        setupFeRefresh();

        setupViews();

        setupRecyclerView();

        // Runs last, after the views it styles have been injected and set up.
        setupThemeSkin();
    }

    @Override
    public int getCurrentPosition() {
        // Returns the sort_order argument.
        return getArguments().getInt("sort_order");
    }

    @Override
    public int getScrollOffset() {
        // Returns the adapter's listing count.
        return getAdapter().getListingCount();
    }

    @Override
    public String getTitle() {
        return adapter.getCurrentPath();
    }


    @Override
    public boolean isSelectionMode() {
        // True only while a search state exists and reports searching; restoreState uses it to
        // decide which path to reload.
        return searchState != null && searchState.isSearching();
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Gets the search state.
     *
     * @return the search state
     */
    public HomeState getSearchState() {
        // Created on demand, so this never returns null.
        if (searchState == null) {
            searchState = new HomeState();
        }

        return searchState;
    }
}
