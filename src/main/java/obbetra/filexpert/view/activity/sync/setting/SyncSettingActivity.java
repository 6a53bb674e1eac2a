/*
 * Shows and edits the options of one sync configuration, identified by the int extra
 * "syncFlagKey", as grouped SettingItem rows. initData reads every current value from SyncManager
 * into five groups; the third holds the auto-sync switch followed by the rows it enables. Clicks
 * are dispatched by each item's type code. Checkable rows flip and store a boolean, list rows open
 * a bottom dialog of string-array choices through showSyncSettingDialog and SyncSettingAdapter,
 * and link rows start another activity carrying the same flag. Toggling auto sync or immediate
 * upload also sends SyncCommands, so background work follows the stored settings.
 */
package obbetra.filexpert.view.activity.sync.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.logkit.core.Logger;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.common.FileLogger;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.command.SyncCommands;
import obbetra.filexpert.view.activity.setting.BaseSettingActivity;
import obbetra.filexpert.view.activity.setting.SettingItem;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.DialogView;

public class SyncSettingActivity extends BaseSettingActivity {

    /**
     * mAccountId and mDataId are read only from the intent, keeping 0 if it is absent, and are
     * only forwarded to SyncGuideActivity.
     */
    private int mAccountId;
    private int mDataId;
    /**
     * Key for every SyncManager and SyncCommands call here, also passed on to both child
     * activities; it is 0 when there is no intent.
     */
    private int mSyncFlag;

