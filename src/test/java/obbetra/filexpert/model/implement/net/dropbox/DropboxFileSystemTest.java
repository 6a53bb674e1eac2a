package obbetra.filexpert.model.implement.net.dropbox;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.orm.dao.LocalFileIndex;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;

/** Dropbox (#38): a stored account is in the cloud account list, its root lists the folder the v2 API on 127.0.0.1 answers and a listed file downloads. */
@RunWith(RobolectricTestRunner.class)
public class DropboxFileSystemTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2/files/list_folder", exchange -> {
            boolean signedIn = "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = ("{\"has_more\":false,\"entries\":[{\".tag\":\"folder\",\"name\":\"docs\",\"path_lower\":\"/docs\"},"
                    + "{\".tag\":\"file\",\"name\":\"a.txt\",\"path_lower\":\"/a.txt\",\"size\":5,\"client_modified\":\"2024-01-01T00:00:00Z\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(signedIn ? 200 : 401, signedIn ? body.length : -1);
            if (signedIn) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.createContext("/2/files/download", exchange -> {
            // the file named in the request's argument header
            byte[] body = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg").replace("\\/", "/").contains("\"/a.txt\"")
                    ? "hello".getBytes(StandardCharsets.UTF_8) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 409, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
        DropboxClient.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void accountRootListsItsFolderAndDownloadsAFile() throws Exception {
        LocalFileIndex stored = new LocalFileIndex();
        stored.setName("dora");
        stored.setParentId(0L);
        stored.setPath("secret");
        stored.setHash("tok");
        stored.setSize(100L);
        stored.setModified(40L);
        DaoManager.getMediaDao().insertOrReplace(stored);
        AccountInfo account = null;
        for (Object item : ModelRegistry.getItemsByType(6)) {
            if ("dora".equals(((AccountInfo) item).getName())) {
                account = (AccountInfo) item;
            }
        }
        FileModel store = ModelProvider.getCachedModel(12544, account.getAccountId(), 3801L);
        store.getItem(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < store.getCount(); i++) {
            FileInfo item = store.getItem(i);
            names.add(item.getName() + (item.isDirectory() ? "/" : ":" + item.getSize2()));
        }
        assertEquals("[docs/, a.txt:5]", names.toString());
        try (InputStream in = store.getItem(1).openInputStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
