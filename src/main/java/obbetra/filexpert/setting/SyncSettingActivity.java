/*
 * Main sync settings screen for one sync type and mode, both read from the launching intent.
 * onCreate sets these up, together with a plugin file URI and a SyncController, before the base
 * onCreate loads the rows. Of the nine rows, one opens a direction or folder screen and four flip
 * int flags (1 or 0) through the SyncController. The other four open single-choice dialogs whose
 * selected index is stored and shown as the row's detail text. Flipping the immediate-upload row
 * also passes the new value to a content provider client.
 */
package obbetra.filexpert.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.sync.SelectFolderActivity;
import obbetra.filexpert.sync.SyncController;
import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.sync.SyncExtras;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.utils.statistics.StatisticsTracker;

public class SyncSettingActivity extends MySettingBase{

    /**
     * These are row ids that onItemClick matches against the clicked view's tag.
     * SyncDirSettingActivity declares its own dirId with the same value.
     */
    private final int dirId = 1;
    private final int hiddenId = 2;
    private final int intervalId = 3;
    private final int uploadId = 4;
    private final int powerId = 5;
    private final int networkId = 6;
    private final int historyId = 7;
    private final int notifyId = 8;
    private final int errorNotifyId = 9;
    /**
     * These are protected so that SyncDirSettingActivity can pass them to its own adapter.
     */
    protected int syncType;
    protected int syncMode;
    protected SyncController syncManager;

    Uri pluginUri;
    /**
     * This is created at construction time, before onCreate, using the application context and a
     * fixed provider authority.
     */
    FeContentProviderClient syncClient = new FeContentProviderClient(FeApplicationBase.getAppContext(), "obbetra.filexpertcore.contentprovider.syncsetting");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sync type and mode must be known before the base class loads the items
        Intent data = getIntent();
        // If there is no intent, or an extra is missing, the type falls back to 4099 and the mode
        // to 1.
        if (data != null) {
            syncType = data.getIntExtra(SyncExtras.SYNC_TYPE, 4099);
            syncMode = data.getIntExtra(SyncExtras.SYNC_MODE, 1);
        } else {
            syncType = 4099;
            syncMode = 1;
        }
        // The plugin name for this sync type becomes the URI that is sent to monitorLocalCommand
        // when the upload row changes.
        String pluginName = (String) StatisticsTracker.getPluginNames().get(syncType);
        pluginUri = FeContentProviderClient.buildPluginFileUri(pluginName);

        // The controller must exist before super.onCreate, because loadItems reads every value
        // through it.
        syncManager = new SyncController(syncType, syncMode);

