package obbetra.filexpert.dataprovider.vfs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.netconnection.NetworkConnectPageData;
import obbetra.filexpert.util.FileOperator;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tapLast;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SFTP browsing: an SFTP server added on the lister's "create sftp client" page is listed through VFS. */
@RunWith(RobolectricTestRunner.class)
public class SftpPagesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SshServer server;
    private File home;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        Files.write(new File(home, "hello.txt").toPath(), "hello".getBytes());
        new File(home, "docs").mkdir();
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "host.key").toPath()));
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        server.setCommandFactory(ProcessShellCommandFactory.INSTANCE); // VFS asks "id -G" before a move
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(true);
    }

    /** Adds 127.0.0.1 with this password on the "create sftp client" page and opens it. */
    private FileLister addAndOpen(String password) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FileLister.class);
        FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
        waitFor(lister::isListerShown);
        ((LegacyPageData<?>) lister.getCurrentPageData()).gotoDirGeneric(NetworkServerDataProvider.SFTP_URL, 3);
        LegacyPageData<?> servers = pageAt(lister, NetworkServerDataProvider.SFTP_URL);
        int rows = names(servers).size(); // "create account" and the servers saved so far
        tap(servers, names(servers).get(0)); // "create account"

        waitFor(() -> lister.getCurrentPageData() instanceof NetworkConnectPageData);
        NetworkConnectPageData form = (NetworkConnectPageData) lister.getCurrentPageData();
        View view = form.getFragment().getView();
        ((EditText) view.findViewById(R.id.smb_ip_et)).setText("127.0.0.1");
        ((EditText) view.findViewById(R.id.ftp_port_et)).setText(String.valueOf(server.getPort()));
        ((EditText) view.findViewById(R.id.smb_user_et)).setText("alice");
        ((EditText) view.findViewById(R.id.smb_password_et)).setText(password);
        form.onClick(view.findViewById(R.id.smb_toolbar_ok));

        LegacyPageData<?> updated = pageAt(lister, NetworkServerDataProvider.SFTP_URL);
        waitFor(() -> names(updated).size() == rows + 1 && names(updated).get(rows).equals("127.0.0.1"));
        tapLast(updated, "127.0.0.1");
        return lister;
    }

    @Test
    public void addedSftpServerIsBrowsed() {
        FileLister lister = addAndOpen("secret");
        LegacyPageData<?> remote = pageAt(lister, "sftp://alice:secret@127.0.0.1:" + server.getPort());
        waitFor(() -> names(remote).size() == 2);
        assertEquals("[docs, hello.txt]", names(remote).toString());
    }

    /** A password with "@", ":" and "/" in it, as a user may choose, still logs in. */
    @Test
    public void passwordWithUrlDelimitersLogsIn() {
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "p@ss:w/rd".equals(password));
        FileLister lister = addAndOpen("p@ss:w/rd");
        LegacyPageData<?> remote = pageAt(lister, "sftp://alice:p%40ss%3Aw%2Frd@127.0.0.1:" + server.getPort());
        waitFor(() -> names(remote).size() == 2);
        assertEquals("[docs, hello.txt]", names(remote).toString());
    }

    @Test
    public void wrongPasswordIsReported() {
        FileLister lister = addAndOpen("wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(lister.getString(R.string.no_folder_access_permission),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(NetworkServerDataProvider.SFTP_URL, ((LegacyPageData<?>) lister.getCurrentPageData()).getCurrentPath());
    }

    private LegacyPageData<?> openRemote() {
        LegacyPageData<?> remote = pageAt(addAndOpen("secret"), "sftp://alice:secret@127.0.0.1:" + server.getPort());
        waitFor(() -> names(remote).size() == 2);
        return remote;
    }

    private static File localFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File local = new File(Environment.getExternalStorageDirectory(), "local");
        local.mkdirs();
        return local;
    }

    /** Download: a remote file copied on the SFTP page and pasted into a local folder arrives with the server's bytes. */
    @Test
    public void remoteFilePastedIntoALocalFolderIsDownloaded() throws Exception {
        File local = localFolder();
        LegacyPageData<?> remote = openRemote();
        ((LegacyDataProviderBase) remote.getCurrentProvider()).setChecked(1, true);
        remote.onItemClick(R.id.toolbar_file_copy);
        // the copy reloads the page; a folder is entered once that is done
        waitFor(() -> remote.getOutermost().findViewById(R.id.load_progress_linearlayout).getVisibility() != View.VISIBLE);
        FileLister lister = FileLister.getInstance();
        lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
        waitFor(() -> local.getPath().equals(lister.getCurrentPath()));
        lister.getCurrentPageData().onItemClick(R.id.toolbar_paste_paste);
        waitFor(FileOperator::isClipBoardEmpty);
        assertEquals("hello", new String(Files.readAllBytes(new File(local, "hello.txt").toPath()), StandardCharsets.UTF_8));
    }

    /** Upload: a local file copied and pasted into the SFTP page is sent, and the server keeps its bytes. */
    @Test
    public void localFilePastedIntoTheSftpPageIsUploaded() throws Exception {
        File local = localFolder();
        Files.write(new File(local, "up.txt").toPath(), "sent".getBytes(StandardCharsets.UTF_8));
        String url = "sftp://alice:secret@127.0.0.1:" + server.getPort();
        openRemote();
        FileLister lister = FileLister.getInstance();
        lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
        LegacyPageData<?> page = pageAt(lister, local.getPath());
        waitFor(() -> names(page).size() == 1);
        ((LegacyDataProviderBase) page.getCurrentProvider()).setChecked(0, true);
        page.onItemClick(R.id.toolbar_file_copy);
        lister.onBackPressed();
        pageAt(lister, url).onItemClick(R.id.toolbar_paste_paste);
        waitFor(FileOperator::isClipBoardEmpty);
        assertEquals("sent", new String(Files.readAllBytes(new File(home, "up.txt").toPath()), StandardCharsets.UTF_8));
    }

    /** Delete: a remote file selected on the SFTP page and deleted after the confirmation is gone from the server. */
    @Test
    public void remoteFileDeletedFromTheToolbarIsGone() {
        LegacyPageData<?> remote = openRemote();
        ((LegacyDataProviderBase) remote.getCurrentProvider()).setChecked(1, true);
        remote.onItemClick(R.id.toolbar_file_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !new File(home, "hello.txt").exists());
        assertEquals(1, home.list().length);
    }

    /** Rename: the toolbar's rename dialog renames the remote file on the server. */
    @Test
    public void remoteFileRenamedFromTheToolbarIsRenamed() throws Exception {
        LegacyPageData<?> remote = openRemote();
        ((LegacyDataProviderBase) remote.getCurrentProvider()).setChecked(1, true);
        remote.onItemClick(R.id.toolbar_file_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_rename)).setText("renamed.txt");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> new File(home, "renamed.txt").exists());
        assertEquals("hello", new String(Files.readAllBytes(new File(home, "renamed.txt").toPath()), StandardCharsets.UTF_8));
    }
}
