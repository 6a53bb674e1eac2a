package obbetra.filexpert.view.activity.net.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.apache.ftpserver.FtpServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.ftp.LocalFtpServer;
import obbetra.filexpert.orm.dao.ShareLink;
import obbetra.filexpert.orm.dao.base.FtpAccountDao;
import obbetra.filexpert.orm.dao.WebDavAccount;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Net-account manager: an FTP account added from the add list is stored and then listed. */
@RunWith(RobolectricTestRunner.class)
public class AccountMgrActivityTest {

    private static RecyclerView list(AccountMgrActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.en);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    @Test
    public void ftpAccountSavedFromAddListIsListed() throws Exception {
        AccountMgrActivity add = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 1)).setup().get();
        int ftpRow = PermissionUtils.getDataIds().indexOf(12800);
        list(add).findViewHolderForAdapterPosition(ftpRow).itemView.performClick();

        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.mk)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.mn)).setText("2121");
        ((EditText) form.findViewById(R.id.n2)).setText("alice");
        ((EditText) form.findViewById(R.id.n5)).setText("secret");
        form.findViewById(R.id.io).performClick(); // save without connecting
        ShareLink saved = null;
        for (int i = 0; saved == null && i < 50; i++) {
            Thread.sleep(100);
            for (ShareLink row : (List<ShareLink>) DaoManager.getSftpDao().loadAll()) {
                if (Integer.valueOf(2121).equals(row.getExpiresIn())) saved = row;
            }
        }
        assertEquals("127.0.0.1", saved.getUrl());
        assertEquals("alice", saved.getToken());
        assertEquals("secret", saved.getOwnerName());

        AccountMgrActivity mgr = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 0)).setup().get();
        RecyclerView accounts = list(mgr);
        StringBuilder shown = new StringBuilder(";");
        for (int i = 0; i < accounts.getChildCount(); i++) {
            TextView subtitle = (TextView) accounts.getChildAt(i).findViewById(R.id.eu);
            if (subtitle != null) shown.append(subtitle.getText()).append(';');
        }
        assertTrue(shown.toString(), shown.toString().contains(";127.0.0.1;"));
    }

    /** The add list's WebDAV row opens its form, whose saved account is stored. */
    @Test
    public void webDavAccountSavedFromAddListIsStored() throws Exception {
        AccountMgrActivity add = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 1)).setup().get();
        list(add).findViewHolderForAdapterPosition(PermissionUtils.getDataIds().indexOf(14592)).itemView.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.mk)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.mn)).setText("8081");
        ((EditText) form.findViewById(R.id.n2)).setText("dav");
        ((EditText) form.findViewById(R.id.n5)).setText("pw");
        form.findViewById(R.id.io).performClick(); // save without connecting
        WebDavAccount saved = null;
        for (int i = 0; saved == null && i < 50; i++) {
            Thread.sleep(100);
            for (WebDavAccount row : (List<WebDavAccount>) DaoManager.getSearchDao().loadAll()) {
                if ("127.0.0.1".equals(row.getHost())) saved = row;
            }
        }
        assertEquals(Integer.valueOf(8081), saved.getPort());
        assertEquals("dav", saved.getUser()); // the user name the account's client signs in with
    }

    /** A new WebDAV account switched to https in the scheme spinner gets port 443 in its form. */
    @Test
    public void webDavAccountSwitchedToHttpsGetsPort443() throws Exception {
        AccountMgrActivity add = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 1)).setup().get();
        list(add).findViewHolderForAdapterPosition(PermissionUtils.getDataIds().indexOf(14592)).itemView.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((Spinner) form.findViewById(R.id.a0a)).setSelection(1); // https
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("443", ((EditText) form.findViewById(R.id.mn)).getText().toString()); // the port a save stores
    }

    /** Remove: a stored FTP account's menu, "remove" and the confirmation delete its row and take it off the list. */
    @Test
    public void ftpAccountRemovedFromItsMenuIsDeleted() {
        ShareLink row = new ShareLink();
        row.setUrl("127.0.0.1");
        row.setExpiresIn(2122);
        row.setToken("alice");
        row.setOwnerName("secret");
        row.setStatus(1);
        DaoManager.getSftpDao().insert(row);

        AccountMgrActivity mgr = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 0)).setup().get();
        RecyclerView accounts = list(mgr);
        View shown = null;
        for (int i = 0; i < accounts.getChildCount(); i++) {
            TextView subtitle = (TextView) accounts.getChildAt(i).findViewById(R.id.eu);
            if (subtitle != null && "127.0.0.1".contentEquals(subtitle.getText())) shown = accounts.getChildAt(i);
        }
        shown.findViewById(R.id.ex).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.jp)).performItemClick(0); // remove
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick(); // confirm
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, DaoManager.getSftpDao().queryBuilder().where(FtpAccountDao.Properties.Id.eq(row.getId())).count());
        StringBuilder names = new StringBuilder(";");
        RecyclerView after = list(mgr);
        for (int i = 0; i < after.getChildCount(); i++) {
            TextView subtitle = (TextView) after.getChildAt(i).findViewById(R.id.eu);
            if (subtitle != null) names.append(subtitle.getText()).append(';');
        }
        assertFalse(names.toString(), names.toString().contains(";127.0.0.1;"));
    }

    /** Edit: the account menu's edit form, connected with a new host, port and user, stores them and signs in with them. */
    @Test
    public void ftpAccountEditedFromItsMenuConnectsWithTheNewSettings() throws Exception {
        FtpServer server = LocalFtpServer.start(false, "bob", "pw", System.getProperty("java.io.tmpdir"));
        int port = LocalFtpServer.port(server);
        ShareLink row = new ShareLink(null, 0, "old.invalid", 1, "UTF-8", 0, null, "alice", "secret", 1);
        DaoManager.getSftpDao().insert(row);

        AccountMgrActivity mgr = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 0)).setup().get();
        RecyclerView accounts = list(mgr);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            TextView subtitle = (TextView) accounts.getChildAt(i).findViewById(R.id.eu);
            if (subtitle != null && "old.invalid".contentEquals(subtitle.getText())) {
                accounts.getChildAt(i).findViewById(R.id.ex).performClick();
            }
        }
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.jp)).performItemClick(1); // edit
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.mk)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.mn)).setText(String.valueOf(port));
        ((EditText) form.findViewById(R.id.n2)).setText("bob");
        ((EditText) form.findViewById(R.id.n5)).setText("pw");
        form.findViewById(R.id.in).performClick(); // connect
        for (int i = 0; !mgr.isFinishing() && i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        assertTrue(mgr.isFinishing()); // signed in: the account opens
        ShareLink stored = DaoManager.getSftpDao().findById(row.getId().intValue());
        assertEquals("127.0.0.1", stored.getUrl());
        assertEquals(Integer.valueOf(port), stored.getExpiresIn());
        assertEquals("bob", stored.getToken());
    }
}
