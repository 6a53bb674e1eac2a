package obbetra.filexpert.model.implement.net.ftp;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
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
import java.util.Collections;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.orm.dao.ShareLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SFTP accounts (the FTP account form's third protocol) against an SSH server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SftpClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SshServer server;
    private File home;

    @Before
    public void startServer() throws Exception {
        home = tmp.newFolder("home");
        Files.write(new File(home, "hello.txt").toPath(), "hello sftp".getBytes(StandardCharsets.UTF_8));
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(tmp.getRoot(), "host.key").toPath()));
        server.setPasswordAuthenticator((user, password, session) -> "alice".equals(user) && "secret".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(home.toPath()));
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.stop(true);
    }

    @Test
    public void sftpAccountListsDownloadsUploadsRenamesAndDeletes() throws Exception {
        // permission 2 = SFTP; url = host, expiresIn = port, token = user, ownerName = password
        ShareLink account = new ShareLink(null, 2, "127.0.0.1", server.getPort(), "UTF-8", 0, null, "alice", "secret", 1);
        int id = new FtpAccountManager().applyAccount(account, 1);
        assertTrue(id > 0);

        FtpFileSystem fs = new FtpFileSystem(id);
        assertEquals("hello.txt", fs.getItem(0).getName());
        assertEquals(1, fs.getCount());
        FileInfo hello = fs.getItem(0);
        InputStream in = hello.openInputStream();
        assertEquals("hello sftp", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();

        File local = tmp.newFile("up.txt");
        Files.write(local.toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        FileInfo source = (FileInfo) Proxy.newProxyInstance(FileInfo.class.getClassLoader(),
                new Class[]{FileInfo.class}, (p, m, a) -> m.getName().equals("openInputStream") ? new FileInputStream(local) : null);
        FtpFileItem target = (FtpFileItem) fs.getItemByPath("/up.txt");
        assertEquals(1, target.copyTo(source, count -> { }));
        assertEquals("uploaded", new String(Files.readAllBytes(new File(home, "up.txt").toPath()), StandardCharsets.UTF_8));

        assertTrue(hello.renameTo2("/renamed.txt"));
        assertTrue(new File(home, "renamed.txt").exists());
        assertTrue(target.canRead()); // FileInfo's delete
        assertFalse(new File(home, "up.txt").exists());
    }

    @Test
    public void newEmptyFileIsCreated() {
        ShareLink account = new ShareLink(null, 2, "127.0.0.1", server.getPort(), "UTF-8", 0, null, "alice", "secret", 1);
        FtpFileSystem fs = new FtpFileSystem(new FtpAccountManager().applyAccount(account, 1));
        fs.getItem(0);
        // the new-file route (OperationPresenter): the item at the new path, then countChildren(false)
        assertEquals(1, fs.getItemByPath("/new.txt").countChildren(false));
        assertTrue(new File(home, "new.txt").isFile());
    }
}
