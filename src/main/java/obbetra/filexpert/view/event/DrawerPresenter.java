/*
 * Builds and drives the app's left drawer menu. loadDrawerConfig and initMenu each build an object
 * on an IO thread and finish on the main thread: the first yields the themed ThemeChanger, the
 * second the LeftDrawerAdapter wrapped by an expandable item manager. Clicks on child rows come
 * back through onPositionClick and go to a MainPresenter, while the update methods turn the
 * adapter's status bundles into group and child change notifications. onResult and
 * setSelectionRange act after a 500 ms delay, launching screens or opening a tab. The drawer,
 * adapter and expandManager fields stay null until their asynchronous builds deliver.
 */
package obbetra.filexpert.view.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;

import com.themekit.core.ThemeChanger;
import com.themekit.core.setter.ThemeViewSetter;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.presenter.MainPresenter;
import obbetra.filexpert.sqloperation.view.SqlFileChoiceActivity;
import obbetra.filexpert.view.activity.downloader.DownLoadService;
import obbetra.filexpert.view.activity.downloader.DownloaderActivity;
import obbetra.filexpert.view.activity.feprivatecloud.FePrivateCloudLoginActivity;
import obbetra.filexpert.view.activity.ftpserver.activity.FtpServerActivity;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.activity.net.account.AccountMgrActivity;
import obbetra.filexpert.view.activity.safebox.SafeBoxDisclaimerActivity;
import obbetra.filexpert.view.activity.safebox.SafeBoxLockActivity;
import obbetra.filexpert.view.activity.setting.SettingHelper;
import obbetra.filexpert.view.activity.store.StoreActivity;
import obbetra.filexpert.view.adapter.LeftDrawerAdapter;
import obbetra.filexpert.view.callback.SelectionCallback;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.home.MainActivity;

public class DrawerPresenter implements LeftDrawerAdapter.OnPositionClickListener, SelectionCallback {

    private MainActivity activity;
    /**
     * Holds this instance for the anonymous classes below, where a bare this would mean the inner
     * object rather than the presenter.
     */
    private DrawerPresenter self;
    /**
     * Assigned only when loadDrawerConfig's main-thread callback runs.
     */
    private ThemeChanger drawer;
    private LeftDrawerAdapter adapter;
    /**
     * Maps flat RecyclerView positions to packed group/child positions and receives every group
     * and child change notification.
     */
    private RecyclerViewExpandableItemManager expandManager;
    private RecyclerView recyclerView;
    /**
     * The wrapper, not the raw adapter, is what recyclerView displays, so structural changes are
     * reported through expandManager.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private MainPresenter itemPresenter;

    /**
     * Stores references only; initMenu must be called to build and attach the menu.
     */
    public DrawerPresenter(MainActivity mainActivity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        activity = mainActivity;
        self = this;
    }

