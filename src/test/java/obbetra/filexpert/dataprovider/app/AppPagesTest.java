package obbetra.filexpert.dataprovider.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkDataProvider;
import obbetra.filexpert.dataprovider.clss.apk.ApkItemDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FePackage;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// the restore leaves the storage index's static scanner busy, so it runs after the others but the uninstall, whose
// refresh keeps the app list it read for the whole process
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {

	@Before
	public void installApp() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.apk");
		write(apk, 9);
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.notes";
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.sourceDir = apk.getPath();
		pi.applicationInfo.publicSourceDir = apk.getPath();
		pi.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/** The class page's application entry lists the installed apps; a local backup of the selected one copies its APK. */
	@Test
	public void appPageListsAppsAndBacksOneUp() {
		AppDataProvider apps = openApps();
		apps.setChecked(apps.getContentsNames().indexOf("Notes"), true);
		apps.onItemClick(R.id.toolbar_app_backup);
		// "local backup", the second entry of the backup dialog
		itemList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
		final File backup = new File(FePackage.getBackupPath(FeApp.getSettings()), "Notes_1.0.apk");
		waitFor(() -> backup.length() == 9);
	}

	/** Uninstalled on its details screen: back from that screen, the app page no longer lists the app. */
	@Test
	public void uninstalledOnItsDetailsScreenTheAppLeavesTheAppPage() {
		AppDataProvider apps = openApps();
		apps.setChecked(apps.getContentsNames().indexOf("Notes"), true);
		apps.onItemClick(R.id.toolbar_app_detail);
		FileLister lister = apps.getLister();
		ShadowActivity.IntentForResult details = shadowOf(lister).getNextStartedActivityForResult();
		assertEquals("package:com.example.notes", details.intent.getDataString());
		shadowOf(lister.getPackageManager()).removePackage("com.example.notes");
		shadowOf(lister).receiveResult(details.intent, Activity.RESULT_CANCELED, null);
		waitFor(() -> !apps.getContentsNames().contains("Notes"));
	}

	/** Tapping an app's row starts its launch intent; the toolbar's uninstall hands the package to the system's DELETE screen; the APK page reports a restore it could not do and installs its backup back. */
	@Test
	public void launchUninstallAndRestoreFromTheAppAndApkPages() throws IOException {
		final File backup = new File(Environment.getExternalStorageDirectory(), "FileExpert/backup/Notes_1.0.apk");
		backup.getParentFile().mkdirs();
		write(backup, 9);
		final File data = new File(backup.getParentFile(), "Notes_1.0.bak");
		write(data, 1);
		ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
		AppDataProvider apps = openApps();
		tap(apps.mPageData, "Notes");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(main, app.getNextStartedActivity().getComponent());

		apps.setChecked(apps.getContentsNames().indexOf("Notes"), true);
		apps.onItemClick(R.id.toolbar_app_uninstall);
		waitFor(() -> {
			Intent started = app.peekNextStartedActivity();
			return started != null && Intent.ACTION_DELETE.equals(started.getAction())
					&& "package:com.example.notes".equals(started.getDataString());
		});
		app.clearNextStartedActivities();

		// restore: the APK page lists the backup made earlier (unreadable here, so "not installed"); install opens the installer on it
		final LegacyPageData<?> page = apps.mPageData;
		page.gotoDirGeneric(ClassDataProvider.MyDocsURL, 12);
		waitFor(() -> ClassDataProvider.MyDocsURL.equals(page.getCurrentPath()));
		tap(page, apps.getLister().getString(R.string.apk_package));
		waitFor(() -> page.getCurrentProvider() instanceof ApkDataProvider);
		tap(page, apps.getLister().getString(R.string.apk_uninstall_type));
		waitFor(() -> page.getCurrentProvider() instanceof ApkItemDataProvider && names(page).contains("Notes_1.0.apk"));
		// with its data file beside it a tap offers the restore, which the unreadable archive fails
		AbsListView list = page.getContentsListView();
		int at = names(page).indexOf("Notes_1.0.apk") + 1; // after the list's header row
		list.performItemClick(list.getChildAt(at - list.getFirstVisiblePosition()), at, at);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> apps.getLister().getString(R.string.install_fail)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		data.delete();
		waitFor(() -> page.getCurrentProvider() instanceof ApkItemDataProvider && names(page).contains("Notes_1.0.apk"));
		ApkItemDataProvider apks = (ApkItemDataProvider) page.getCurrentProvider();
		apks.setChecked(names(page).indexOf("Notes_1.0.apk"), true);
		apks.onItemClick(R.id.toolbar_apk_install);
		Intent install = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(backup), install.getData());
	}

	/** Starts the lister from the launcher and opens the class page's application entry. */
	private static AppDataProvider openApps() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);
		final LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyDocsURL);
		tap(page, lister.getString(R.string.application));
		waitFor(() -> page.getCurrentProvider() instanceof AppDataProvider
				&& page.getCurrentProvider().getContentsNames().contains("Notes"));
		return (AppDataProvider) page.getCurrentProvider();
	}

	private static ListView itemList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = itemList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
