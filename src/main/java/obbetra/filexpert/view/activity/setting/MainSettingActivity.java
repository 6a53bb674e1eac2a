/*
 * Builds and handles the main settings list. initData turns preferences, update-check state and
 * stored user accounts into ordered SettingGroups in mDataList. onChildClick switches on each
 * row's integer type: most cases flip a boolean preference and update the row's checkbox, while
 * others open screens. Screens opened for a result report back through onActivityResult request
 * codes 100–104, which re-read preferences and may call refresh. refresh rebuilds the data and
 * then runs the base refresh. The activity stays registered with EventBus from onCreate to
 * onDestroy, and re-themes itself on changeSkin events.
 */
package obbetra.filexpert.view.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import obbetra.filexpert.R;
import obbetra.filexpert.ads.AdRemovalChecker;
import obbetra.filexpert.analytics.EventTracker;
import obbetra.filexpert.common.event.AccountStatistics;
import obbetra.filexpert.common.event.AppEvent;
import obbetra.filexpert.common.event.AppEventType;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.common.util.PrefsHelper;
import obbetra.filexpert.common.util.RootUtils;
import obbetra.filexpert.common.util.SafeBoxHintUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.lifecycle.UpdateChecker;
import obbetra.filexpert.orm.dao.UserAccount;
import obbetra.filexpert.orm.helper.DbHelper;
import obbetra.filexpert.update.UpdateDownloader;
import obbetra.filexpert.view.activity.about.AboutActivity;
import obbetra.filexpert.view.activity.choicefile.ChoiceFileActivity;
import obbetra.filexpert.view.activity.feedback.FeedbackActivity;
import obbetra.filexpert.view.activity.login.LoginTask;
import obbetra.filexpert.view.activity.safebox.SafeBoxLockActivity;
import obbetra.filexpert.view.theme.ThemeManager;
import obbetra.filexpert.view.ui.dialog.DialogHelper;

public class MainSettingActivity extends SettingActivity {

	/**
	 * Kept so click handling can pass the matching item to notifyCheckbox. initData reassigns them
	 * on each rebuild, and adMobItem only when the ad row is added.
	 */
	private SettingItem rootItem, showHeaderItem, showHideItem, installBackupItem,
			uninstallBackupItem, adMobItem, cryptoGuardItem, showDirInfoItem;