    /**
     * 初始化左侧抽屉菜单
     */
    public void initMenu() {

        // The theme build is started first, but the two observables run independently, so either
        // result may reach the main thread first.
        loadDrawerConfig();
        // observeOn(Schedulers.io()) moves the map step, and with it the adapter construction, off
        // the caller's thread; the second observeOn brings the view wiring back to the main
        // thread.
        Observable.just(activity)
                .observeOn(Schedulers.io())
                .map(new Func1<MainActivity, LeftDrawerAdapter>() {
                    @Override
                    public LeftDrawerAdapter call(MainActivity mainActivity) {
                        return new LeftDrawerAdapter(activity);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LeftDrawerAdapter>() {
                    @Override
                    public void call(LeftDrawerAdapter leftDrawerAdapter) {

                        // No saved state is passed, so expansion comes only from the stored
                        // setting read below.
                        expandManager = new RecyclerViewExpandableItemManager(null);
                        adapter = leftDrawerAdapter;
                        wrappedAdapter = expandManager.createWrappedAdapter(leftDrawerAdapter);
                        // A null setting expands every group. Otherwise group "0" is added and
                        // each entry is parsed as a group index: a stored {"2"} expands groups 0
                        // and 2. A non-numeric entry makes Integer.parseInt throw.
                        Set<String> groupList=SettingHelper.isLeftDrawerExpanded();
                        if(groupList==null) {
                            expandManager.expandAll();
                        }else{
                            groupList.add("0");
                            for (String s:groupList
                                 ) {
                                expandManager.expandGroup(Integer.parseInt(s));
                            }
                        }

                        // Change animations are off, and add and remove animations last 80 ms
                        // each.
                        final GeneralItemAnimator animator = new RefactoredDefaultItemAnimator();
                        animator.setSupportsChangeAnimations(false);
                        animator.setAddDuration(80);
                        animator.setRemoveDuration(80);

                        LinearLayoutManager layoutManager=new LinearLayoutManager(activity);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(wrappedAdapter);
                        recyclerView.setItemAnimator(animator);
                        // False because the item count changes as groups expand, collapse or gain
                        // and lose children.
                        recyclerView.setHasFixedSize(false);
                        itemPresenter=new MainPresenter(self,activity);
                        // Set only after itemPresenter exists, so a click can never reach
                        // onPositionClick with a null itemPresenter.
                        adapter.setListener(self);
                        expandManager.attachRecyclerView(recyclerView);
                    }
                });

    }

    /**
     * Asks the adapter for a status bundle for type and maps type to its group index. For example,
     * status 2 with changeCount 3 inserts children 0 to 2 of that group, after which the group row
     * is rebound.
     */
    public void updateGroupState(int type)
    {
        if(adapter!=null) {
            Bundle bundle=adapter.buildStatusBundle(type);
            int uiType = adapter.typeToLevel(type);
            // Status 1 and 2 send a range notification starting at child 0 and covering
            // changeCount children. A missing key reads as 0 and falls to default, but notifyGroupItemChanged(uiType)
            // still runs.
            int status=bundle.getInt("leftDataStatus");
            int count=bundle.getInt("changeCount");
            switch (status){
                case 1:
                    expandManager.notifyChildItemRangeRemoved(uiType,0,count);
                    break;
                case 2:
                    expandManager.notifyChildItemRangeInserted(uiType, 0, count);
                    break;
                default:
                    break;
            }
            expandManager.notifyGroupItemChanged(uiType);
        }
    }


    @Override
    public void onPositionClick(int i) {

        // RecyclerView.NO_POSITION is -1 and would not map to a row.
        if (i == RecyclerView.NO_POSITION) {
            return;
        }

        // unpack packed position
        long positionType = expandManager.getExpandablePosition(i);
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(positionType);
        int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(positionType);

        // A group header row gives child -1 and is not forwarded; only child rows reach
        // MainPresenter.handleItemClick.
        if(childPosition!=-1){
            itemPresenter.handleItemClick(groupPosition,childPosition);
        }
    }

    /**
     * Same status handling as updateGroupState, but the notifications target the group that
     * typeToLevel(-1) returns. The row at selectedPosition is first rebound directly on the
     * unwrapped adapter.
     */
    public void updateItemState(int type,int selectMode)
    {
        if(adapter!=null) {
            Bundle bundle=adapter.updateSelection(type,selectMode);
            int mainType=adapter.typeToLevel(-1);
            adapter.notifyItemChanged(adapter.selectedPosition);

            int status=bundle.getInt("leftDataStatus");
            int count=bundle.getInt("changeCount");
            switch (status){
                case 1:
                    expandManager.notifyChildItemRangeRemoved(mainType,0,count);
                    break;
                case 2:
                    expandManager.notifyChildItemRangeInserted(mainType,0,count);
                    break;
                default:
                    break;
            }
            expandManager.notifyGroupItemChanged(mainType);
        }
    }

    /**
     * Stores the child selection and rebinds the row at selectedPosition; the group's child
     * notification then follows only under the condition below.
     */
    public void updateChildState(int childType, int selection)
    {
        if(adapter!=null) {
            adapter.setSelection(childType,selection);
            adapter.notifyItemChanged(adapter.selectedPosition);
            int parentType=adapter.typeToLevel(-1);
            // The selected index is looked up only when the parentType group is expanded.
            if(expandManager.isGroupExpanded(parentType)){
                int position = adapter.findSelectedIndex(parentType);
                expandManager.notifyChildItemChanged(parentType, Integer.valueOf(position));
            }
        }
    }

    @Override
    public void setSelectionRange(int selection,int id,int selectMode)
    {
        if(selection>0) {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one; zero or negative selections post nothing.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    activity.openOrCreateTab(selection,id,selectMode);
                }

            }, 500);//设定的延迟时间
        }
    }

    /**
     * drawer and adapter are dereferenced directly, so both asynchronous builds must have
     * delivered before this is called.
     */
    public void refreshSelection(int type)
    {
            drawer.setTheme(type);
            adapter.notifyDataSetChanged();
    }

    /**
     * 加载左侧抽屉配置
     */
    public void loadDrawerConfig() {
        // The setter ties views inside the navigation view to theme attributes; the ThemeChanger
        // built from it gets the current skin theme on the main thread. A failure goes to the
        // empty error action, and drawer then stays null.
        Observable.just(activity)
                .observeOn(Schedulers.io())
                .map(new Func1<MainActivity, ThemeChanger>() {
                    @Override
                    public ThemeChanger call(MainActivity mainActivity) {
                        ThemeViewSetter drawerBuilder = new ThemeViewSetter(activity.getNavigationView(), R.attr.y);

                        drawerBuilder.childTextColor(R.id.ou, R.attr.v);
                        drawerBuilder.childBackground(R.id.ee, R.attr.af);
                        drawerBuilder.childBackground(R.id.kf, R.attr.af);
                        drawerBuilder.childBackground(R.id.h7, R.attr.y);
                        drawerBuilder.childBackground(R.id.kl, R.attr.k);
                        drawerBuilder.childBackgroundDrawable(R.id.km, R.attr.a0);
                        drawerBuilder.childBackgroundDrawable(R.id.ki, R.attr.a0);
                        drawerBuilder.childBackgroundDrawable(R.id.kj, R.attr.ag);

                        return new ThemeChanger.Builder(activity)
                                .addSetter(drawerBuilder)
                                .build();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ThemeChanger>() {
                    @Override
                    public void call(ThemeChanger drawerView) {

                        drawer = drawerView;
                        drawer.setTheme(ThemeHelper.getSkinTheme());

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

    }

    @Override
    public void refresh() {
        // Closes the drawer on the start side, the side it opens from.
        activity.getDrawerLayout().closeDrawer(Gravity.START);
    }

    @Override
    public void onResult(final int type,Bundle bundle)
    {
        // The switch runs 500 ms later on recyclerView's thread, and the bundle is not read. Types
        // without a case do nothing.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case 0:
                        String oldPwd = SafeBoxDatabase.getInstance().getBoxPath();
                        String retrieveEmailPath = SafeBoxDatabase.getInstance().getEmailPath();
                        // The lock screen, with fromLockOrSafe 2 and lock_type 4, opens only when
                        // both the box path and the email path are non-empty; if either is empty,
                        // the disclaimer screen opens instead.
                        if(!TextUtils.isEmpty(oldPwd)&&!TextUtils.isEmpty(retrieveEmailPath)) {
                            Intent intent=new Intent(activity,SafeBoxLockActivity.class);
                            intent.putExtra("fromLockOrSafe", 2);
                            intent.putExtra("lock_type", 4);
                            activity.startActivity(intent);
                        } else {
                            Intent intent = new Intent(activity, SafeBoxDisclaimerActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case 1:
                        // This intent variable is scoped to the whole switch block, so cases 2, 3,
                        // 6 and 7 assign it without declaring it; putting this case in braces
                        // would break those cases.
                        Intent intent=new Intent(activity,AccountMgrActivity.class);
                        intent.putExtra("account_mgr_type",0);
                        activity.startActivity(intent);
                        break;
                    case 2:
                        // The download service is started before its screen opens.
                        activity.startService(new Intent(activity, DownLoadService.class));
                        intent=new Intent(activity, DownloaderActivity.class);
                        activity.startActivity(intent);
                        break;
                    case 3:
                        intent=new Intent(activity, FtpServerActivity.class);
                        activity.startActivity(intent);
                        break;
                    case 4:
                        activity.startActivity(NewLoginActivity.createIntent(activity));
                        break;
                    case 5:
                        StoreActivity.start(activity, 0);
                        break;
                    case 6:
                        intent=new Intent(activity, FePrivateCloudLoginActivity.class);
                        activity.startActivity(intent);
                        break;
                    case 7:
                        // Opens the file-choice screen with is_cut false, a title from resources
                        // and src_data_id 512.
                        intent = new Intent(activity, SqlFileChoiceActivity.class);
                        intent.putExtra("is_cut", false);
                        intent.putExtra("operation_title", activity.getString(R.string.so));
                        intent.putExtra("src_data_id", 512);
                        activity.startActivity(intent);
                    default:
                        break;
                }
            }

        }, 500);//设定的延迟时间

    }

    @Override
    public android.support.v4.util.ArrayMap getSupportHost() {
        // Needs initMenu to have set adapter, since it is dereferenced directly.
        return adapter.getChildrenMap();
    }

    public void toggleGroup(int position) {
        if (adapter != null) {
            // The returned bundle is discarded; after the call the whole group, header and
            // children, is marked changed.
            adapter.buildStatusBundle(position);
            int typeLevel=adapter.typeToLevel(position);
            expandManager.notifyGroupAndChildrenItemsChanged(typeLevel);
        }
    }

    /**
     * Does nothing until initMenu's callback has set adapter.
     */
    public void moveItem(int from,int to) {
        if (adapter != null) {
            // A null result skips the notification; otherwise its first two entries are passed to
            // notifyChildItemRemoved in that order.
            int[] fromArray=adapter.removeChild(from,to);
            if(fromArray!=null) {
                expandManager.notifyChildItemRemoved(fromArray[0], fromArray[1]);
            }
        }
    }
}
