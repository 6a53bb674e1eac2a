package obbetra.filexpert.activity.gcloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;

import java.util.function.BooleanSupplier;

import com.cloudvendor.accounts.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obbetra.filexpert.MainClassActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.DetailActivity;
import obbetra.filexpert.activity.login.LoginActivity;
import obbetra.filexpert.activity.login.LoginSelectionActivity;
import obbetra.filexpert.activity.login.RegisterActivity;
import obbetra.filexpert.activity.purchase.PurchaseActivity;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.net.gcloud.CloudClient;
import obbetra.filexpert.model.implement.net.gcloud.GCloudAccountSource;
import obbetra.filexpert.setting.FeSettingActivity;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.settings.SettingsStore;

import static obbetra.filexpert.activity.local.LocalFileScreen.row;
import static obbetra.filexpert.activity.local.LocalFileScreen.title;
import static obbetra.filexpert.activity.local.LocalFileScreen.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The MainClassActivity cloud screen over the cloud provider, reached from the main screen's my-cloud entry,
 * against the vendor's account server stand-in (the "accountsUrl" setting).
 */
@RunWith(RobolectricTestRunner.class)
public class GCloudActivityTest {
    private AccountServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = new AccountServer();
        SettingsStore.getInstance(app).putString("accountsUrl", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The main screen as a plug-in hands over to it. */
    private static MainClassActivity openMain() {
        Intent plugin = new Intent(Intent.ACTION_VIEW).putExtra("startCode", 1)
                .setComponent(new ComponentName("obbetra.filexpert", "obbetra.filexpert.MainClassActivity"));
        return Robolectric.buildActivity(MainClassActivity.class, plugin).setup().get();
    }

    /** The last intent the activity started for that screen (one must name it). */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent found = null;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;) {
            if (intent.getComponent().getClassName().equals(screen.getName())) {
                found = intent;
            }
        }
        assertNotNull(screen.getSimpleName() + " not started", found);
        return found;
    }

    /** Runs the main looper until done, for at most five seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The screen the main screen's my-cloud entry starts. */
    private static Intent openCloudEntry() {
        MainClassActivity main = openMain();
        main.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView cloud = main.fragments.get(2).getView().findViewById(R.id.entry_grid);
        cloud.performItemClick(cloud.getAdapter().getView(0, null, cloud), 0, 0);
        return started(main, LoginActivity.class);
    }

    /** The cloud screen the signed-in account's cloud entry opens (through the login screen). */
    private static GCloudActivity openCloudScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, openCloudEntry()).setup().get();
        Intent cloud = shadowOf(login).getNextStartedActivity();
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(GCloudActivity.class, cloud).setup().get();
    }

    @Test
    public void signedInCloudEntryListsTheCategoriesAndTheFilesStoredInOne() throws Exception {
        GCloudAccountSource accounts = GcloudSizeAnalysisActivityTest.signUpAndBackUp(app, "notes.txt");

        GCloudActivity screen = openCloudScreen();
        assertEquals(screen.getString(R.string.document), screen.viewPager.getAdapter().getPageTitle(5));
        screen.viewPager.setCurrentItem(5);
        RecyclerView list = waitForRows(screen.fragments.get(5), 1);
        assertEquals("notes.txt", title(list, 0));
        // the first tab: the quick-send folders, then every category's files
        screen.viewPager.setCurrentItem(0);
        assertEquals("notes.txt", title(waitForRows(screen.fragments.get(0), 3), 2));
        accounts.logoutAccount();
    }

    @Test
    public void aFileSelectedAndDeletedFromItsDetailsIsGoneFromTheServer() throws Exception {
        GCloudAccountSource accounts = GcloudSizeAnalysisActivityTest.signUpAndBackUp(app, "notes.txt");
        GCloudActivity screen = openCloudScreen();
        screen.viewPager.setCurrentItem(5);
        ContentListFragmentBase documents = screen.fragments.get(5);
        waitForRows(documents, 1);

        // a long press selects the file, the footer opens its details
        row(documents.getRecyclerView(), "notes.txt").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.getFooterLayout().findViewById(R.id.footer_detail).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
        GridView actions = detail.findViewById(R.id.gridView);
        for (int i = 0; i < actions.getAdapter().getCount(); i++) {
            View cell = actions.getAdapter().getView(i, null, actions);
            if (Integer.valueOf(5).equals(cell.getTag())) {
                actions.performItemClick(cell, i, i);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> server.getFileNames("ann@example.com", "Doc").isEmpty());
        assertTrue(server.getFileNames("ann@example.com", "Doc").isEmpty());
        documents.onRefresh();
        waitForRows(documents, 0);
        accounts.logoutAccount();
    }

    /** Signed out, the form refuses a wrong password and signs in with the right one. */
    @Test
    public void theLogInFormSignsInWithThePasswordTypedAndTheCloudEntryListsTheFiles() throws Exception {
        GCloudAccountSource accounts = GcloudSizeAnalysisActivityTest.signUpAndBackUp(app, "notes.txt");
        // signed out on the settings screen's log-out row (the last of the advanced group)
        FeSettingActivity settings = Robolectric.buildActivity(FeSettingActivity.class).setup().get();
        ExpandableListView rows = settings.findViewById(R.id.expand_listview);
        int logout = rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 6));
        rows.performItemClick(rows.getAdapter().getView(logout, null, rows), logout, 0);
        for (int i = 0; i < 250 && accounts.getAccountId() != -1; i++) {
            Thread.sleep(20);
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, openCloudEntry()).setup().get();
        ((EditText) login.findViewById(R.id.edit_account)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.edit_password)).setText("secret2");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.edit_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> login.isFinishing());
        assertTrue(login.isFinishing());
        GCloudActivity screen = openCloudScreen();
        screen.viewPager.setCurrentItem(5);
        assertEquals("notes.txt", title(waitForRows(screen.fragments.get(5), 1), 0));
        accounts.logoutAccount();
    }

    /**
     * The cloud slide entry's upgrade, whose professional row asks a signed-out user to
     * sign in; the register entry's form refuses a confirmation that differs and an account the
     * server has, and signs a new one up and in, whose cloud then opens.
     */
    @Test
    public void theRegisterFormSignsANewAccountUpAndIn() throws Exception {
        // ann signed up elsewhere: the server has her account
        CloudClient.login(app, "ann@example.com", "secret1", "", "", "NewUser");
        MainClassActivity main = openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.slide_gcloud_update_size, 0);
        PurchaseActivity store = Robolectric.buildActivity(PurchaseActivity.class,
                started(main, PurchaseActivity.class)).setup().get();
        store.findViewById(R.id.layout_open_advance).performClick();
        LoginSelectionActivity selection = Robolectric.buildActivity(LoginSelectionActivity.class,
                started(store, LoginSelectionActivity.class)).setup().get();
        Toolbar toolbar = selection.findViewById(R.id.toolbar);
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                started(selection, RegisterActivity.class)).setup().get();
        ((EditText) register.findViewById(R.id.edit_account)).setText("ann@example.com");
        ((EditText) register.findViewById(R.id.edit_password)).setText("secret2");
        ((EditText) register.findViewById(R.id.edit_password_confirm)).setText("secret3");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals(register.getString(R.string.pass_not_same), ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.edit_password_confirm)).setText("secret2");
        register.findViewById(R.id.btn_register).performClick();
        await(() -> !register.getString(R.string.pass_not_same).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(register.getString(R.string.gi), ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.edit_account)).setText("bob@example.com");
        register.findViewById(R.id.btn_register).performClick();
        await(() -> register.isFinishing());
        assertTrue(register.isFinishing());
        GCloudActivity screen = openCloudScreen();
        assertEquals("bob@example.com", screen.getIntent().getStringExtra("tab_name"));
        ((GCloudAccountSource) ModelRegistry.loadModel(13824)).logoutAccount();
    }

    @Test
    public void cloudEntryAsksToSignInWhenNoAccountIsSignedIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, openCloudEntry()).setup().get();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }
}
