package obbetra.filexpert.model.implement.net.yandex;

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
import obbetra.filexpert.orm.dao.YandexAccount;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;

/** Yandex.Disk (#42): a stored account is in the cloud account list and its root lists what the Disk API on 127.0.0.1 answers. */
@RunWith(RobolectricTestRunner.class)
public class YandexRootFolderTest {

    private HttpServer server;
    private FileModel store;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/disk/resources", exchange -> {
            boolean signedIn = "OAuth tok".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = ("{\"_embedded\":{\"total\":2,\"items\":["
                    + "{\"name\":\"docs\",\"type\":\"dir\",\"path\":\"disk:/docs\",\"created\":\"2024-01-01T00:00:00+00:00\"},"
                    + "{\"name\":\"notes.txt\",\"type\":\"file\",\"path\":\"disk:/notes.txt\",\"size\":5,\"created\":\"2024-01-01T00:00:00+00:00\"}]}}")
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
        YandexDiskClient.API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<String> listRoot(String name, String token, long bundleId) {
        YandexAccount stored = new YandexAccount();
        stored.setAccount(name);
        stored.setToken(token);
        stored.setRefreshToken("r");
        stored.setTotalSize(100L);
        stored.setLeftSize(40L);
        stored.setLoginTime(0L);
        DaoManager.getYandexAccountDao().insertOrReplace(stored);
        AccountInfo account = null;
        for (Object item : ModelRegistry.getItemsByType(6)) {
            if (name.equals(((AccountInfo) item).getName())) {
                account = (AccountInfo) item;
            }
        }
        store = ModelProvider.getCachedModel(14336, account.getAccountId(), bundleId);
        store.getItem(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < store.getCount(); i++) {
            FileInfo item = store.getItem(i);
            names.add(item.getName() + (item.isDirectory() ? "/" : ""));
        }
        return names;
    }

    @Test
    public void accountRootListsItsFolder() {
        assertEquals("[docs/, notes.txt]", listRoot("yuri", "tok", 4201L).toString());
    }

    @Test
    public void refusedTokenListsNothing() {
        assertEquals("[]", listRoot("yana", "expired", 4202L).toString());
        assertEquals(9, ((YandexRootFolder) store).getLevel()); // the listing's failure, which the list's cells show
    }
}
