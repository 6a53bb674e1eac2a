package obbetra.filexpert.view.activity.sync.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.presenter.sync.SyncManager;

/**
 * The state of one sync pair (status, this run's file counts, the account), opened from the sync
 * notification. SyncService sends startUpdateViewIntent while a sync runs, and an open screen
 * then shows the task again.
 */
public class SyncInfoActivity extends AppCompatActivity {

    private static final String ACTION_UPDATE_VIEW = "obbetra.filexpert.sync.UPDATE_VIEW";

    private SyncInfoAdapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private int mSyncFlag;

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mAdapter.setData(SyncManager.getOrLoadTask(mSyncFlag));
            mWrappedAdapter.notifyDataSetChanged();
        }
    };

    public static Intent getStartIntent(Context context, int dataId, int accountId, int syncFlag,
                                        String localPath, String netPath) {
        Intent intent = new Intent(context, SyncInfoActivity.class);
        intent.putExtra("data_id", dataId);
        intent.putExtra("account_id", accountId);
        intent.putExtra("syncFlagKey", syncFlag);
        intent.putExtra("localFilePathKey", localPath);
        intent.putExtra("netFilePathKey", netPath);
        return intent;
    }

    public static void startUpdateViewIntent(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_VIEW));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int dataId = intent.getIntExtra("data_id", 0);
        int accountId = intent.getIntExtra("account_id", 0);
        mSyncFlag = intent.getIntExtra("syncFlagKey", SyncManager.addIds(dataId, accountId));
        mAdapter = new SyncInfoAdapter(this, SyncManager.getOrLoadTask(mSyncFlag),
                ModelRegistry.getItem(dataId, accountId), mSyncFlag);
        RecyclerViewExpandableItemManager manager = new RecyclerViewExpandableItemManager(null);
        mWrappedAdapter = manager.createWrappedAdapter(mAdapter);
        manager.expandAll();
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mWrappedAdapter);
        manager.attachRecyclerView(list);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mUpdateReceiver, new IntentFilter(ACTION_UPDATE_VIEW));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mUpdateReceiver);
    }
}
