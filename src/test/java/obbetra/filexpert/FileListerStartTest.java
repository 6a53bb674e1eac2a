package obbetra.filexpert;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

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
}
