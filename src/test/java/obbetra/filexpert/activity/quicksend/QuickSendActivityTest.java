package obbetra.filexpert.activity.quicksend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.cloudvendor.quicksend.QuickSendServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import obbetra.filexpert.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Quick send (#62): a file added on the quick-send screen is uploaded to the server and the sent-files page lists it. */
@RunWith(RobolectricTestRunner.class)
public class QuickSendActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private QuickSendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fileSentFromTheScreenArrivesAndIsListedAsSent() throws Exception {
        server = new QuickSendServer();
        server.addUser("token-1", "me@example.org");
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
}
