package obbetra.filexpert.view.activity.sync.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import obbetra.filexpert.R;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.command.SyncCommands;

/**
 * Sets the pair of a sync: the local folder and the folder in the account, prefilled from the
 * extras "localFilePathKey" and "netFilePathKey". Start stores the pair under "syncFlagKey" with
 * its "data_id" and "account_id" (the keys SyncManager.loadTask reads) and starts the sync.
 */
public class SyncGuideActivity extends AppCompatActivity {

    private int mDataId;
    private int mAccountId;
    private int mSyncFlag;

    private EditText mLocalView;
    private EditText mNetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_guide);
        Intent intent = getIntent();
        mDataId = intent.getIntExtra("data_id", 0);
        mAccountId = intent.getIntExtra("account_id", 0);
        mSyncFlag = intent.getIntExtra("syncFlagKey", SyncManager.addIds(mDataId, mAccountId));
        mLocalView = (EditText) findViewById(R.id.sync_guide_local);
        mNetView = (EditText) findViewById(R.id.sync_guide_net);
        mLocalView.setText(intent.getStringExtra("localFilePathKey"));
        mNetView.setText(intent.getStringExtra("netFilePathKey"));
        findViewById(R.id.sync_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync();
            }
        });
    }

    private void startSync() {
        String localPath = mLocalView.getText().toString();
        String netPath = mNetView.getText().toString();
        // Both folders are needed to make a pair.
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(netPath)) {
            return;
        }
        SyncManager.setIntSetting(mSyncFlag, "data_id", mDataId);
        SyncManager.setIntSetting(mSyncFlag, "account_id", mAccountId);
        SyncManager.setLocalFile(mSyncFlag, localPath);
        SyncManager.setNetUri(mSyncFlag, netPath);
        SyncCommands.startSyncPair(localPath, netPath, SyncManager.getSyncNetwork(mSyncFlag), mSyncFlag);
        finish();
    }
}
