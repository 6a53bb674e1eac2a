package obbetra.filexpert.model.implement.net.yandex;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.orm.dao.YandexAccount;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Yandex.Disk against a Disk API on 127.0.0.1 that keeps the account's files in a folder: a stored account is
 * in the cloud account list and its root lists the folder; through the account's model a folder is made, a file
 * renamed, downloaded and uploaded, and a folder deleted; a refused token lists nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class YandexRootFolderTest {

    private HttpServer server;
    private FileModel store;

    File root;

    /** The resource at a Disk path ("disk:/a", "/a" or "%2Fa"). */
    private File at(String path) throws Exception {
        return new File(root, URLDecoder.decode(path, "UTF-8").replaceFirst("^disk:", ""));
    }

    private JSONObject meta(File file) {
        String path = "disk:" + file.getPath().substring(root.getPath().length());
        return new JSONObject(Map.of("name", file.getName(), "type", file.isDirectory() ? "dir" : "file",
                "path", path.equals("disk:") ? "disk:/" : path, "size", file.length(), "created", "2024-01-01T00:00:00+00:00"));
    }

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("disk").toFile();
        new File(root, "docs").mkdir();
        Files.write(new File(root, "notes.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String op = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            Map<String, String> query = new HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                query.put(pair.replaceFirst("=.*", ""), pair.replaceFirst("^[^=]*=?", ""));
            }
            byte[] out = new byte[0];
            int status = 200;
            try {
                File file = query.containsKey("path") ? at(query.get("path")) : null;
                if (!"OAuth tok".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                } else if (op.equals("GET /v1/disk/resources")) { // the resource, with a folder's items
                    JSONObject answer = meta(file);
                    if (file.isDirectory()) {
                        File[] children = file.listFiles();
                        Arrays.sort(children, Comparator.comparing((File f) -> f.isFile()).thenComparing(File::getName));
                        JSONArray items = new JSONArray();
                        for (File child : children) {
                            items.put(meta(child));
                        }
                        answer.put("_embedded", new JSONObject().put("total", items.length()).put("items", items));
                    }
                    out = answer.toString().getBytes(StandardCharsets.UTF_8);
                } else if (op.equals("PUT /v1/disk/resources") && file.mkdir()) {
                    out = new JSONObject().put("href", base + "/v1/disk/resources?path=" + query.get("path")).toString().getBytes(StandardCharsets.UTF_8);
                } else if (op.equals("DELETE /v1/disk/resources") && file.delete()) {
                    status = 204;
                } else if (op.equals("POST /v1/disk/resources/move")) {
                    Files.move(at(query.get("from")).toPath(), file.toPath());
                    status = 201;
                } else if (op.endsWith("/upload") || op.endsWith("/download")) { // the link to send or fetch the bytes at
                    out = new JSONObject().put("href", base + "/content?path=" + query.get("path")).toString().getBytes(StandardCharsets.UTF_8);
                } else if (op.equals("PUT /content")) {
                    Files.write(file.toPath(), in);
                    status = 201;
                } else if (op.equals("GET /content")) {
                    out = Files.readAllBytes(file.toPath());
                } else {
                    status = 409;
                }
            } catch (Exception e) {
                status = 404;
            }
            exchange.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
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

    /** New folder (the item at the new path made a folder), rename (the model's, as the page's rename calls it),
     * download, upload (as the transfer hands a local file to the drive's file) and delete. */
    @Test
    public void diskMakesRenamesDownloadsUploadsAndDeletes() throws Exception {
        listRoot("yves", "tok", 4203L);
        assertEquals(1, store.getItemByPath("/music").countChildren(true));
        assertTrue(new File(root, "music").isDirectory());

        try (InputStream in = store.getItem(1).openInputStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(1, store.renameItem("/notes.txt", 1, "/c.txt"));
        assertTrue(new File(root, "c.txt").isFile());

        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, ((NetFileSystem) store.getItemByPath("/" + local.getName())).copyTo(
                ModelProvider.getModel(512).getItemByPath(local.getPath()), bytes -> { }));
        assertEquals("alpha", new String(Files.readAllBytes(new File(root, local.getName()).toPath()), StandardCharsets.UTF_8));

        assertTrue(store.getItem(0).canRead());
        assertFalse(new File(root, "docs").exists());
    }

    @Test
    public void refusedTokenListsNothing() {
        assertEquals("[]", listRoot("yana", "expired", 4202L).toString());
        assertEquals(9, ((YandexRootFolder) store).getLevel()); // the listing's failure, which the list's cells show
    }
}
