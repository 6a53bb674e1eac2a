package obbetra.filexpert.model.implement.net.sugarsync;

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
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.orm.dao.SugarsyncAccount;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;

/** SugarSync: a stored account is in the cloud account list, and its root lists the user's workspaces from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SugarsyncFileStoreTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/", exchange -> {
            boolean signedIn = "tok".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            byte[] body = ("<user><workspaces>https://sync.example/user/566/workspaces/contents</workspaces>"
                    + "<magicBriefcase>https://sync.example/folder/:sc:566:2</magicBriefcase></user>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(signedIn ? 200 : 401, signedIn ? body.length : -1);
            if (signedIn) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private List<String> listRoot(String name, String token, long bundleId) {
        String userUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/user/566123456";
        DaoManager.getFavoriteDao().insertOrReplace(new SugarsyncAccount(null, name, token, "r", 100L, 40L, 0L, userUrl));
        AccountInfo account = null;
        for (Object item : ModelRegistry.getItemsByType(6)) {
            if (name.equals(((AccountInfo) item).getName())) {
                account = (AccountInfo) item;
            }
        }
        FileModel store = ModelProvider.getCachedModel(14593, account.getAccountId(), bundleId);
        store.getItem(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < store.getCount(); i++) {
            names.add(store.getItem(i).getName());
        }
        return names;
    }

    @Test
    public void accountRootListsWorkspaces() {
        assertEquals("[Workspaces, Magic Briefcase]", listRoot("sam", "tok", 4301L).toString());
    }

    @Test
    public void refusedTokenListsNothing() {
        assertEquals("[]", listRoot("sue", "expired", 4302L).toString());
    }
}
