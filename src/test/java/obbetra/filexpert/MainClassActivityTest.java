package obbetra.filexpert;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import obbetra.filexpert.activity.AnalysisDiskActivity;
import obbetra.filexpert.activity.local.LocalFileActivity;
import obbetra.filexpert.activity.purchase.PurchaseActivity;
import obbetra.filexpert.activity.recommend.RecommendActivity;
import obbetra.filexpert.activity.slide.FeedbackActivity;
import obbetra.filexpert.activity.splash.RollTableActivity;
import obbetra.filexpert.homepage.MainFragment;
import obbetra.filexpert.setting.FeSettingActivity;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainClassActivityTest {
	private static final int VERSION = 400;

	/** The hand-over a plug-in makes (PluginMainActivity.launchMainActivity). */
	private static Intent pluginIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setComponent(new ComponentName("obbetra.filexpert", "obbetra.filexpert.MainClassActivity"));
		intent.putExtra("startCode", 1);
		return intent;
	}

	private static MainClassActivity start() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("obbetra.filexpert").versionCode = VERSION;
		MainClassActivity main = Robolectric.buildActivity(MainClassActivity.class, pluginIntent()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static String cellTitle(GridView grid, int position) {
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.entry_title)).getText()
				.toString();
	}

	private static Intent nextStarted(MainClassActivity main, Class<?> screen) {
		for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null;) {
			if (screen.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	@Test
	public void pluginHandOverShowsTheFourTabsFilledFromTheirProviders() {
		MainClassActivity main = start();

		assertEquals(4, main.viewPager.getAdapter().getCount());
		assertEquals(main.getString(R.string.home_page), main.viewPager.getAdapter().getPageTitle(0));
		assertEquals(main.getString(R.string.tools), main.viewPager.getAdapter().getPageTitle(3));
		GridView home = main.fragments.get(0).getView().findViewById(R.id.entry_grid);
		assertEquals(main.getString(R.string.internal_memory), cellTitle(home, 0));
		main.viewPager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		GridView tools = ((MainFragment) main.fragments.get(3)).getView().findViewById(R.id.entry_grid);
		assertEquals(main.getString(R.string.file_analysis), cellTitle(tools, 0));

		// a first start opens the intro pages and keeps the version
		assertTrue(nextStarted(main, RollTableActivity.class) != null);
		assertEquals(VERSION, SettingsStore.getInstance().getInt("FeOldVersionCode", 0));

		// an entry opens its screen
		home.performItemClick(null, 0, 0);
		assertTrue(nextStarted(main, LocalFileActivity.class) != null);
	}

	@Test
	public void theFourthStartAfterAnInstallAsksForARatingOnce() {
		SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
		settings.put("FeOldVersionCode", VERSION);
		settings.put("isFirstInstall", true);
		settings.put("feStartCount", 2);
		MainClassActivity third = start();
		assertNull(nextStarted(third, RollTableActivity.class));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		start();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, settings.getInt("isComment", 0));
		assertTrue(settings.getLong("feRefuseTime", 0L) > 0);
	}

	@Test
	public void anOldVersionShowsTheIntroAndResetsTheCount() {
		SettingsStore settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
		settings.put("FeOldVersionCode", 318);
		settings.put("feStartCount", 9);
		settings.put("isComment", 2);
		MainClassActivity main = start();

		assertTrue(nextStarted(main, RollTableActivity.class) != null);
		assertEquals(1, settings.getInt("feStartCount", 0));
		assertEquals(0, settings.getInt("isComment", -1));
		assertEquals(VERSION, settings.getInt("FeOldVersionCode", 0));
	}

	@Test
	public void backTwiceExitsAndALongBackFinishesAtOnce() {
		MainClassActivity main = start();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.exit_twice), ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());

		MainClassActivity other = start();
		assertTrue(other.onKeyLongPress(KeyEvent.KEYCODE_BACK, back));
		assertTrue(other.isFinishing());
	}

	/** The slide menu's entries open their screens; share goes through a chooser, rating to the store page, about to a dialog. */
	@Test
	public void slideMenuEntriesOpenTheirScreens() {
		MainClassActivity main = start();
		Menu slide = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
		int[] ids = { R.id.slide_disk_size, R.id.slide_gcloud_update_size, R.id.slide_setting, R.id.slide_feedback, R.id.slide_help };
		Class<?>[] screens = { AnalysisDiskActivity.class, PurchaseActivity.class, FeSettingActivity.class, FeedbackActivity.class,
				RecommendActivity.class };
		Intent started = null;
		for (int i = 0; i < ids.length; i++) {
			assertTrue(slide.performIdentifierAction(ids[i], 0));
			started = nextStarted(main, screens[i]);
			assertTrue(screens[i].getName(), started != null);
		}
		assertTrue(started.getStringExtra("url").contains("AppHelp"));
		slide.performIdentifierAction(R.id.slide_share, 0);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		slide.performIdentifierAction(R.id.slide_pingfen, 0);
		assertEquals("market://details?id=obbetra.filexpert", shadowOf(main).getNextStartedActivity().getDataString());
		slide.performIdentifierAction(R.id.slide_about, 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
