package obbetra.filexpert.view.operation.viewhelper.smb;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.net.smb.SmbFileSystemTest;
import obbetra.filexpert.model.implement.net.smb.account.SmbAccountSource;
import obbetra.filexpert.model.implement.net.smb2.SmbManager;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.activity.net.account.AccountMgrActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The SMB account's edit form against samba on 127.0.0.1 (tools/smb-server.sh), on MainActivity as {@link SmbFileSystemTest} opens it. */
@RunWith(RobolectricTestRunner.class)
public class ServerDialogsTest {

    private final SmbFileSystemTest screen = new SmbFileSystemTest();

    @Before
    public void start() throws Exception {
        screen.makeFolder();
    }

    @After
    public void stop() {
        screen.removeFolder();
    }

    /** A stored account with a wrong password, edited from its menu in the account manager, connects with the new one. */
    @Test
    public void accountEditedFromItsMenuConnectsWithTheNewSettings() throws Exception {
        ActivityController<AccountMgrActivity> mgr = editFromTheAccountManager("wrong");
        long id = SmbManager.findAccount("127.0.0.1", "false", "fxsmb", "wrong").getId();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.vs)).setText("fxsmb-pw");
        form.findViewById(R.id.in).performClick(); // connect
        screen.waitFor(() -> SmbManager.findAccount("127.0.0.1", "false", "fxsmb", "fxsmb-pw") != null
                && "true".equals(SmbManager.findAccount("127.0.0.1", "false", "fxsmb", "fxsmb-pw").getConnected()));
        mgr.pause().stop().destroy(); // back to the main screen, which shows the account's page
        screen.main.restart().resume();
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 13056 && screen.row("share") != null);
        assertEquals(id, SmbManager.findAccount("127.0.0.1", "false", "fxsmb", "fxsmb-pw").getId().longValue()); // the same row
    }

    /** An account saved from its edit form with only the domain changed is stored, not refused as a duplicate of itself. */
    @Test
    public void accountEditedWithTheSameCredentialsSaves() throws Exception {
        ActivityController<AccountMgrActivity> mgr = editFromTheAccountManager("fxsmb-pw");
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.vm)).setText("OTHERGROUP");
        form.findViewById(R.id.io).performClick(); // save
        SmbAccount saved = SmbManager.findAccount("127.0.0.1", "false", "fxsmb", "fxsmb-pw");
        DaoManager.getNoteDao().delete(saved); // the stored accounts outlive the test
        mgr.pause().stop().destroy();
        screen.main.restart().resume();
        assertEquals("OTHERGROUP", saved.getDomain());
    }

    /** Stores an account for the local server with the given password and opens its edit form from its row's menu in the account manager. */
    private ActivityController<AccountMgrActivity> editFromTheAccountManager(String password) {
        screen.openSmbPage();
        ((SmbAccountSource) ModelProvider.getModel(18176)).addAccount("127.0.0.1", "WORKGROUP", "false", "fxsmb", password);
        screen.main.pause().stop();
        ActivityController<AccountMgrActivity> mgr = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 0)).setup();
        RecyclerView accounts = SmbFileSystemTest.list(mgr.get().findViewById(R.id.en));
        accounts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        accounts.layout(0, 0, 1000, 20000);
        for (int i = 0; i < accounts.getChildCount(); i++) {
            TextView subtitle = (TextView) accounts.getChildAt(i).findViewById(R.id.eu);
            if (subtitle != null && "127.0.0.1".contentEquals(subtitle.getText())) {
                accounts.getChildAt(i).findViewById(R.id.ex).performClick();
            }
        }
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.jp)).performItemClick(1); // edit
        return mgr;
    }
}
