package obbetra.filexpert.view.activity.login.newlogin;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cloudvendor.accounts.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.gcloud.GCloudAccountSource;
import obbetra.filexpert.view.activity.setting.NewMainSettingActivity;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screen (drawer header, store, cloud items) against the account server the
 * "accountsUrl" setting names: an account signed up on the sign-up tab is signed in, the settings
 * screen's account row logs it out, and it logs in again on the log-in tab, stored as the cloud
 * account; a wrong password is refused with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class NewLoginActivityTest {

    @Test
    public void signedUpAccountLogsInAndAWrongPasswordIsRefused() throws Exception {
        AccountServer server = new AccountServer();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putString("accountsUrl", server.getUrl());
            NewLoginActivity signUp = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
            ((EditText) signUp.findViewById(R.id.u8)).setText("ann@example.com");
            ((EditText) signUp.findViewById(R.id.u9)).setText("secret1");
            ((EditText) signUp.findViewById(R.id.u_)).setText("secret1");
            signUp.findViewById(R.id.ph).performClick();
            assertTrue("a sign-up closes the screen", waitForFinish(signUp));

            // the settings screen's account row logs out, on the server and here
            NewMainSettingActivity settings = Robolectric.buildActivity(NewMainSettingActivity.class).setup().get();
            clickRow((RecyclerView) settings.findViewById(R.id.en), settings.getString(R.string.lz));
            ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
            GCloudAccountSource accounts = (GCloudAccountSource) ModelRegistry.loadModel(13824);
            for (int i = 0; i < 60 && accounts.getAccountId() != -1; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(-1, accounts.getAccountId());

            NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.p9)).setText("ann@example.com");
            ((EditText) login.findViewById(R.id.pd)).setText("secret2");
            login.findViewById(R.id.rp).performClick();
            assertFalse(waitForFinish(login));
            assertEquals(login.getString(R.string.gl), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

            ((EditText) login.findViewById(R.id.pd)).setText("secret1");
            login.findViewById(R.id.rp).performClick();
            assertTrue("a log-in closes the screen", waitForFinish(login));
            AccountInfo account = (AccountInfo) ModelRegistry.loadModel(13824).getItems().get(0);
            assertEquals("ann@example.com", account.getName());
        } finally {
            server.stop();
        }
    }

    /** Google sign-in, "add account" picked in its account list, then the add-account screen left without adding: no one is signed in. */
    @Test
    public void addAccountLeftWithoutAddingSignsNoOneIn() throws Exception {
        AccountServer server = new AccountServer();
        try {
            SettingsStore.getInstance(RuntimeEnvironment.getApplication()).putString("accountsUrl", server.getUrl());
            // ann's Google sign-in is known to the server, so a sign-in as ann would succeed
            HttpURLConnection signUp = (HttpURLConnection) new URL(server.getUrl() + "/login").openConnection();
            signUp.setDoOutput(true);
            signUp.getOutputStream().write("{\"Account\":\"ann@gmail.com\",\"Password\":\"\",\"Type\":\"NewUser\"}".getBytes("UTF-8"));
            signUp.getInputStream().close();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
            shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@gmail.com", "com.google"));
            NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
            login.findViewById(R.id.rz).performClick(); // Google
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.jp)).performItemClick(1); // add account
            shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertFalse("no sign-in closes the screen", waitForFinish(login));
        } finally {
            server.stop();
        }
    }

    private static void clickRow(RecyclerView rows, String title) {
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            rows.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(p);
            ArrayList<View> found = new ArrayList<>();
            if (row != null) {
                row.itemView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            }
            if (!found.isEmpty()) {
                row.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static boolean waitForFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 60 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.isFinishing();
    }
}
