package obbetra.filexpert.model.implement.net.googledrive;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
import obbetra.filexpert.orm.dao.OAuthCredential;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Google Drive (#39): a stored account is in the cloud account list and its root lists the files in 'root' from the Drive API on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveFileSystemTest {

    private HttpServer server;
    private String query;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files", exchange -> {
            query = exchange.getRequestURI().getQuery();
            boolean signedIn = "OAuth tok".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = ("{\"files\":[{\"id\":\"F1\",\"name\":\"docs\",\"mimeType\":\"application/vnd.google-apps.folder\",\"modifiedTime\":\"2024-01-01T00:00:00Z\"},"
                    + "{\"id\":\"F2\",\"name\":\"a.txt\",\"mimeType\":\"text/plain\",\"size\":\"5\",\"modifiedTime\":\"2024-01-01T00:00:00Z\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(signedIn ? 200 : 403, signedIn ? body.length : -1);
            if (signedIn) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        GoogleDriveApi.API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void accountRootListsTheDriveRoot() {
        OAuthCredential stored = new OAuthCredential();
        stored.setAccessToken("gina@example.org"); // the account's name, as the account manager stores it
        stored.setAccountId(0L);
        stored.setRefreshToken("tok");
        stored.setTokenType("r");
        stored.setExpiresAt(100L);
        stored.setIssuedAt(40L);
        DaoManager.getPhotoDao().insertOrReplace(stored);
        AccountInfo account = null;
        for (Object item : ModelRegistry.getItemsByType(6)) {
            if ("gina@example.org".equals(((AccountInfo) item).getName())) {
                account = (AccountInfo) item;
            }
        }
        FileModel store = ModelProvider.getCachedModel(13312, account.getAccountId(), 3901L);
        store.getItem(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < store.getCount(); i++) {
            FileInfo item = store.getItem(i);
            names.add(item.getName() + (item.isDirectory() ? "/" : ":" + item.getSize2()));
        }
        assertEquals("[docs/, a.txt:5]", names.toString());
        assertTrue(query, query.contains("q='root' in parents"));
    }
}
