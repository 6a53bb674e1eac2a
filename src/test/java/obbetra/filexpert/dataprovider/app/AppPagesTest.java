package obbetra.filexpert.dataprovider.app;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FePackage;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.write;
import static org.robolectric.Shadows.shadowOf;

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
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);
		final LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyDocsURL);
		int entry = page.getCurrentProvider().getContentsNames().indexOf(lister.getString(R.string.application));
		page.onItemClick(null, null, entry, entry);
		waitFor(() -> page.getCurrentProvider() instanceof AppDataProvider
				&& page.getCurrentProvider().getContentsNames().contains("Notes"));

		AppDataProvider apps = (AppDataProvider) page.getCurrentProvider();
		apps.setChecked(apps.getContentsNames().indexOf("Notes"), true);
		apps.onItemClick(R.id.toolbar_app_backup);
		// "local backup", the second entry of the backup dialog
		itemList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
		final File backup = new File(FePackage.getBackupPath(FeApp.getSettings()), "Notes_1.0.apk");
		waitFor(() -> backup.length() == 9);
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
