package obbetra.filexpert.activity.quicksend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Contacts;
import android.widget.EditText;

import com.cloudvendor.quicksend.QuickSendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Quick send: a file added on the quick-send screen is uploaded and listed as sent; a received one is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class QuickSendActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // one server for the class (its JVM): QuickSend keeps the addresses it read first in static fields
    private static QuickSendServer server;

    @Before
    public void start() throws Exception {
        if (server == null) {
            server = new QuickSendServer();
            server.addUser("token-1", "me@example.org");
        }
    }

    @Test
    public void fileSentFromTheScreenArrivesAndIsListedAsSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("AccountServerBase", server.getUrl()).putString("FeToken", "token-1").commit();
        File file = tmp.newFile("notes.txt");
        Files.write(file.toPath(), "quick".getBytes(StandardCharsets.UTF_8));

        QuickSendActivity activity = Robolectric.buildActivity(QuickSendActivity.class,
                new Intent(app, QuickSendActivity.class)).setup().get();
        activity.onMenuItemClick(activity.toolbar.getMenu().findItem(R.id.action_add_fujian));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("filePath", file.getPath()));
        ((EditText) activity.findViewById(R.id.edit_email)).setText("friend@example.org");
        activity.onMenuItemClick(activity.toolbar.getMenu().findItem(R.id.action_send));

        for (int i = 0; i < 100 && server.getFile("notes.txt") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(server.getFile("notes.txt"));
        assertEquals("quick", new String(server.getFile("notes.txt"), StandardCharsets.UTF_8));
        // the sent list: the launcher's quick-send "sent files" page
        FileLister lister = Robolectric.buildActivity(FileLister.class).setup().get();
        waitFor(lister::isListerShown);
        lister.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 54);
        waitFor(() -> lister.getCurrentPageData() instanceof LegacyPageData
                && ((LegacyPageData<?>) lister.getCurrentPageData()).getCurrentProvider() instanceof QkSendFilesDataProvider
                && names((LegacyPageData<?>) lister.getCurrentPageData()).equals(Arrays.asList("notes.txt")));
    }

    /** Received: a file a friend sent is listed on the launcher's received page, and its download writes it to the received-files folder. */
    @Test
    public void receivedFileIsListedAndDownloaded() throws Exception {
        LegacyPageData<?> page = receivedPageListing("gift.txt", "present");
        ((LegacyDataProviderBase) page.getCurrentProvider()).setChecked(names(page).indexOf("gift.txt"), true);
        page.onItemClick(R.id.toolbar_qksend_recive_download);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File received = new File(FeUtil.getReceivedFilesDirName(), "gift.txt");
        waitFor(received::exists);
        assertEquals("present", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
    }

    /** The device's contacts for the test: people's e-mail addresses (the contacts provider's contact_methods). */
    public static class PeopleEmails extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE email (person INTEGER, data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("email", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("email", null, values)));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The lister's quick send: a received file sent on from its send page goes to the contact picked there. */
    @Test
    public void receivedFileIsSentOnToThePickedContact() throws Exception {
        ContentValues friend = new ContentValues();
        friend.put(Contacts.ContactMethods.PERSON_ID, 7);
        friend.put(Contacts.ContactMethods.DATA, "friend@example.org");
        Robolectric.setupContentProvider(PeopleEmails.class, "contacts").insert(Contacts.ContactMethods.CONTENT_EMAIL_URI, friend);
        LegacyPageData<?> page = receivedPageListing("card.txt", "for you");
        FileLister lister = page.getLister();
        ((LegacyDataProviderBase) page.getCurrentProvider()).setChecked(names(page).indexOf("card.txt"), true);
        page.onItemClick(R.id.toolbar_qksend_recive_send);
        waitFor(() -> lister.getCurrentPageData() instanceof QkHandleSendPageData);
        lister.findViewById(R.id.btn_pick_contact).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(lister).getNextStartedActivityForResult();
        shadowOf(lister).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Contacts.People.CONTENT_URI, "7")));
        assertEquals("friend@example.org;", ((EditText) lister.findViewById(R.id.edit_email)).getText().toString());

        lister.findViewById(R.id.btn_send).performClick();
        waitFor(() -> {
            try {
                return post("/quicksend/list/receive/0", new byte[0]).contains("card.txt");
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** A friend (token-2) sends me (token-1) a file; the launcher's received page, signed in as me, lists it. */
    private LegacyPageData<?> receivedPageListing(String name, String content) throws Exception {
        server.addUser("token-2", "friend@example.org");
        String fid = new JSONObject(post("/quicksend/upload?FileName=" + name, content.getBytes(StandardCharsets.UTF_8))).getString("Fid");
        post("/quicksend/send", ("{\"SendList\":[{\"Email\":\"me@example.org\"}],\"ObjectList\":[{\"Fid\":\"" + fid
                + "\"}],\"Message\":\"\"}").getBytes(StandardCharsets.UTF_8));
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("AccountServerBase", server.getUrl()).putString("FeToken", "token-1").commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        FileLister lister = Robolectric.buildActivity(FileLister.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FileLister.class)).setup().get();
        waitFor(lister::isListerShown);
        LegacyPageData<?> page = (LegacyPageData<?>) lister.getCurrentPageData();
        page.gotoDirGeneric("/", 55);
        waitFor(() -> page.getCurrentProvider() instanceof QkReciveFileDataProvider && names(page).contains(name));
        return page;
    }

    private String post(String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Token", "token-2");
        c.setDoOutput(true);
        c.getOutputStream().write(body);
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
