/*
 * Builds a single-group settings screen with two checkable notification options for the sync
 * configuration given by the int extra "syncFlagKey", and writes each toggle straight to
 * SyncManager. initData reads the flag and seeds each item's checked state from SyncManager. A
 * click is routed by the item's type code to a handler that flips the value, stores it, and
 * redraws the checkbox.
 */
package obbetra.filexpert.view.activity.sync.setting;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.view.activity.setting.BaseSettingActivity;
import obbetra.filexpert.view.activity.setting.SettingItem;

public class SyncNoticeSettingActivity extends BaseSettingActivity {

    /**
     * Key passed to every SyncManager call here; it stays 0 when the activity was started without
     * an intent.
     */
    private int mSyncFlag;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mSyncFlag = intent.getIntExtra("syncFlagKey", 0);
        }
        // The type codes 37 and 38 given to the items must match the cases in onChildItemClicked,
        // which dispatches by type rather than by row position.
        List<SettingItem> notice = new ArrayList<>();
        SettingItem syncNotice = new SettingItem(37, getString(R.string.wc), 2);
        syncNotice.setSubtitle(getString(R.string.wd));
        syncNotice.setChecked(SyncManager.isSyncNotify(mSyncFlag));
        notice.add(syncNotice);
        SettingItem errorNotice = new SettingItem(38, getString(R.string.vm), 2);
        errorNotice.setSubtitle(getString(R.string.vn));
        errorNotice.setChecked(SyncManager.isSyncErrorNotify(mSyncFlag));
        notice.add(errorNotice);
        mDataList = new ArrayList<>();
        mDataList.add(notice);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.a0p);
    }

    @Override
    protected void onChildItemClicked(int groupPosition, int childPosition) {
        // The unchecked cast relies on initData having stored only lists of SettingItem in
        // mDataList.
        List<SettingItem> itemList = (List<SettingItem>) mDataList.get(groupPosition);
        SettingItem item = itemList.get(childPosition);
        if (item == null) {
            return;
        }
        switch (item.getType()) {
        case 37:
            syncNotify(groupPosition, childPosition, item);
            break;
        case 38:
            syncErrorNotify(groupPosition, childPosition, item);
            break;
        }
    }

    private void syncNotify(int groupPosition, int childPosition, SettingItem item) {
        // The new value is the inverse of what the row shows, and it is written to SyncManager
        // before the checkbox is refreshed, so storage and display agree after each click.
        boolean enabled = !item.isChecked();
        SyncManager.setSyncNotify(mSyncFlag, enabled);
        refreshCheckBox(groupPosition, childPosition, item, enabled);
    }

    private void syncErrorNotify(int groupPosition, int childPosition, SettingItem item) {
        boolean enabled = !item.isChecked();
        SyncManager.setSyncErrorNotify(mSyncFlag, enabled);
        refreshCheckBox(groupPosition, childPosition, item, enabled);
    }
}
