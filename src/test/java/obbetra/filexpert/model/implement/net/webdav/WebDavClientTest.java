package obbetra.filexpert.model.implement.net.webdav;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WebDAV accounts: add an account, then list its root folder on a WebDAV server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WebDavClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public HttpServer server;

    /** Each request the server took after its password check: method and raw path, e.g. "MKCOL /notes/". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        File home = tmp.newFolder("home");
        new File(home, "docs").mkdir();
        Files.write(new File(home, "hello.txt").toPath(), "hello dav".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // PROPFIND on the root folder: a multistatus with the folder and (depth 1) its entries
        server.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (!("Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8))).equals(auth)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"dav\"");
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            }
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
            if ("MKCOL".equals(exchange.getRequestMethod())) { // a new folder: created
                exchange.sendResponseHeaders(201, -1);
                exchange.close();
                return;
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
            List<File> entries = new ArrayList<>();
            entries.add(home);
            if (!"0".equals(exchange.getRequestHeaders().getFirst("Depth"))) {
                Collections.addAll(entries, home.listFiles());
            }
            for (File f : entries) {
                String href = f.equals(home) ? "/" : "/" + f.getName() + (f.isDirectory() ? "/" : "");
                xml.append("<D:response><D:href>").append(href).append("</D:href><D:propstat><D:prop>")
                        .append(f.isDirectory() ? "<D:resourcetype><D:collection/></D:resourcetype>" : "<D:getcontentlength>" + f.length() + "</D:getcontentlength>")
                        .append("<D:getlastmodified>Mon, 01 Jan 2024 00:00:00 GMT</D:getlastmodified></D:prop>")
                        .append("<D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
            }
            byte[] body = xml.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(207, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void addedAccountListsItsRootFolder() {
        int port = server.getAddress().getPort();
        // the form's order: scheme, address, port, user name, password, anonymous
        int id = new WebDavAccountManager().addAccount(true, "http", "127.0.0.1", port, "alice", "secret", false);
        assertTrue(id > 0);
        WebDavClient.getAccountCache().clear(); // the listing reads the account back from the database

        WebDavFileStore store = new WebDavFileStore(id);
        store.getItem(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < store.getCount(); i++) {
            names.add(store.getItem(i).getName() + (store.getItem(i).isDirectory() ? "/" : ":" + store.getItem(i).getSize2()));
        }
        Collections.sort(names);
        assertEquals("[docs/, hello.txt:9]", names.toString());
    }

    @Test
    public void wrongPasswordIsReported() {
        int id = new WebDavAccountManager().addAccount(true, "http", "127.0.0.1", server.getAddress().getPort(), "alice", "wrong", false);
        WebDavFileStore store = new WebDavFileStore(id);
        store.getItem(0);
        assertEquals(0, store.getCount());
        assertEquals(9, store.getLevel());
    }

    /** A new folder in the account's root, made as the new-folder dialog makes it, is asked of the server at its path. */
    @Test
    public void newFolderIsMadeAtItsPath() {
        int id = new WebDavAccountManager().addAccount(true, "http", "127.0.0.1", server.getAddress().getPort(), "alice", "secret", false);
        WebDavClient.getAccountCache().clear(); // the folder is made by the account read back from the database
        WebDavFileStore store = new WebDavFileStore(id);
        assertEquals(1, store.getItemByPath("/notes").countChildren(true));
        assertTrue(requests.toString(), requests.contains("MKCOL /notes/"));
    }
}
