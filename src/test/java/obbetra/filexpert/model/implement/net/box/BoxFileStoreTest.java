package obbetra.filexpert.model.implement.net.box;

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
import obbetra.filexpert.orm.dao.BoxAc;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;

/** Box (#41): a stored account is in the cloud account list and its root lists folder "0" as the Box API on 127.0.0.1 answers it. */
@RunWith(RobolectricTestRunner.class)
public class BoxFileStoreTest {

    private HttpServer server;
    private FileModel store;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2.0/folders/0/items", exchange -> {
            boolean signedIn = "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = ("{\"total_count\":2,\"entries\":["
                    + "{\"type\":\"folder\",\"id\":\"11\",\"name\":\"docs\",\"size\":\"0\",\"content_modified_at\":\"2024-01-01T00:00:00\"},"
                    + "{\"type\":\"file\",\"id\":\"12\",\"name\":\"a.txt\",\"size\":\"5\",\"content_modified_at\":\"2024-01-01T00:00:00\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(signedIn ? 200 : 403, signedIn ? body.length : -1);
            if (signedIn) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        BoxApi.API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<String> listRoot(String name, String token, long bundleId) {
        DaoManager.getYandexDao().save(new BoxAc(null, name, token, "r", 100L, 40L, 0L));
        AccountInfo account = null;
        for (Object item : ModelRegistry.getItemsByType(6)) {
            if (name.equals(((AccountInfo) item).getName())) {
                account = (AccountInfo) item;
            }
        }
        store = ModelProvider.getCachedModel(14080, account.getAccountId(), bundleId);
        store.getItem(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < store.getCount(); i++) {
            FileInfo item = store.getItem(i);
            names.add(item.getName() + (item.isDirectory() ? "/" : ":" + item.getSize2()));
        }
        return names;
    }

    @Test
    public void accountRootListsItsFolder() {
        assertEquals("[docs/, a.txt:5]", listRoot("ben", "tok", 4101L).toString());
    }

    @Test
    public void refusedTokenListsNothing() {
        assertEquals("[]", listRoot("bea", "expired", 4102L).toString());
        assertEquals(9, ((BoxFileStore) store).getLevel()); // the listing's failure, which the list's cells show
    }
}
