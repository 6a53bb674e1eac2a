package obbetra.filexpert.model.implement.net.ftp;

import org.apache.ftpserver.FtpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.orm.dao.ShareLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FTP accounts against an FTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FtpServer server;
    private File home;
    private int port;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        new File(home, "docs").mkdir();
        Files.write(new File(home, "hello.txt").toPath(), "hello ftp".getBytes(StandardCharsets.UTF_8));
        server = LocalFtpServer.start(true, "alice", "secret", home.getAbsolutePath(), "anonymous", null, home.getAbsolutePath());
        port = LocalFtpServer.port(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ShareLink account(String password) {
        // permission 0 = FTP, url = host, expiresIn = port, password = encoding, maxDownloads 0 = passive,
        // token = user, ownerName = password, status 1 = not anonymous
        return new ShareLink(null, 0, "127.0.0.1", port, "UTF-8", 0, null, "alice", password, 1);
    }

    @Test
    public void addedAccountListsDownloadsUploadsRenamesAndDeletes() throws Exception {
        FtpAccountManager accounts = new FtpAccountManager();
        int id = accounts.applyAccount(account("secret"), 1);
        assertTrue(id > 0);
        AccountInfo listed = null;
        for (AccountInfo info : (List<AccountInfo>) accounts.getItems()) {
            if (info.getAccountId() == id) listed = info;
        }
        assertEquals("127.0.0.1", listed.getName());

        FtpFileSystem fs = new FtpFileSystem(id);
        fs.getItem(0);
        List<String> names = new ArrayList<>();
        FileInfo hello = null;
        int at = -1;
        for (int i = 0; i < fs.getCount(); i++) {
            names.add(fs.getItem(i).getName());
            if ("hello.txt".equals(fs.getItem(i).getName())) hello = fs.getItem(at = i);
        }
        Collections.sort(names);
        assertEquals("[docs, hello.txt]", names.toString());

        InputStream in = hello.openInputStream();
        assertEquals("hello ftp", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();

        File local = tmp.newFile("up.txt");
        Files.write(local.toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        FileInfo source = (FileInfo) Proxy.newProxyInstance(FileInfo.class.getClassLoader(),
                new Class[]{FileInfo.class}, (p, m, a) -> m.getName().equals("openInputStream") ? new FileInputStream(local) : null);
        FtpFileItem target = (FtpFileItem) fs.getItemByPath("/docs/up.txt");
        assertEquals(1, target.copyTo(source, count -> { }));
        assertEquals("uploaded", new String(Files.readAllBytes(new File(home, "docs/up.txt").toPath()), StandardCharsets.UTF_8));

        // the rename route (OperationPresenter -> renameItem) also moves the account's cached row
        assertEquals(1, fs.renameItem(hello.getPath3(), at, "/renamed.txt"));
        assertTrue(new File(home, "renamed.txt").exists());
        assertTrue(target.canRead()); // FileInfo's delete
        assertFalse(new File(home, "docs/up.txt").exists());
    }

    @Test
    public void newEmptyFileIsCreated() {
        int id = new FtpAccountManager().applyAccount(account("secret"), 1);
        FtpFileSystem fs = new FtpFileSystem(id);
        fs.getItem(0);
        // the new-file route (OperationPresenter): the item at the new path, then countChildren(false)
        assertEquals(1, fs.getItemByPath("/new.txt").countChildren(false));
        assertTrue(new File(home, "new.txt").isFile());
    }

    @Test
    public void anonymousAccountSignsInAndIsRemoved() {
        ShareLink account = new ShareLink(null, 0, "127.0.0.1", port, "UTF-8", 0, null, null, null, 0);
        FtpAccountManager accounts = new FtpAccountManager();
        int id = accounts.applyAccount(account, 1);
        assertTrue(id > 0);
        assertEquals("anonymous", account.getToken());
        assertTrue(accounts.isCached(id)); // removes the account
        for (AccountInfo info : (List<AccountInfo>) accounts.getItems()) {
            assertTrue(info.getAccountId() != id);
        }
    }

    @Test
    public void wrongPasswordIsReported() {
        ShareLink account = account("wrong");
        assertEquals(-1, new FtpAccountManager().applyAccount(account, 1));
        assertEquals(9, FtpConnectionManager.getErrorCode(account.getId().intValue()));
    }
}
