package obbetra.filexpert.view.activity.net.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.orm.dao.ShareLink;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util.PermissionUtils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Net-account manager (#37): an FTP account added from the add list is stored and then listed. */
@RunWith(RobolectricTestRunner.class)
public class AccountMgrActivityTest {

    private static RecyclerView list(AccountMgrActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.en);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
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
        List<ShareLink> saved = DaoManager.getSftpDao().loadAll();
        for (int i = 0; saved.isEmpty() && i < 50; i++) {
            Thread.sleep(100);
            saved = DaoManager.getSftpDao().loadAll();
        }
        assertEquals(1, saved.size());
        assertEquals("127.0.0.1", saved.get(0).getUrl());
        assertEquals(Integer.valueOf(2121), saved.get(0).getExpiresIn());
        assertEquals("alice", saved.get(0).getToken());

        AccountMgrActivity mgr = Robolectric.buildActivity(AccountMgrActivity.class,
                new Intent().putExtra("account_mgr_type", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView accounts = list(mgr);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < accounts.getChildCount(); i++) {
            TextView subtitle = (TextView) accounts.getChildAt(i).findViewById(R.id.eu);
            if (subtitle != null) shown.append(subtitle.getText()).append(';');
        }
        assertEquals("127.0.0.1;", shown.toString());
    }
}
