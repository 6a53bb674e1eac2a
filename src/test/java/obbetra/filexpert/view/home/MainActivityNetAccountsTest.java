package obbetra.filexpert.view.home;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.net.smb.account.SmbAccountSource;
import obbetra.filexpert.model.implement.net.webdav.WebDavClientTest;
import obbetra.filexpert.orm.dao.WebDavAccount;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.activity.net.account.AccountMgrActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Network accounts from MainActivity's "account" button and its add list: a WebDAV account through its form
 * (the server of WebDavClientTest on 127.0.0.1), and the SMB row's accounts page, whose stored account opens its
 * share (samba on 127.0.0.1, tools/smb-server.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityNetAccountsTest {

    private final MainActivityOperationTest screen = new MainActivityOperationTest();

    @Before
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    /** The storage page's account button opens the add list; the row showing the title is tapped. */
    private AccountMgrActivity tapAddListRow(int title) {
        screen.activity.findViewById(R.id.l6).performClick();
        AccountMgrActivity add = Robolectric.buildActivity(AccountMgrActivity.class,
                shadowOf(screen.activity).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) add.findViewById(R.id.en);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        View row = MainActivityActionsTest.scrollTo(list, R.id.eu, add.getString(title));
        assertNotNull(row);
        row.performClick();
        return add;
    }

    /** The current page's row of that title, once listed. */
    private View pageRow(String name) {
        RecyclerView list = MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
        screen.waitFor(() -> MainActivityOperationTest.row(list, name) != null);
        return MainActivityOperationTest.row(list, name);
    }

    /** Fills the WebDAV form for the server on 127.0.0.1 and connects; the account's page opens. */
    private void connect(Dialog form, String port, String user) {
        ((EditText) form.findViewById(R.id.mk)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.mn)).setText(port);
        ((EditText) form.findViewById(R.id.n2)).setText(user);
        ((EditText) form.findViewById(R.id.n5)).setText("secret");
        form.findViewById(R.id.in).performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 14592);
    }

    /** The WebDAV form refuses an empty host, then connects and the account's page lists the server's root. */
    @Test
    public void webDavAccountAddedThroughItsFormListsTheServersRoot() throws Exception {
        WebDavClientTest dav = new WebDavClientTest();
        dav.tmp.create();
        dav.startServer();
        try {
            tapAddListRow(R.string.webdav_client);
            Dialog form = ShadowDialog.getLatestDialog();
            int stored = DaoManager.getSearchDao().loadAll().size();
            form.findViewById(R.id.in).performClick(); // connect with no host
            assertNotNull(((EditText) form.findViewById(R.id.mk)).getError());
            assertEquals(stored, DaoManager.getSearchDao().loadAll().size());

            connect(form, String.valueOf(dav.server.getAddress().getPort()), "alice");
            assertNotNull(pageRow("docs"));
            assertNotNull(pageRow("hello.txt"));
        } finally {
            dav.stopServer();
            dav.tmp.delete();
        }
    }

    /**
     * A WebDAV account added through the form, opened again from the drawer's account manager and its row's menu:
     * the edit form shows what was stored, and a changed port and user are what the account then holds.
     */
    @Test
    public void webDavAccountEditedThroughItsRowMenuKeepsTheNewValues() throws Exception {
        WebDavClientTest dav = new WebDavClientTest();
        dav.tmp.create();
        dav.startServer();
        try {
            tapAddListRow(R.string.webdav_client);
            String port = String.valueOf(dav.server.getAddress().getPort());
            String user = "u" + port; // one of its own among the accounts earlier runs left
            connect(ShadowDialog.getLatestDialog(), port, user);
            int id = (int) DaoManager.getSearchDao().findAccountId("127.0.0.1", Integer.parseInt(port), user);

            RecyclerView drawer = (RecyclerView) screen.activity.findViewById(R.id.p0);
            MainActivityActionsTest.scrollTo(drawer, R.id.ki, screen.activity.getString(R.string.m5)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            AccountMgrActivity accounts = Robolectric.buildActivity(AccountMgrActivity.class,
                    shadowOf(screen.activity).getNextStartedActivity()).setup().get();
            RecyclerView list = (RecyclerView) accounts.findViewById(R.id.en);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 20000);
            MainActivityActionsTest.scrollTo(list, R.id.eu, user).findViewById(R.id.ex).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.jp);
            shadowOf(menu).clickFirstItemContainingText(accounts.getString(R.string.edit));
            shadowOf(Looper.getMainLooper()).idle();

            Dialog edit = ShadowDialog.getLatestDialog();
            assertEquals("127.0.0.1", ((EditText) edit.findViewById(R.id.mk)).getText().toString());
            assertEquals(port, ((EditText) edit.findViewById(R.id.mn)).getText().toString());
            assertEquals(user, ((EditText) edit.findViewById(R.id.n2)).getText().toString());
            assertEquals("http", ((Spinner) edit.findViewById(R.id.a0a)).getSelectedItem());
            ((EditText) edit.findViewById(R.id.mn)).setText("8081");
            ((EditText) edit.findViewById(R.id.n2)).setText("bob");
            edit.findViewById(R.id.io).performClick(); // save
            screen.waitFor(() -> DaoManager.getSearchDao().findById(id).getPort() == 8081);
            WebDavAccount stored = DaoManager.getSearchDao().findById(id);
            assertEquals("bob", stored.getUser());
            assertEquals("http", stored.getScheme());
        } finally {
            dav.stopServer();
            dav.tmp.delete();
        }
    }

    /** The add list's SMB row opens the SMB accounts page; a stored account's row there opens the server's share. */
    @Test
    public void smbRowOpensTheAccountsPageWhoseAccountOpensItsShare() {
        ((SmbAccountSource) ModelProvider.getModel(18176)).addAccount("127.0.0.1", "WORKGROUP", "false", "fxsmb", "fxsmb-pw");
        AccountMgrActivity add = tapAddListRow(R.string.smb);
        screen.waitFor(() -> add.isFinishing() && screen.activity.getCurrentPage().getSelectedCount() == 18176);
        pageRow("127.0.0.1").performClick();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 13056);
        assertNotNull(pageRow("share"));
    }
}