	/**
	 * Built in setupSkin and switched again in applyTheme when a changeSkin event arrives.
	 */
	private com.themekit.core.ThemeChanger skinHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so a destroyed activity no longer receives
		// events.
		EventBus.getDefault().register(this);
		setupSkin();
	}
	
	private void setupSkin() {
		// Binds each view id to a theme attribute for its background or text color, then applies
		// the current theme at once.
		skinHelper = new com.themekit.core.ThemeChanger.Builder(this).backgroundColor(R.id.ea, R.attr.aj)
				.backgroundColor(R.id.pf, R.attr.aj).backgroundColor(R.id.pg, R.attr.h).textColor(R.id.pk, R.attr.j).textColor(R.id.ja, R.attr.ah).backgroundColor(R.id.iw, R.attr.h).build();
		skinHelper.setTheme(ThemeManager.getCurrentTheme());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The codes match the startActivityForResult calls in onChildClick: 100 is the backup
		// folder chooser, 101 the first CryptoGuard setup, 102 the lock for an open CryptoGuard,
		// 103 the password change and 104 reopening.
		switch (requestCode) {
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					boolean isResultOk = data.getBooleanExtra("result_ok_key", false);
					if (isResultOk) {
						refresh();
					}
				}
			}
			break;
		case 101:
			// resultCode is not checked here. Setup counts as done only when both the email and
			// password are now stored, and then the opened flag is set and the list rebuilt.
			String email = PrefsHelper.getString(this, "cryptoguard_email", null);
			String password = PrefsHelper.getString(this, "cryptoguard_password", null);
			if (email != null && password != null) {
				PrefsHelper.putBoolean(this, "cryptoguard_opened", true);
				DensityUtils.showMessage(mListView,
						getString(2131165346));
				refresh();
			}

			break;
		case 102:
			// If the lock screen cleared the opened flag, the list is rebuilt so the switch shows
			// off and rows 13 and 14 disappear.
			boolean b = PrefsHelper.getBoolean("cryptoguard_opened", false);
			if (!b) {
				refresh();
				DensityUtils.showMessage(mListView, getString(R.string.dn));
			}

			break;
		case 103:
			int isFromUnlockSCT = PrefsHelper.getInt("cryptoguard_reset_password", 0);

			// A message appears only when the stored value is 2. The default 0, or any other
			// value, shows nothing.
			if (isFromUnlockSCT == 2) {
				DensityUtils.showMessage(mListView, getString(R.string.dp));
			}
			break;

		case 104:
			// Reopening succeeded only if the lock screen set the opened flag back to true.
			if (PrefsHelper.getBoolean("cryptoguard_opened", false)) {
				refresh();
				DensityUtils.showMessage(mListView, getString(2131165346));
			}
			break;
		}

	}

	/**
	 * Resets the toggles to false and showPrintTipDlg to true, stores a backup path, then rebuilds
	 * the list so the checkboxes match.
	 */
	final void initDefaultPreferences() {
		PrefsHelper.putBoolean(this, "show_hide", false);
		PrefsHelper.putBoolean(this, "show_header", false);
		PrefsHelper.putBoolean(this, "root", false);
		PrefsHelper.putBoolean(this, "app_install_backup", false);
		PrefsHelper.putBoolean(this, "app_uninstall_backup", false);
		PrefsHelper.putBoolean(this, "showPrintTipDlg", true);

		String path = StorageUtils.getDefaultBackupPath();
		// An empty default path falls back to "<external storage root>/backup_apps". initData
		// applies the same fallback.
		PrefsHelper.putString(this, "app_backup_path", TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getPath() + "/backup_apps" : path);
		refresh();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		// The row's type tag. initData uses the same numbers as the first SettingItem argument,
		// and unknown values fall through to default.
		int itemType = (Integer) v.getTag(R.id.s);
		switch (itemType) {
		case 0:
			SettingLinks.openGeneral(this);
			break;
		// 版本检查更新
		case 1:
			// Acts on a pending update only when the static flag, the stored preference and
			// updateInfo all agree. updateType 1 downloads in the app, and any other type goes to
			// openUpdate.
			if (UpdateChecker.hasNewVersion && PrefsHelper.getBoolean(this, "has_new_version", false)
					&& UpdateChecker.updateInfo != null) {
				if (UpdateChecker.updateType == 1) {
					new UpdateDownloader(this, UpdateChecker.updateData);
				} else {
					UpdateChecker.openUpdate(this);
				}

				// Clearing the flag before refresh makes initData show the plain label without the
				// "New" badge. The event then updates the menu icon elsewhere.
				UpdateChecker.hasNewVersion = false;
				refresh();
				EventBus.getDefault().post(new AppEvent(AppEventType.updateSetMenuIcon, null));
			} else {
				// With no pending update, this runs a check and still clears the flag and rebuilds
				// the list.
				UpdateChecker.checkUpdate(this, true);
				UpdateChecker.hasNewVersion = false;
				refresh();
			}
			break;
		// 默认显示隐藏文件
		case 2:
			// The same read, write-inverse, update-checkbox pattern is used by cases 3, 18, 6, 7
			// and the root branch of case 4.
			boolean b1 = PrefsHelper.getBoolean("show_hide", false);
			PrefsHelper.putBoolean(this, "show_hide", !b1);
			notifyCheckbox(v, !b1, showHideItem);
			AccountStatistics.sendRefresh(512);
			break;
		// 默认显示分组头
		case 3:
			boolean b = PrefsHelper.getBoolean("show_header", false);
			PrefsHelper.putBoolean(this, "show_header", !b);
			notifyCheckbox(v, !b, showHeaderItem);
			// b is the old value, so the statistic is sent only when the header is being turned
			// on.
			if (!b) {
				AccountStatistics.sendHeaderEnabled();
			}
			break;
		// 默认显示文件夹大小和文件数
		case 18:
			boolean b7 = PrefsHelper.getBoolean("show_dir_info", false);
			PrefsHelper.putBoolean(this, "show_dir_info", !b7);
			notifyCheckbox(v, !b7, showDirInfoItem);
			AccountStatistics.sendRefresh(512);
			break;	
		// root权限
		case 4:
			// Without root the preference stays unchanged and only a message appears.
			if (!RootUtils.isRootAvailable()) {
				DensityUtils.showMessage(
						findViewById(R.id.ea),
						getString(R.string.k3));
			} else {
				boolean b2 = PrefsHelper.getBoolean("root", false);
				PrefsHelper.putBoolean(this, "root", !b2);
				notifyCheckbox(v, !b2, rootItem);
			}
			break;
		// 备份文件夹
		case 5:
			// The chooser opens at the current backup path, and its result comes back as request
			// 100.
			String path = PrefsHelper.getString(this, "app_backup_path",
					StorageUtils.getDefaultBackupPath());
			Intent intent1 = new Intent(this, ChoiceFileActivity.class);
			intent1.putExtra("start_path", path);
			startActivityForResult(intent1, 100, null);
			break;
		// 备份安装的应用
		case 6:
			boolean b3 = PrefsHelper.getBoolean("app_install_backup", false);
			PrefsHelper.putBoolean(this, "app_install_backup", !b3);
			notifyCheckbox(v, !b3, installBackupItem);
			break;
		// 备份卸载的应用
		case 7:
			boolean b4 = PrefsHelper.getBoolean("app_uninstall_backup", false);
			PrefsHelper.putBoolean(this, "app_uninstall_backup", !b4);
			notifyCheckbox(v, !b4, uninstallBackupItem);
			break;
		// 操作帮助
		case 8:
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		// 反馈意见
		case 9:
			Intent intent2 = new Intent(this, FeedbackActivity.class);
			startActivity(intent2);
			break;
		// 关于
		case 10:
			Intent intent3 = new Intent(this, AboutActivity.class);
			startActivity(intent3);
			break;
		// 添加桌面快捷方式
		case 11:
			AddShortcutListener listener = new AddShortcutListener(
					this);
			DialogHelper.showConfirm(this,
					getString(R.string.mi),
					listener);
			break;
		// CryptoGuard Switch
		case 12:
			boolean isOpenedCG = PrefsHelper.getBoolean(this, "cryptoguard_opened", false);
			String email = PrefsHelper.getString(this, "cryptoguard_email", null);

			// Three states pick the lock_type and request code: already open gives 3/102, set up
			// before but closed (email stored) gives 1/104, and never set up gives 0/101.
			if (isOpenedCG) { // 已开启
				intent = new Intent(this, SafeBoxLockActivity.class);
				intent.putExtra("lock_type", 3);
				startActivityForResult(intent, 102);
			} else {
				if (email != null) { // 开启过只是Close了
					intent = new Intent(this, SafeBoxLockActivity.class);
					intent.putExtra("lock_type", 1);
					startActivityForResult(intent, 104);
				} else { // 没有开启过
					intent = new Intent(this, SafeBoxLockActivity.class);
					intent.putExtra("lock_type", 0);
					startActivityForResult(intent, 101);
				}
			}

			break;
		case 13:
			intent = new Intent(this, SafeBoxLockActivity.class);
			intent.putExtra("lock_type", 2);
			startActivityForResult(intent, 103);
			break;
		case 14:
			SafeBoxHintUtils.changeHint(this, mListView);
			break;
		case 15:
			SettingLinks.openOfferAssistant(this);
			break;
		case 16:
			this.logout();
			break;
		case 17:
			// Runs only when AdRemovalChecker.intercept returns false. b5 is the old value, so
			// turning hiding on sends (false, false) and turning it off sends (true, true). The
			// row itself stays until the next rebuild, since initData adds it only when hide_admob
			// is false.
			if (!AdRemovalChecker.intercept(this, null)) {
				hideAdLayout();
				boolean b5 = PrefsHelper.getBoolean("hide_admob", false);
				PrefsHelper.putBoolean("hide_admob", !b5);
				notifyCheckbox(v, !b5, adMobItem);
				if (!b5) {
					AccountStatistics.sendAdVisibility(false, false);
				} else {
					AccountStatistics.sendAdVisibility(true, true);
				}
			}
			break;
		case 19:
			SettingLinks.openRecommendedApps(this);
			break;
		default:
			break;
		}
		// Runs after every click, including unknown types. Returning false leaves the click
		// unconsumed.
		EventTracker.track(itemType);
		return false;
	}

	private void hideAdLayout() {
		// Removes the padding reserved for the ad container as well as hiding it, so no blank gap
		// is left.
		llLayout.setPadding(0, 0, 0, 0);
		mAdlayout.setVisibility(View.GONE);
	}

	private void logout() {
		// Logout runs through LoginTask, with LogoutCallback receiving the outcome.
		new LoginTask(this).logoutTask(new LogoutCallback(this));
	}

	@Override
	protected void initData() {
		// mDataList is rebuilt from scratch on each call. Group order: general, backup,
		// CryptoGuard, rate, help/about, an optional account group, then a final group with a null
		// item list.
		mDataList = new ArrayList<>();
		List<SettingItem> list;

		list = new ArrayList<SettingItem>();
		SettingItem checkUpdateItem;
		// Shows the "New" badge only while both the static flag and the stored preference say an
		// update is pending.
		if (UpdateChecker.hasNewVersion
				&& PrefsHelper.getBoolean(this, "has_new_version", false)) {
			checkUpdateItem = new SettingItem(1,
					getString(R.string.is), null);
			checkUpdateItem.setBadge("New");
		} else {
			checkUpdateItem = new SettingItem(1,
					getString(R.string.c9), null);
		}
		list.add(checkUpdateItem);
		showHideItem = new SettingItem(2, getString(R.string.nx),
				getString(R.string.nw), true);
		showHideItem.setChecked(PrefsHelper.getBoolean(this, "show_hide", false));
		list.add(showHideItem);
		showHeaderItem = new SettingItem(3,
				getString(R.string.o8), getString(R.string.o9), true);
		showHeaderItem.setChecked(PrefsHelper.getBoolean(this, "show_header", false));
		list.add(showHeaderItem);

		if (!PrefsHelper.getBoolean("hide_admob", false)) {
			adMobItem = new SettingItem(17, getString(R.string.ib), null, true);
			adMobItem.setChecked(PrefsHelper.getBoolean(this, "hide_admob", false));
			list.add(adMobItem);
		}

		showDirInfoItem = new SettingItem(18,
				getString(R.string.gw), getString(R.string.gv), true);
		showDirInfoItem.setChecked(PrefsHelper.getBoolean(this, "show_dir_info", false));
		list.add(showDirInfoItem);
		
		SettingItem offerAssistantItem = new SettingItem(15,
				getString(R.string.ny), null, false);

		list.add(offerAssistantItem);
		SettingGroup group1 = new SettingGroup("", list);
		mDataList.add(group1);

		list = new ArrayList<SettingItem>();

		String backupPath = PrefsHelper.getString(
				this, "app_backup_path", StorageUtils.getDefaultBackupPath());
		// Guards against a stored or default path that is empty, using the same fallback as
		// initDefaultPreferences.
		backupPath = TextUtils.isEmpty(backupPath) ? (Environment
				.getExternalStorageDirectory().getPath() + "/backup_apps")
				: backupPath;
		SettingItem backupPathItem = new SettingItem(5,
				getString(R.string.o0), backupPath);
		list.add(backupPathItem);
		installBackupItem = new SettingItem(6,
				getString(R.string.bk), null, true);
		installBackupItem.setChecked(PrefsHelper.getBoolean(this, "app_install_backup", false));
		list.add(installBackupItem);
		uninstallBackupItem = new SettingItem(7,
				getString(R.string.bl), null, true);
		uninstallBackupItem.setChecked(PrefsHelper.getBoolean(this, "app_uninstall_backup", false));
		list.add(uninstallBackupItem);
		group1 = new SettingGroup("", list);
		mDataList.add(group1);

		list = new ArrayList<SettingItem>();
		cryptoGuardItem = new SettingItem(12,
				getString(R.string.lb), getString(R.string.nl), true);
		boolean isOpened = PrefsHelper.getBoolean(this, "cryptoguard_opened", false);

		if (isOpened) {
			cryptoGuardItem.setChecked(true);
		} else {
			cryptoGuardItem.setChecked(false);
		}
		list.add(cryptoGuardItem);

		// The password-change (13) and hint (14) rows exist only while CryptoGuard is open.
		if (isOpened) {
			SettingItem changeLockPassword = new SettingItem(13, getString(R.string.py), null);
			list.add(changeLockPassword);
			SettingItem changeHintAnswer = new SettingItem(14, getString(R.string.pz), null);
			list.add(changeHintAnswer);
		}

		group1 = new SettingGroup("", list);
		mDataList.add(group1);

		list = new ArrayList<SettingItem>();

		SettingItem rateItem = new SettingItem(19, getString(R.string.nz), null, false);
		list.add(rateItem);

		group1 = new SettingGroup("", list);
		mDataList.add(group1);

		list = new ArrayList<SettingItem>();
		SettingItem helpItem = new SettingItem(8,
				getString(R.string.i9), null);
		list.add(helpItem);
		SettingItem feedbackItem = new SettingItem(9,
				getString(R.string.o7), null);
		list.add(feedbackItem);
		SettingItem aboutItem = new SettingItem(10,
				getString(R.string.b2), null);
		list.add(aboutItem);
		SettingItem shortcutItem = new SettingItem(11,
				getString(R.string.mh), null);
		list.add(shortcutItem);
		group1 = new SettingGroup("", list);
		mDataList.add(group1);

		List<UserAccount> users;
		users = DbHelper.getUserDao().loadAll();

		// The logout row appears only when at least one account is stored, and its summary is the
		// first account's user name.
		if (users != null) {
			if (users.size() > 0) {
				list = new ArrayList<SettingItem>();
				UserAccount user = users.get(0);
				SettingItem logoutItem = new SettingItem(16,
						getString(R.string.ns), user.getUserName(), false);
				list.add(logoutItem);
				group1 = new SettingGroup("", list);
				mDataList.add(group1);
			}
		}

		group1 = new SettingGroup("", null);
		mDataList.add(group1);

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(AppEvent event) {
		AppEventType action = event.getType();
		Bundle data = event.getData();
		switch (action) {
		case changeSkin:
			applyTheme(data);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the theme from the "change_skin" int, applies it to the activity and skinHelper, then
	 * rebuilds the views with initView.
	 */
	private void applyTheme(Bundle data) {
		int skin = data.getInt("change_skin");
		setTheme(skin);
		skinHelper.setTheme(skin);
		initView();
	}

	@Override
	public void refresh() {
		// The data is rebuilt first, so the base refresh works on the new mDataList.
		initData();
		super.refresh();
	}

	@Override
	public String getToolbarTitle() {
		return getString(R.string.np);
	}

}
