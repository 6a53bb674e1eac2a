/*
 * Builds one settings group for app backups: a backup-folder row and two checkbox rows, each with
 * its current value read from preferences. Taps are routed by each item's type code. The two
 * toggles store the opposite of the current value and then update the checkbox. Choosing a folder
 * opens ChoiceFileActivity with request code 100. When a confirmed path comes back,
 * onActivityResult saves it and rebuilds the list so the row shows the new path.
 */
package obbetra.filexpert.view.activity.setting;

import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.view.activity.choicefile.ChoiceFileActivity;

public class BackupSettingActivity extends BaseSettingActivity {

	private boolean toggleState;

	@Override
	protected String getToolbarTitle() {
		return getString(R.string.bi);
	}

	@Override
	protected void initData() {
		mDataList = new ArrayList<List<SettingItem>>();
		List<SettingItem> groups = new ArrayList<SettingItem>();
		SettingItem item = new SettingItem(20, getString(R.string.rv));
		String path = PreferenceUtils.getString3(this, "app_backup_path",
				FileUtils2.getDefaultPath());
		// An empty stored path is replaced by a backup_apps folder under external storage, but
		// only for the subtitle; nothing is written back to preferences here.
		item.setSubtitle(TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getPath()
				+ "/backup_apps" : path);
		groups.add(item);

		SettingItem apkItem = new SettingItem(21, getString(R.string.bj), 2);
		apkItem.setChecked(PreferenceUtils.getBoolean3(this, "app_install_backup", false));

		groups.add(apkItem);

		SettingItem uninstallItem = new SettingItem(22, getString(R.string.bk), 2);
		uninstallItem.setChecked(PreferenceUtils
				.getBoolean3(this, "app_uninstall_backup", false));
		groups.add(uninstallItem);

		mDataList.add(groups);
	}

	@Override
	protected void onChildItemClicked(int groupPosition, int childPosition) {
		List<SettingItem> children = mDataList.get(groupPosition);
		// Type codes 20, 21 and 22 match the items created in initData; any other code, or a null
		// item, is ignored.
		SettingItem current = children.get(childPosition);
		if (current != null) {
			switch (current.getType()) {
			case 20:
				chooseBackupPath();
				break;
			case 21:
				toggleInstallBackup(groupPosition, childPosition, current);
				break;
			case 22:
				toggleUninstallBackup(groupPosition, childPosition, current);
				break;
			default:
				break;
			}
		}
	}

	private void toggleUninstallBackup(int groupPosition, int childPosition, SettingItem current) {
		// toggleState keeps the value read before the flip, and its negation is both stored and
		// shown. For example, a stored false writes true and checks the box.
		toggleState = PreferenceUtils.getBoolean2("app_uninstall_backup", false);
		PreferenceUtils.putBoolean3(this, "app_uninstall_backup", !toggleState);
		refreshCheckBox(groupPosition, childPosition, current, !toggleState);
	}

	private void toggleInstallBackup(int groupPosition, int childPosition, SettingItem current) {
		// Same read, negate, store and refresh steps as the uninstall toggle, under the
		// app_install_backup key.
		toggleState = PreferenceUtils.getBoolean2("app_install_backup", false);
		PreferenceUtils.putBoolean3(this, "app_install_backup", !toggleState);
		refreshCheckBox(groupPosition, childPosition, current, !toggleState);

	}

	private void chooseBackupPath() {
		// The folder picker opens at the saved path, or at FileUtils2's default when none is
		// stored.
		String path = PreferenceUtils.getString3(this, "app_backup_path",
				FileUtils2.getDefaultPath());
		Intent intent = new Intent(this, ChoiceFileActivity.class);
		intent.putExtra("start_path", path);
		intent.putExtra("operation_title", getString(R.string.cc));
		// Request code 100 must match the check in onActivityResult, or the chosen path is never
		// saved.
		this.startActivityForResult(intent, 100, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
			// A path is stored only when RESULT_OK, code 100 and non-null data all hold and the
			// result_ok_key extra is true.
			if (data.getBooleanExtra("result_ok_key", false)) {
				PreferenceUtils.putString3(this, "app_backup_path",
						data.getStringExtra("confirm_path"));
				// Rebuilding mDataList from preferences lets refreshChild(0, 0) show the new
				// subtitle.
				initData();
				refreshChild(0, 0);
			}
		}
	}
}
