package obbetra.filexpert;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's main lister: tabs over pages of providers, from the launcher intent on. */
@RunWith(RobolectricTestRunner.class)
public class FileListerTest {

	private FileLister lister;
	private File dir;

	@Before
	public void startFromTheLauncher() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "docs");
		new File(dir, "sub").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"))) {
			out.write("hello".getBytes("UTF-8"));
		}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		// SplashLoader works on its own thread, then hands the screen to the lister.
		waitFor(() -> lister.isListerShown());
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private void open(final String path) throws InterruptedException {
		lister.gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, 0);
		waitFor(() -> path.equals(lister.getCurrentPath()) && names() != null);
	}

	private List<String> names() {
		FeDataProvider p = lister.getCurrentProvider();
		return p == null ? null : p.getContentsNames();
	}

	private int position(String name) {
		return names().indexOf(name);
	}

	@Test
	public void splashGivesWayToTabsOverTheClassPage() throws Exception {
		int tabs = lister.getTabCount();
		assertTrue(tabs >= 1);
		// the first tab opens on the category hub (mode 12)
		waitFor(() -> lister.getCurrentProvider() instanceof ClassDataProvider && names() != null);
		assertTrue(names().size() > 0);

		Intent intent = new Intent().putExtra("mode", 0).putExtra("path", dir.getPath());
		int id = lister.addNewTab(FileLister.TabType.DIR, intent);
		lister.setCurrentTabById(id);
		assertEquals(tabs + 1, lister.getTabCount());
		assertEquals(id, lister.getCurrentTabId());

		lister.removeTab(id);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(tabs, lister.getTabCount());
	}

	@Test
	public void opensAFileFromTheList() throws Exception {
		open(dir.getPath());
		((LegacyDataProviderBase) lister.getCurrentProvider()).onItemClick(null, null, position("a.txt"), 0);
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(lister).getNextStartedActivity();
		assertNotNull(started);
		assertTrue(started.toUri(0).contains("a.txt"));
	}

	@Test
	public void copiesTheSelectionIntoAnotherFolder() throws Exception {
		open(dir.getPath());
		LegacyDataProviderBase provider = (LegacyDataProviderBase) lister.getCurrentProvider();
		provider.setChecked(position("a.txt"), true);
		lister.getCurrentPageData().onItemClick(R.id.toolbar_file_copy);

		// sub is empty, and an empty folder lists no names (null)
		final String sub = new File(dir, "sub").getPath();
		lister.gotoDirGeneric(sub, DIR_ENTER_MODE.FORWARD, 0);
		waitFor(() -> sub.equals(lister.getCurrentPath()));
		lister.getCurrentPageData().onItemClick(R.id.toolbar_paste_paste);
		final File copy = new File(dir, "sub/a.txt");
		waitFor(copy::exists);
		assertEquals(5, copy.length());
	}
}