        super.onCreate(savedInstanceState);
    }

    @Override
    public String getSettingTitle() {
        return getString(R.string.sync_settings);
    }

    @Override
    public void loadItems() {
        settingItems = new ArrayList<>();
        // The last argument is false for rows that show a choice or open a screen, and true for
        // rows toggled in place.
        SettingItem itemFirst = new SettingItem(dirId, getString(R.string.sync_direc), getString(R.string.sync_direc_settings), false);
        settingItems.add(itemFirst);
        SettingItem itemSecond = new SettingItem(hiddenId, getString(R.string.sync_forbid_hiddden), getString(R.string.sync_noshow_hidden), true);
        // Flags are stored as ints, where 1 means checked and the default is 1.
        boolean isChecked = syncManager.getInt("notSyncFile", 1) == 1;
        itemSecond.setChecked(isChecked);
        settingItems.add(itemSecond);

        // The stored index selects the detail text from the string array. For example, the default
        // 3 shows the fourth entry of sync_auto_duration. A stored index beyond the array length
        // throws ArrayIndexOutOfBoundsException.
        int itemId = syncManager.getInt("autoSyncDuration", 3);
        String[] strArray = getResources().getStringArray(R.array.sync_auto_duration);
        SettingItem itemThird = new SettingItem(intervalId, getString(R.string.sync_interval), strArray[itemId], false);
        settingItems.add(itemThird);

        SettingItem itemForth = new SettingItem(uploadId, getString(R.string.sync_upload_now), getString(R.string.sync_upload_imme), true);
        isChecked = syncManager.getInt("immediatelyUpload", 1) == 1;
        itemForth.setChecked(isChecked);
        settingItems.add(itemForth);

        // The defaults are 1 for power here, 0 for network and 2 for history. The dialogs below
        // use the same defaults, so the preselected item matches the text shown.
        itemId = syncManager.getInt("syncPower", 1);
        strArray = getResources().getStringArray(R.array.sync_power);
        SettingItem itemFifth = new SettingItem(powerId, getString(R.string.sync_start_when), strArray[itemId], false);
        settingItems.add(itemFifth);

        itemId = syncManager.getInt("syncNetwork", 0);
        strArray = getResources().getStringArray(R.array.sync_network);
        SettingItem itemSixth = new SettingItem(networkId, getString(R.string.sync_network), strArray[itemId], false);
        settingItems.add(itemSixth);

        itemId = syncManager.getInt("syncHistory", 2);
        strArray = getResources().getStringArray(R.array.sync_history);
        SettingItem itemSeventh = new SettingItem(historyId, getString(R.string.sync_histroy), strArray[itemId], false);
        settingItems.add(itemSeventh);

        SettingItem itemEighth = new SettingItem(notifyId, getString(R.string.sync_notice), getString(R.string.sync_notify_status), true);
        isChecked = syncManager.getInt("syncNotify", 1) == 1;
        itemEighth.setChecked(isChecked);
        settingItems.add(itemEighth);

        SettingItem itemNinth = new SettingItem(errorNotifyId, getString(R.string.sync_notice_error), getString(R.string.sync_notify_error), true);
        isChecked = syncManager.getInt("syncErrorNotify", 1) == 1;
        itemNinth.setChecked(isChecked);
        settingItems.add(itemNinth);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int itemId = (int)view.getTag(R.id.tag_setting_id_second);
        CheckBox checkbox = (CheckBox)view.findViewById(R.id.setting_checkbox);
        // The detail view is passed to the dialogs so that their listeners can update this row's
        // text after a choice.
        TextView detail = (TextView)view.findViewById(R.id.setting_detail);
        boolean isChecked = false;
        switch (itemId) {
            case dirId:
                String syncUri = syncManager.getString("syncLocalFile", "");
                String netUri = syncManager.getString("syncNetUri", "");
                // SyncDirSettingActivity opens only when both a local path and a network URI are
                // stored. Otherwise the folder picker opens at the storage root, carrying the same
                // type and mode.
                if (!TextUtils.isEmpty(syncUri) && !TextUtils.isEmpty(netUri)) {
                    Intent intent = new Intent(SyncSettingActivity.this, SyncDirSettingActivity.class);
                    intent.putExtra(SyncExtras.SYNC_TYPE, syncType);
                    intent.putExtra(SyncExtras.SYNC_MODE, syncMode);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SyncSettingActivity.this, SelectFolderActivity.class);
                    String rootPath = MimeUtils.getRootPath();
                    // If no root path is found, nothing is launched.
                    if (!TextUtils.isEmpty(rootPath)) {
                        String uri = FeContentProviderContractBase.buildLocalFileString(rootPath);
                        intent.putExtra("syncSelectUri", uri);
                        intent.putExtra("syncSelectRoot", rootPath);
                        intent.putExtra(SyncExtras.SYNC_TYPE, syncType);
                        intent.putExtra(SyncExtras.SYNC_MODE, syncMode);
                        startActivity(intent);
                    }
                }
                break;
            case hiddenId:
                isChecked = syncManager.getInt("notSyncFile", 1) == 1;
                isChecked = isChecked ? false : true;
                syncManager.putInt("notSyncFile", isChecked ? 1 : 0);
                checkbox.setChecked(isChecked);
                break;
            case intervalId:
                showIntervalDialog(detail);
                break;
            case uploadId:
                isChecked = syncManager.getInt("immediatelyUpload", 1) == 1;
                isChecked = isChecked ? false : true;
                syncManager.putInt("immediatelyUpload", isChecked ? 1 : 0);
                checkbox.setChecked(isChecked);
                // After the new flag is stored, the provider client is told the new state along
                // with the plugin URI and the mode.
                syncClient.monitorLocalCommand(pluginUri, isChecked, syncMode);
                break;
            case powerId:
                showPowerDialog(detail);
                break;
            case networkId:
                showNetworkDialog(detail);
                break;
            case historyId:
                showHistoryDialog(detail);
                break;
            case notifyId:
                isChecked = syncManager.getInt("syncNotify", 1) == 1;
                isChecked = isChecked ? false : true;
                syncManager.putInt("syncNotify", isChecked ? 1 : 0);
                checkbox.setChecked(isChecked);
                break;
            case errorNotifyId:
                isChecked = syncManager.getInt("syncErrorNotify", 1) == 1;
                isChecked = isChecked ? false : true;
                syncManager.putInt("syncErrorNotify", isChecked ? 1 : 0);
                checkbox.setChecked(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * The stored index preselects an item. Saving the new choice and updating the detail text are
     * left to IntervalSelectListener, which receives the row's TextView, the labels and the
     * builder.
     */
    public void showIntervalDialog(TextView detail) {
        int itemId = syncManager.getInt("autoSyncDuration", 3);
        String[] strArray = getResources().getStringArray(R.array.sync_auto_duration);
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.sync_interval);
        builder.setSingleChoiceItems(R.array.sync_auto_duration, itemId, new IntervalSelectListener(this, detail, strArray, builder));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * This follows the same pattern as the interval dialog, using the "syncPower" key with default
     * 1 and PowerSelectListener.
     */
    public void showPowerDialog(TextView detail) {
        int itemId = syncManager.getInt("syncPower", 1);
        String[] strArray = getResources().getStringArray(R.array.sync_power);
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.sync_start_when);
        builder.setSingleChoiceItems(R.array.sync_power, itemId, new PowerSelectListener(this, detail, strArray, builder));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * This follows the same pattern, using the "syncNetwork" key with default 0 and
     * NetworkSelectListener.
     */
    public void showNetworkDialog(TextView detail) {
        int itemId = syncManager.getInt("syncNetwork", 0);
        String[] strArray = getResources().getStringArray(R.array.sync_network);
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.sync_network);
        builder.setSingleChoiceItems(R.array.sync_network, itemId, new NetworkSelectListener(this, detail, strArray, builder));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * This follows the same pattern, using the "syncHistory" key with default 2 and
     * HistorySelectListener.
     */
    public void showHistoryDialog(TextView detail) {
        int itemId = syncManager.getInt("syncHistory", 2);
        String[] strArray = getResources().getStringArray(R.array.sync_history);
        FeDialog.Builder builder = new FeDialog.Builder(this);
        builder.setTitle(R.string.max_sync_period);
        builder.setSingleChoiceItems(R.array.sync_history, itemId, new HistorySelectListener(this, detail, strArray, builder));
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