    /**
     * Cached in initData; the dialog handlers read it, so they depend on initData having run
     * before any click.
     */
    private Resources mResources;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mDataId = intent.getIntExtra("data_id", mDataId);
            mAccountId = intent.getIntExtra("account_id", mAccountId);
            mSyncFlag = intent.getIntExtra("syncFlagKey", 0);
        }
        mResources = getResources();
        mDataList = new ArrayList<>();
        // 同步设置
        List<SettingItem> syncSetting = new ArrayList<>();
        // Type codes here and below must match the cases in onChildItemClicked. Items built with 2
        // as the third argument are the ones toggled by flipping their checked state. Those built
        // with 1 open a dialog or another activity.
        SettingItem syncDirSetting = new SettingItem(29,
                getString(R.string.wz), 1);
        syncSetting.add(syncDirSetting);
        mDataList.add(syncSetting);
        List<SettingItem> syncSequence = new ArrayList<>();
        SettingItem skipHideFile = new SettingItem(30, getString(R.string.vr), 2);
        skipHideFile.setSubtitle(getString(R.string.vs));
        skipHideFile.setChecked(SyncManager.isSkipHideFile(mSyncFlag));
        syncSequence.add(skipHideFile);
        mDataList.add(syncSequence);
        // 自动备份
        List<SettingItem> autoSync = new ArrayList<>();
        SettingItem autoSyncItem = new SettingItem(31, getString(R.string.wl), 2);
        // Read once and applied to every later row of this group, so the four dependent rows start
        // disabled when auto sync is off; autoSync later updates them together.
        boolean syncEnabled = SyncManager.isAutoSyncEnabled(mSyncFlag);
        autoSyncItem.setChecked(SyncManager.isAutoSyncEnabled(mSyncFlag));
        autoSync.add(autoSyncItem);
        SettingItem autoSyncDuration = new SettingItem(32, getString(R.string.x4), 1);
        // The stored value is used directly as an index into the string array, so SyncManager must
        // return 0 to length-1. For example, a stored 2 shows the third entry. The a5, a4 and a3
        // rows below follow the same pattern.
        autoSyncDuration.setSubtitle(mResources.getStringArray(R.array.a2)[SyncManager.getAutoSyncDuration(mSyncFlag)]);
        autoSyncDuration.setEnabled(syncEnabled);
        autoSync.add(autoSyncDuration);

        SettingItem syncAfterChanged = new SettingItem(33, getString(R.string.wx), 2);
        syncAfterChanged.setSubtitle(getString(R.string.wy));
        syncAfterChanged.setChecked(SyncManager.isImmediatelyUpload(mSyncFlag));
        syncAfterChanged.setEnabled(syncEnabled);
        autoSync.add(syncAfterChanged);

        SettingItem syncPowerLimit = new SettingItem(34, getString(R.string.v_), 1);
        syncPowerLimit.setSubtitle(mResources.getStringArray(R.array.a5)[SyncManager.getSyncPower(mSyncFlag)]);
        syncPowerLimit.setEnabled(syncEnabled);
        autoSync.add(syncPowerLimit);

        SettingItem syncNetSetting = new SettingItem(35, getString(R.string.wa), 1);
        syncNetSetting.setSubtitle(mResources.getStringArray(R.array.a4)[SyncManager.getSyncNetwork(mSyncFlag)]);
        syncNetSetting.setEnabled(syncEnabled);
        autoSync.add(syncNetSetting);

        mDataList.add(autoSync);
        List<SettingItem> syncHistorySetting = new ArrayList<>();
        SettingItem syncLastTime = new SettingItem(36, getString(R.string.wj), 1);
        syncLastTime.setSubtitle(getResources().getStringArray(R.array.a3)[SyncManager.getSyncHistoryCount(mSyncFlag)]);
        syncHistorySetting.add(syncLastTime);
        mDataList.add(syncHistorySetting);
        // 消息设置
        List<SettingItem> notice = new ArrayList<>();
        // Type 39 opens SyncNoticeSettingActivity, whose toolbar title uses the same string.
        SettingItem syncNotice = new SettingItem(39, getString(R.string.a0p), 1);
        notice.add(syncNotice);
        mDataList.add(notice);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.x1);
    }

    @Override
    protected void onChildItemClicked(int groupPosition, int childPosition) {
        // The unchecked cast relies on initData storing only lists of SettingItem in mDataList.
        List<SettingItem> itemList = (List<SettingItem>) mDataList.get(groupPosition);
        SettingItem item = itemList.get(childPosition);
        if (item == null) {
            return;
        }
        // Dispatch is by type code, not position, so rows can be reordered in initData without
        // changing this switch.
        switch (item.getType()) {
            case 29:
                startSyncDirSetting();
                break;
            case 30:
                skipHideFile(groupPosition, childPosition, item);
                break;
            case 31:
                autoSync(groupPosition, childPosition, item);
                break;
            case 32:
                autoSyncDuration(groupPosition, childPosition, item);
                break;
            case 33:
                immediatelyUpload(groupPosition, childPosition, item);
                break;
            case 34:
                syncPowerLimit(groupPosition, childPosition, item);
                break;
            case 35:
                syncNetSetting(groupPosition, childPosition, item);
                break;
            case 36:
                syncHistorySaveTime(groupPosition, childPosition, item);
                break;
            case 39:
                startNoticeActivity();
                break;
            case 40:
                LogType(groupPosition, childPosition, item);
                break;
            case 41:
                timerType(groupPosition, childPosition, item);
                break;
            default:
                break;
        }
    }

    private void startSyncDirSetting() {
        // Forwards both identifiers plus the saved local path and network URI for this flag, so
        // the guide activity starts from the current pair.
        Intent intent = new Intent(SyncSettingActivity.this, SyncGuideActivity.class);
        intent.putExtra("data_id", mDataId);
        intent.putExtra("account_id", mAccountId);
        intent.putExtra("syncFlagKey", mSyncFlag);
        intent.putExtra("localFilePathKey", SyncManager.getLocalFileSetting(mSyncFlag));
        intent.putExtra("netFilePathKey", SyncManager.getNetUriSetting(mSyncFlag));
        startActivity(intent);
    }

    private void skipHideFile(int groupPosition, int childPosition, SettingItem item) {
        // The new value is the inverse of the shown state and is stored before the checkbox is
        // redrawn.
        boolean enabled = !item.isChecked();
        SyncManager.setSkipHideFile(mSyncFlag, enabled);
        refreshCheckBox(groupPosition, childPosition, item, enabled);
    }

    private void autoSync(int groupPosition, int childPosition, SettingItem item) {
        boolean enabled = !item.isChecked();
        SyncManager.setAutoSyncEnabled(mSyncFlag, enabled);
        // Sets the checked state directly and then refreshes the whole group instead of one
        // checkbox, because the dependent rows' enabled state changes too.
        item.setChecked(enabled);
        List<SettingItem> group = (List<SettingItem>) mDataList.get(groupPosition);
        int size = group.size();
        for (int i = 0; i < size; i++) {
            // Index 0 is the switch itself. Only the rows after it (duration, immediate upload,
            // power, network, as built in initData) follow the new value.
            if (i == 0) {
                continue;
            }
            SettingItem listItem = group.get(i);
            listItem.setEnabled(enabled);
        }
        refreshGroup(groupPosition);
        if (enabled) {
            // 每次重新开启sync是将之前的状态重新更改
            SyncManager.resetSyncState(mSyncFlag);
            // The period command gets the stored duration index, and the pair command gets the
            // saved local path and network URI for this flag.
            SyncCommands.startAssistPeriod(SyncManager.getAutoSyncDuration(mSyncFlag), mSyncFlag);
            SyncCommands.startSyncPair(SyncManager.getLocalFileSetting(mSyncFlag), SyncManager.getNetUriSetting(mSyncFlag), 0, mSyncFlag);
            // 此时若为修改后立即上传，则也停掉任务采集服务
            if (SyncManager.isImmediatelyUpload(mSyncFlag)) {
                // Sent after the period and pair commands. It matches immediatelyUpload, which
                // sends the same stop command when immediate upload is turned on while auto sync
                // is on.
                SyncCommands.startAssistStop(mSyncFlag);
            }
        } else {
            // On switch-off, the assist-sync command goes first. Retry follows only if immediate
            // upload is still set, which is the same command immediatelyUpload sends when that
            // option is turned off under auto sync.
            SyncCommands.startAssistSync(mSyncFlag);
            // 关闭定时任务，若此时立即上传开启，则也开启服务
            if (SyncManager.isImmediatelyUpload(mSyncFlag)) {
                SyncCommands.startAssistRetry(mSyncFlag);
            }
        }

    }

    private void timerType(int groupPosition, int childPosition, SettingItem item) {
        boolean enabled = !item.isChecked();
        SyncManager.setTimerType(mSyncFlag, enabled);
        refreshCheckBox(groupPosition, childPosition, item, enabled);
    }

    private void LogType(int groupPosition, int childPosition, SettingItem item) {
        boolean enabled = !item.isChecked();
        SyncManager.setLogType(mSyncFlag, enabled);
        refreshCheckBox(groupPosition, childPosition, item, enabled);
        if (enabled) {
            Logger.getInstance().addLogger(new FileLogger());
        } else {
            Logger.getInstance();
        }
    }

    private void immediatelyUpload(int groupPosition, int childPosition, SettingItem item) {
        boolean enabled = !item.isChecked();
        // Stored first, so the isAutoSyncEnabled branch and later autoSync calls see the new
        // value. Commands go out only while auto sync is on; otherwise autoSync sends the matching
        // ones when it is switched on.
        SyncManager.setImmediatelyUpload(mSyncFlag, enabled);
        refreshCheckBox(groupPosition, childPosition, item, enabled);
        // 若自动备份为开启状态，则进行操作
        if (SyncManager.isAutoSyncEnabled(mSyncFlag)) {
            // enables为true表示此时为修改后立即上传开启状态，若此时为开启，则需关闭定时任务
            if (enabled) {
                SyncCommands.startAssistStop(mSyncFlag);
            } else {
                // 此时关闭立即上传，需要开启定时任务
                SyncCommands.startAssistRetry(mSyncFlag);
            }
        }
    }

    private void startNoticeActivity() {
        Intent intent = new Intent(SyncSettingActivity.this, SyncNoticeSettingActivity.class);
        intent.putExtra("syncFlagKey", mSyncFlag);
        startActivity(intent);
    }

    /**
     * The dialog marks the stored duration as selected; for each tap, SyncSettingAdapter calls
     * onClick and then dataChanged.
     */
    private void autoSyncDuration(int groupPosition, int childPosition, SettingItem item) {
        showSyncSettingDialog(R.string.x4, mResources.getStringArray(R.array.a2),
                SyncManager.getAutoSyncDuration(mSyncFlag), new SyncSettingAdapter.OnClickCallBack() {

                    @Override
                    public void onClick(int position) {
                        // Only a changed choice is stored and restarts the period command with the
                        // new index. Tapping the already selected entry just closes the dialog
                        // through dataChanged.
                        if (position != SyncManager.getAutoSyncDuration(mSyncFlag)) {
                            SyncManager.setAutoSyncDuration(mSyncFlag, position);
                            // 修改同步周期，重新开启服务
                            SyncCommands.startAssistPeriod(
                                    SyncManager.getAutoSyncDuration(mSyncFlag), mSyncFlag);
                        }
                    }

                    @Override
                    public void dataChanged(int position) {
                        DialogManager.dismissCurrent();
                        // The subtitle comes from the tapped position, which onClick has already
                        // stored. For example, tapping the second entry stores 1 and shows entry 1
                        // of a2.
                        item.setSubtitle(mResources.getStringArray(R.array.a2)[position]);
                        refreshChild(groupPosition, childPosition);
                    }
                });

    }

    private void syncPowerLimit(int groupPosition, int childPosition, SettingItem item) {
        showSyncSettingDialog(R.string.v_, mResources.getStringArray(R.array.a5),
                SyncManager.getSyncPower(mSyncFlag), new SyncSettingAdapter.OnClickCallBack() {

                    public void onClick(int position) {
                        // Stored without comparison, even when the already selected entry is
                        // tapped again.
                        SyncManager.setSyncPower(mSyncFlag, position);
                    }

                    @Override
                    public void dataChanged(int position) {
                        DialogManager.dismissCurrent();
                        item.setSubtitle(mResources.getStringArray(R.array.a5)[position]);
                        refreshChild(groupPosition, childPosition);

                    }
                });

    }

    private void syncNetSetting(int groupPosition, int childPosition, SettingItem item) {
        showSyncSettingDialog(R.string.wa, mResources.getStringArray(R.array.a4),
                SyncManager.getSyncNetwork(mSyncFlag), new SyncSettingAdapter.OnClickCallBack() {
                    public void onClick(int position) {
                        // Like the power handler, this writes the tapped index unconditionally;
                        // dataChanged then updates the subtitle from the same index.
                        SyncManager.setSyncNetwork(mSyncFlag, position);
                    }

                    @Override
                    public void dataChanged(int position) {
                        DialogManager.dismissCurrent();
                        item.setSubtitle(mResources.getStringArray(R.array.a4)[position]);
                        refreshChild(groupPosition, childPosition);
                    }
                });
    }

    /**
     * Inflates layout ai and hides its own title view, since the dialog builder shows titleId. It
     * fills the RecyclerView with a SyncSettingAdapter that marks index, then shows the result
     * through DialogManager with a height sized to the number of entries.
     */
    private void showSyncSettingDialog(int titleId, String[] data, int index, SyncSettingAdapter.OnClickCallBack callBack) {
        View rootView = View.inflate(SyncSettingActivity.this, R.layout.ai, null);
        // 将标题隐藏
        TextView title = (TextView) rootView.findViewById(R.id.gj);
        title.setVisibility(View.GONE);
        RecyclerView listView = (RecyclerView) rootView.findViewById(R.id.gl);
        LinearLayoutManager manager = new LinearLayoutManager(SyncSettingActivity.this);
        listView.setLayoutManager(manager);
        SyncSettingAdapter adapter = new SyncSettingAdapter(data, index, callBack);
        listView.setAdapter(adapter);

        DialogView.Builder builder = new DialogView.Builder(SyncSettingActivity.this);
        builder.setTitleRes(titleId);
        builder.setCustomView(rootView);
        // Allows 48dp per entry plus 62dp for the rest. For example, three entries give 3*48+62 =
        // 206dp, each part converted to pixels separately.
        int dialogHeight = data.length * DensityUtils.dpToPx(48) + DensityUtils.dpToPx(62);
        DialogManager.showDialog(SyncSettingActivity.this, builder.create(), true, dialogHeight);
    }

    private void syncHistorySaveTime(int groupPosition, int childPosition, SettingItem item) {
        showSyncSettingDialog(R.string.wj, mResources.getStringArray(R.array.a3),
                SyncManager.getSyncHistoryCount(mSyncFlag), new SyncSettingAdapter.OnClickCallBack() {
                    public void onClick(int position) {
                        SyncManager.setSyncHistory(mSyncFlag, position);
                    }

                    @Override
                    public void dataChanged(int position) {
                        DialogManager.dismissCurrent();
                        // Unlike the other handlers, this reads the index back from SyncManager
                        // instead of using position. It shows the same entry because onClick
                        // stored position just before.
                        item.setSubtitle(getResources().getStringArray(R.array.a3)[SyncManager.getSyncHistoryCount(mSyncFlag)]);
                        refreshChild(groupPosition, childPosition);
                    }
                });

    }

}
