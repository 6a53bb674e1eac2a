package obbetra.filexpert;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obbetra.filexpert.skin.SkinUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileListerStartTest {

	@Test
	public void launcherIntentShowsTheSplash() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
		assertEquals(FileLister.class.getName(), found.get(0).activityInfo.name);
		launcher.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name));

		FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();

		assertSame(lister.getApplication(), FeApplication.getInstance());
		ImageView splash = lister.findViewById(R.id.splash);
		ImageView text = lister.findViewById(R.id.img_tv);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertNotNull(splash.getBackground());
		assertNotNull(text.getDrawable());
	}

	@Test
	public void storedSkinColoursTheListerFromTheStart() throws Exception {
		// An installed skin package whose colour file sets the list text colour.
		File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "theme1.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/skin_clrs.properties"));
			zip.write("listItemText=#123456\n".getBytes("UTF-8"));
		}
		PackageInfo skin = new PackageInfo();
		skin.packageName = "com.pelvivel.filexpert.theme1";
		skin.applicationInfo = new ApplicationInfo();
		skin.applicationInfo.packageName = skin.packageName;
		skin.applicationInfo.sourceDir = skin.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(skin);
		FeApp.getSettings().setCurrentSkin("com.pelvivel.filexpert.theme1;8");

		FileLister lister = Robolectric.buildActivity(FileLister.class).setup().get();
		for (int i = 0; i < 1500 && !lister.isListerShown(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertEquals("#123456", SkinUtil.getColor("listItemText"));
	}
}
