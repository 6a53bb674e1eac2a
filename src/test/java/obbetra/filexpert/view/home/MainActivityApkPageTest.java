package obbetra.filexpert.view.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.CategoryPagesTest;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * On MainActivity, the apps page's "package files" folder lists the APK files the start-up scan found,
 * and a tap hands the file to the package installer. A class of its own: the screen keeps
 * per-process state. The screen is set up as in MainActivityActionsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityApkPageTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest() {
        @Override
        void addFiles() throws IOException {
            try (InputStream in = CategoryPagesTest.class.getResourceAsStream("game.apk")) {
                Files.copy(in, new File(dir, "game.apk").toPath());
            }
        }
    };

    @Before
    public void start() throws IOException {
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    private static final String APK = "application/vnd.android.package-archive";

    @Test
    public void drawerAppsPageListsAndInstallsThePackageFiles() throws Exception {
        screen.waitFor(() -> !DaoManager.getLogDao().createQueryBuilder()
                .where(SearchDao.Properties.name.eq("game.apk")).list().isEmpty());
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        screen.waitFor(() -> MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.bm)) != null);
        MainActivityActionsTest.row(drawer, R.id.ki, screen.activity.getString(R.string.bm)).performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 9472);
        RecyclerView list = MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
        String packages = screen.activity.getString(R.string.bg);
        screen.waitFor(() -> list.getAdapter() != null && MainActivityActionsTest.scrollTo(list, R.id.gs, packages) != null);
        MainActivityActionsTest.row(list, R.id.gs, packages).performClick();
        screen.waitFor(() -> MainActivityActionsTest.scrollTo(list, R.id.gs, "game.apk") != null);
        // the row shows the package the archive names
        assertEquals("com.example.game", ((TextView) MainActivityActionsTest.row(list, R.id.gs, "game.apk")
                .findViewById(R.id.p5)).getText().toString());

        // the package installer, remembered as the app for package files
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        ShadowPackageManager pm = shadowOf(screen.activity.getPackageManager());
        pm.addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(APK);
        pm.addIntentFilterForActivity(installer, filter);
        PreferenceUtils.putString2(APK, installer.getClassName());
        MainActivityActionsTest.row(list, R.id.gs, "game.apk").performClick();
        screen.waitFor(() -> shadowOf(screen.activity.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen.activity.getApplication()).getNextStartedActivity();
        assertEquals(installer, install.getComponent());
        assertEquals(APK, install.getType());
    }
}
