package obbetra.filexpert.view.home;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.yandex.YandexRootFolderTest;
import obbetra.filexpert.orm.dao.YandexAccount;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.activity.ftpserver.activity.FtpServerActivity;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's own drawer rows, each pressed by its view: the FTP server row and a stored drive account's row. A
 * Yandex.Disk account is stored before the screen starts, its server on 127.0.0.1 as YandexRootFolderTest runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDrawerRowsTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();
    private final YandexRootFolderTest disk = new YandexRootFolderTest();

    @Before
    public void start() throws Exception {
        disk.startServer();
        for (String name : new String[] {"first", "second"}) {
            YandexAccount stored = new YandexAccount();
            stored.setAccount(name);
            stored.setToken("tok");
            stored.setRefreshToken("r");
            stored.setTotalSize(100L);
            stored.setLeftSize(40L);
            stored.setLoginTime(0L);
            DaoManager.getYandexAccountDao().insertOrReplace(stored);
        }
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
        disk.stopServer();
    }

    /** The drawer's row showing text, once it is bound. */
    private View drawerRow(String text) {
        RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
        screen.waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 0);
        View row = MainActivityActionsTest.scrollTo(drawer, R.id.ki, text);
        assertNotNull(text, row);
        return row;
    }

    @Test
    public void ftpServerRowOpensTheServerScreen() {
        drawerRow(screen.activity.getString(R.string.j7)).performClick();
        Intent[] started = new Intent[1];
        screen.waitFor(() -> started[0] != null || (started[0] = shadowOf(screen.activity).getNextStartedActivity()) != null);
        assertEquals(FtpServerActivity.class.getName(), started[0].getComponent().getClassName());
    }

    /** The second stored account's row opens its page, which lists the server's root. */
    @Test
    public void driveAccountRowListsTheServersRoot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        drawerRow(screen.activity.getString(R.string.yandex) + " (second)").performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 14336);
        RecyclerView list = MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
        screen.waitFor(() -> MainActivityOperationTest.row(list, "notes.txt") != null
                && MainActivityOperationTest.row(list, "docs") != null);
    }

    /** Not signed in, the drawer header's label offers the log in and opens the sign-in screen. */
    @Test
    public void headerLogInOpensTheSignIn() {
        screen.activity.findViewById(R.id.ow).performClick();
        Intent[] started = new Intent[1];
        screen.waitFor(() -> started[0] != null || (started[0] = shadowOf(screen.activity).getNextStartedActivity()) != null);
        assertEquals(NewLoginActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
