/*
 * Shows the stored sync history for one sync flag as a list of days, each expanded to its records.
 * onCreate applies the theme, injects the annotated views, reads the flag from the launching
 * intent, then sets up the toolbar and starts the load. The load queries records newer than a
 * retention cutoff on an io thread and groups them by calendar day into two parallel lists. It
 * then hands both lists to SyncHistoryAdapter on the main thread. The activity and adapter share
 * those list objects, so the clear action empties them in place and then tells the item manager
 * how many groups went away.
 */
package obbetra.filexpert.view.activity.sync.history;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.orm.dao.SyncHistory;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncUtils;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.dialog.CustomDialog;

@ContentView(R.layout.fx)
public class SyncHistoryActivity extends SwipeBackActivity {

    private Activity mAct;
    @ViewInject(R.id.sv)
    private RecyclerView mInfo;
    /**
     * Read from the "syncFlagKey" intent extra, 0 when the extra or intent is missing; it selects
     * which history is both queried and deleted, so it must be set before the load starts.
     */
    private int mSyncFlag;
    private SyncHistoryAdapter mAdapter;
    private RecyclerViewExpandableItemManager mItemManager;
    /**
     * Parallel lists: index i of mSyncDays is a "yyyy-MM-dd" key and index i of mSyncHistory is
     * the List<SyncHistory> for that day. The adapter reads these same objects, so they must
     * always change together.
     */
    private List mSyncDays = new ArrayList();
    private List mSyncHistory = new ArrayList();

    private void initHistoryAdapter() {

        // Load the history off the main thread, then build the list on the main thread
        Observable.just(0).observeOn(Schedulers.io()).map(new Func1<Integer, Integer>() {
            @Override
            public Integer call(Integer empty) {
                initHistoryData();
                return 0;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer empty) {
                // The adapter is built only after initHistoryData has filled both lists, so the
                // first layout already has every group.
                mAdapter = new SyncHistoryAdapter(mAct, mSyncDays, mSyncHistory);
                mAdapter.setHasStableIds(true);
                // A null saved state starts every group from the manager's defaults; expandAll
                // below then opens each day, and the adapter refuses touch toggles, so records
                // stay visible.
                mItemManager = new RecyclerViewExpandableItemManager(null);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mAct);
                mInfo.setLayoutManager(linearLayoutManager);
                mInfo.setAdapter(mItemManager.createWrappedAdapter(mAdapter));
                mItemManager.expandAll();
                mItemManager.attachRecyclerView(mInfo);
                // The empty view shows only when no day group was loaded.
                mEmpty.setVisibility(mAdapter.hasData() ? View.GONE : View.VISIBLE);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable empty) {
                // A failed query is only printed; the list gets no adapter and the empty view is
                // left as it was.
                empty.printStackTrace();
            }
        });

    }

    /**
     * Grouping example: records r1 and r2 on day A and r3 on day B give mSyncDays [A, B] and
     * mSyncHistory [[r1, r2], [r3]]. Group order follows the order the query returns.
     */
    private void initHistoryData() {
        // Kept history spans the configured number of days
        long remainDelta = SyncUtils.stages[SyncManager.getSyncHistoryCount(mSyncFlag)] * 86400000L;
        // With a stage value of 7 the window is 7 × 86400000 = 604800000 ms, so only records newer
        // than seven days before now are returned.
        List<SyncHistory> queryHistory = DaoManager.getTagDao().queryHistory(mSyncFlag, DateUtils.currentTimeMillis() - remainDelta);
        // A null or empty result leaves both lists empty, which later shows the empty view.
        if (queryHistory != null && queryHistory.size() > 0) {
            int size = queryHistory.size();
            String key;
            for (int i = 0; i < size; i++) {
                SyncHistory syncHistory = queryHistory.get(i);
                key = DateUtils.formatTime(syncHistory.getTime(), "yyyy-MM-dd");
                if (!mSyncDays.contains(key)) {
                    mSyncDays.add(key);
                    List<SyncHistory> histories = new ArrayList<>();

                    // Appending at the end gives the new list the same index as the key just
                    // added, which the indexOf lookup in the else branch relies on.
                    mSyncHistory.add(mSyncHistory.size(), histories);

                    histories.add(syncHistory);
                } else {
                    ((List<SyncHistory>) mSyncHistory.get(mSyncDays.indexOf(key))).add(syncHistory);
                }
            }
        }
    }

    @ViewInject(R.id.yi)
    private FloatingActionButton mButton;
    @ViewInject(R.id.ek)
    private Toolbar mToolbar;
    @ViewInject(R.id.fz)
    private TextView mToolbarButton;

    @ViewInject(R.id.ri)
    private RelativeLayout mEmpty;

    /**
     * The navigation icon closes the screen and the toolbar text button asks before clearing the
     * history.
     */
    private void initToolbar() {
        mToolbar.setTitleTextAppearance(this, R.style.co);
        mToolbar.setTitle(this.getString(R.string.x0));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.fg));
        mToolbar.setNavigationIcon(R.drawable.h2);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.finish();
            }
        });

        mToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearSyncHistory();
            }
        });
    }

    private void initView() {

        initToolbar();
        initHistoryAdapter();

        // The floating button from the shared layout has no role on this screen.
        mButton.setVisibility(View.GONE);

    }

    private void parserIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            mSyncFlag = intent.getIntExtra("syncFlagKey", 0);
        }

    }

    /**
     * The neutral button has an empty handler; the positive one deletes the stored history for
     * mSyncFlag and then empties the on-screen list.
     */
    private void showClearSyncHistory() {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(R.string.vf).setNeutralButton(R.string.c5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }).setPositiveButton(R.string.nx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DaoManager.getTagDao().deleteHistory(SyncHistoryActivity.this.mSyncFlag);
                // mItemManager is still null while the background load is running or after it
                // failed; then only the stored records are deleted and the empty view is shown.
                if (mItemManager != null) {
                    // The group count must be read before clearing, because the adapter counts the
                    // shared list and would report 0 afterwards.
                    int groupCount = mAdapter.getGroupCount();
                    mSyncDays.clear();
                    mSyncHistory.clear();
                    mItemManager.notifyGroupItemRangeRemoved(0, groupCount);
                }
                mEmpty.setVisibility(View.VISIBLE);
            }
        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeHelper.applySkinTheme(this);

        // Injection must come before initView, since the annotated views are null until then.
        ViewUtils.inject(this);
        mAct = this;

        // parserIntent runs before initView because the history query uses mSyncFlag.
        parserIntent();
        initView();

    }

}
