/*
 * Shows the app-manager settings, reading each value from coreManager and writing it back as rows
 * are clicked. loadItems builds four rows: a show-all-apps check box, the backup directory with
 * its path as detail, and two auto-backup check boxes. onItemClick finds the row by the id kept in
 * the view tag, toggles the stored flag and updates the box. The backup-directory row opens a
 * folder picker with request code 314. onActivityResult then puts the returned path into the
 * second row, so that row must stay at index 1.
 */
package obbetra.filexpert.setting;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.dialog.FunctionDialog.copy2.FileCopyToActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class AppSettingActivity extends MySettingBase {
    /**
     * Row ids are read back from the view tag in onItemClick, so each must be unique on this
     * screen.
     */
    private final int idAllApps = 1;
    private final int idBackupDir = 2;
    private final int idBackupOption = 3;
    private final int idAutoInstall = 4;
    private final int idAutoUninstall = 5;
    @Override
    public String getSettingTitle() {
        return getString(R.string.app_manager_settings);
    }

    @Override
    public void loadItems() {
        // A fresh list on every call means calling loadItems again replaces the rows rather than
        // adding them twice.
        settingItems = new ArrayList<>();
        SettingItem item = new SettingItem(idAllApps, getString(R.string.all_apps), getString(R.string.all_apps_detail),true);
        boolean showAllApps = coreManager.getBoolean("showAllApp", false);
        item.setChecked(showAllApps);
        settingItems.add(item);
        // The path falls back in steps: the stored value, else the default from MimeUtils, and if
        // that is also empty, the external storage root plus "/backup_apps".
        String strDefault = MimeUtils.getAppBackupPath();
        String value = coreManager.getString("appBackupPath", strDefault);
        if (TextUtils.isEmpty(value)) {
            value = Environment.getExternalStorageDirectory().getPath() + "/backup_apps";
        }
        // The detail holds the backup path, and onActivityResult overwrites it by index 1, so this
        // row must be added second.
        item = new SettingItem(idBackupDir, getString(R.string.settings_backup_app_dir), value,false);
        settingItems.add(item);
        item = new SettingItem(idAutoInstall, getString(R.string.app_backup_install),null,true);
        item.setChecked(coreManager.getBoolean("autoBackupInstall", false));
        settingItems.add(item);
        item = new SettingItem(idAutoUninstall, getString(R.string.app_backup_uninstall),null,true);
        item.setChecked(coreManager.getBoolean("autoBackupUninstall", false));
        settingItems.add(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row view must carry an Integer under this tag; a missing tag fails when the value
        // is unboxed.
        int tag = (Integer) view.getTag(R.id.tag_setting_id_second);
        CheckBox cb = (CheckBox) view.findViewById(R.id.setting_checkbox);
        if (tag == idAllApps) {
            EventStatistics.onEvent(308);
            // The new value is the opposite of the box as drawn, and it is stored before the box
            // is flipped, so the two agree.
            coreManager.putBoolean("showAllApp", !cb.isChecked());
            cb.setChecked(!cb.isChecked());
            // Rebuilds the app list through the app content provider so the new show-all choice
            // takes effect.
            MimeUtils.refreshAppList(new FeContentProviderClient(this, "obbetra.filexpertcore.contentprovider.app"),coreManager);
        } else if (tag == idBackupDir) {
            EventStatistics.onEvent(309);
            Intent it = new Intent(AppSettingActivity.this, FileCopyToActivity.class);
            // Same fallback as in loadItems, so the picker opens at the folder the row shows.
            String strDefault = MimeUtils.getAppBackupPath();
            String value = coreManager.getString("appBackupPath", strDefault);
            if (TextUtils.isEmpty(value)) {
                value = Environment.getExternalStorageDirectory().getPath() + "/backup_apps";
            }
            it.putExtra("DLG_TITLE", R.string.choice_dir);
            it.putExtra("SHOW_TAB_LIMIT", 1);
            it.putExtra("START_PATH", value);
            it.putExtra("IS_FILE_OPER", false);
            it.putExtra("selectFilePathMode", "selectAppBackupDir");
            // 314 must match the case in onActivityResult, or the chosen folder is never shown.
            startActivityForResult(it, 314);
        } else if (tag == idBackupOption) {
            boolean b = cb.isChecked();
            cb.setChecked(!b);
            coreManager.putBoolean("appBackupOption", !b);
            // Turning the backup option on or off sets both auto-backup flags to the same new
            // value. The rows are then rebuilt and the adapter reset so their boxes redraw.
            if (!b) {
                coreManager.putBoolean("autoBackupInstall", true);
                coreManager.putBoolean("autoBackupUninstall", true);
            } else {
                coreManager.putBoolean("autoBackupInstall", false);
                coreManager.putBoolean("autoBackupUninstall", false);
            }
            loadItems();
            resetAdapter();
        } else if (tag == idAutoInstall) {
            // The stored flag, not the box, decides the new value; the box is then set to match
            // it.
            boolean autoInstall = coreManager.getBoolean("autoBackupInstall", false);
            coreManager.putBoolean("autoBackupInstall", !autoInstall);
            cb.setChecked(!autoInstall);
        } else if (tag == idAutoUninstall) {
            boolean autoUninstall = coreManager.getBoolean("autoBackupUninstall", false);
            coreManager.putBoolean("autoBackupUninstall", !autoUninstall);
            cb.setChecked(!autoUninstall);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker returns no Intent, the row keeps its current path.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 314:
                // Only the row's shown detail is changed here, and refreshList redraws it.
                String path = data.getStringExtra("desPath");
                settingItems.get(1).setDetail(path);
                refreshList();
                break;
        }
    }
}
