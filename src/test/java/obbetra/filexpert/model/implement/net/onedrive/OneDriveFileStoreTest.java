package obbetra.filexpert.model.implement.net.onedrive;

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
import obbetra.filexpert.orm.dao.Favorite;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;

/** OneDrive (#40): a stored account is in the cloud account list and its root lists the drive root's children from 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class OneDriveFileStoreTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/drive/root/children", exchange -> {
            boolean signedIn = "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = ("{\"value\":[{\"id\":\"A1\",\"name\":\"docs\",\"folder\":{\"childCount\":0},\"lastModifiedDateTime\":\"2024-01-01T00:00:00Z\"},"
                    + "{\"id\":\"A2\",\"name\":\"a.txt\",\"size\":5,\"file\":{\"mimeType\":\"text/plain\"},\"lastModifiedDateTime\":\"2024-01-01T00:00:00Z\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(signedIn ? 200 : 401, signedIn ? body.length : -1);
            if (signedIn) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        OneDriveApi.API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void accountRootListsTheDriveRoot() {
        Favorite stored = new Favorite();
        stored.setName("olga");
        stored.setSortOrder(0L);
        stored.setPath("tok");
        stored.setType("r");
        stored.setParentId(100L);
        stored.setCreatedAt(40L);
        DaoManager.getTrashDao().insertOrReplace(stored);
        AccountInfo account = null;
        for (Object item : ModelRegistry.getItemsByType(6)) {
            if ("olga".equals(((AccountInfo) item).getName())) {
                account = (AccountInfo) item;
            }
        }
        FileModel store = ModelProvider.getCachedModel(13568, account.getAccountId(), 4001L);
        store.getItem(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < store.getCount(); i++) {
            FileInfo item = store.getItem(i);
            names.add(item.getName() + (item.isDirectory() ? "/" : ":" + item.getSize2()));
        }
        assertEquals("[docs/, a.txt:5]", names.toString());
    }
}
