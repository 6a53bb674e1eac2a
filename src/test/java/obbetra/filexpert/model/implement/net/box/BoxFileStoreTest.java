package obbetra.filexpert.model.implement.net.box;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.orm.dao.BoxAc;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;

/**
 * Box: a stored account is in the cloud account list and its root lists folder "0" as the Box API on 127.0.0.1
 * answers it; the server keeps the root's files in a folder, and serves their content and takes uploads into it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxFileStoreTest {

    private HttpServer server;
    private FileModel store;
    /** The account's root folder "0"; a file's id is its name. */
    public File root;

    private static String entry(File file) {
        return "{\"type\":\"" + (file.isDirectory() ? "folder" : "file") + "\",\"id\":\"" + file.getName() + "\",\"name\":\""
                + file.getName() + "\",\"size\":\"" + (file.isDirectory() ? 0 : file.length()) + "\",\"content_modified_at\":\"2024-01-01T00:00:00\"}";
    }

    private static void answer(HttpExchange exchange, boolean signedIn, String json) throws IOException {
        byte[] body = signedIn ? json.getBytes(StandardCharsets.ISO_8859_1) : new byte[0];
        exchange.sendResponseHeaders(signedIn ? 200 : 403, signedIn ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("box").toFile();
        new File(root, "docs").mkdir();
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2.0/folders/0/items", exchange -> {
            File[] children = root.listFiles();
            Arrays.sort(children, Comparator.comparing((File f) -> f.isFile()).thenComparing(File::getName));
            StringBuilder entries = new StringBuilder();
            for (File child : children) {
                entries.append(entries.length() > 0 ? "," : "").append(entry(child));
            }
            answer(exchange, "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization")),
                    "{\"total_count\":" + children.length + ",\"entries\":[" + entries + "]}");
        });
        server.createContext("/2.0/files/", exchange -> { // a file's content, /2.0/files/ID/content; DELETE or PUT (rename) /2.0/files/ID
            String id = exchange.getRequestURI().getPath().replaceAll("^/2.0/files/([^/]*)(/content)?$", "$1");
            if ("PUT".equals(exchange.getRequestMethod())) {
                File renamed = new File(root, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).replaceAll(".*\"name\":\"([^\"]*)\".*", "$1"));
                answer(exchange, "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization")) && new File(root, id).renameTo(renamed), entry(renamed));
                return;
            }
            if ("DELETE".equals(exchange.getRequestMethod())) {
                boolean deleted = "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization")) && new File(root, id).delete();
                exchange.sendResponseHeaders(deleted ? 204 : 404, -1);
                exchange.close();
                return;
            }
            answer(exchange, "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization")),
                    new String(Files.readAllBytes(new File(root, id).toPath()), StandardCharsets.ISO_8859_1));
        });
        server.createContext("/upload/2.0/files/content", exchange -> { // the form's attributes (the name) and its file
            String boundary = exchange.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=", "");
            String name = null;
            String attributes = "";
            String content = null;
            for (String part : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("--" + boundary)) {
                String value = part.contains("\r\n\r\n") ? part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2) : "";
                name = part.contains("name=\"attributes\"") ? value.replaceAll(".*\"name\":\"([^\"]*)\".*", "$1") : name;
                attributes = part.contains("name=\"attributes\"") ? value : attributes;
                content = part.contains("name=\"file\"") ? value : content;
            }
            // Box files an upload in the folder whose id the attributes' parent gives, and refuses one without it
            boolean signedIn = "Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization")) && attributes.contains("\"parent\":{\"id\":\"0\"}");
            File file = new File(root, name);
            if (signedIn) {
                Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
            }
            answer(exchange, signedIn, "{\"total_count\":1,\"entries\":[" + entry(file) + "]}");
        });
        server.createContext("/2.0/folders", exchange -> { // POST /2.0/folders: a folder of the body's name in the parent of its id
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            File folder = new File(root, body.replaceAll(".*\"name\":\"([^\"]*)\".*", "$1"));
            answer(exchange, "POST".equals(exchange.getRequestMethod()) && "/2.0/folders".equals(exchange.getRequestURI().getPath())
                    && body.contains("\"parent\":{\"id\":\"0\"}") && folder.mkdir(), entry(folder));
        });
        server.start();
        BoxApi.API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        BoxApi.UPLOAD_URL = BoxApi.API_URL + "/upload";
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
