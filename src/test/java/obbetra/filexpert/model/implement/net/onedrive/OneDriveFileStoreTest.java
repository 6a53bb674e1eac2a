package obbetra.filexpert.model.implement.net.onedrive;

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
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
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
import obbetra.filexpert.orm.dao.Favorite;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * OneDrive against an API on 127.0.0.1 that keeps the account's files in a folder (each item gets an id when
 * first listed): a stored account is in the cloud account list and its root lists the drive root's children; through
 * the account's model a folder is made, a file downloaded, renamed, uploaded and copied, and a folder deleted; an expired
 * token is refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class OneDriveFileStoreTest {

    private HttpServer server;

    public File root;
    private final Map<String, File> ids = new HashMap<>();

    private JSONObject meta(File file) throws Exception {
        String id = null;
        for (String known : ids.keySet()) {
            id = ids.get(known).equals(file) ? known : id;
        }
        if (id == null) {
            id = "A" + ids.size();
            ids.put(id, file);
        }
        return new JSONObject().put("id", id).put("name", file.getName()).put("size", file.length())
                .put(file.isDirectory() ? "folder" : "file", new JSONObject().put("mimeType", "text/plain"))
                .put("lastModifiedDateTime", "2024-01-01T00:00:00Z");
    }

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("onedrive").toFile();
        new File(root, "docs").mkdir();
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        ids.put("root", root);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            String op = exchange.getRequestMethod() + " " + path.replaceFirst("^/drive/(root|items/[^/]*)", "$1");
            String item = path.replaceFirst("^/drive/items/([^/]*).*", "$1");
            File file = path.startsWith("/drive/root:") ? new File(root, path.replaceFirst("^/drive/root:", "").replaceFirst(":/[^/]*$", "")) : ids.get(item);
            byte[] out = new byte[0];
            int status = 200;
            try {
                if (!"Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                } else if (op.equals("GET root/children") || (op.startsWith("GET items/") && op.endsWith("/children"))) {
                    File[] children = (op.startsWith("GET root") ? root : file).listFiles();
                    Arrays.sort(children, Comparator.comparing((File f) -> f.isFile()).thenComparing(File::getName));
                    JSONArray value = new JSONArray();
                    for (File child : children) {
                        value.put(meta(child));
                    }
                    out = new JSONObject().put("value", value).toString().getBytes(StandardCharsets.UTF_8);
                } else if (op.startsWith("POST items/") && op.endsWith("/children")) { // a new folder in the item
                    File made = new File(file, new JSONObject(new String(in, StandardCharsets.UTF_8)).getString("name"));
                    status = made.mkdir() ? 201 : 409;
                    out = meta(made).toString().getBytes(StandardCharsets.UTF_8);
                } else if (op.startsWith("POST root:") && path.endsWith(":/action.copy")) { // done at once, the item to poll
                    JSONObject request = new JSONObject(new String(in, StandardCharsets.UTF_8));
                    File copy = new File(new File(root, request.getJSONObject("parentReference").getString("path").replaceFirst("^/drive/root:", "")), request.getString("name"));
                    Files.copy(file.toPath(), copy.toPath());
                    exchange.getResponseHeaders().add("Location", OneDriveApi.API_URL + "/drive/items/" + meta(copy).getString("id"));
                    status = 202;
                } else if (op.startsWith("POST root:") && path.endsWith(":/upload.createSession")) { // where the parts go
                    out = new JSONObject().put("uploadUrl", OneDriveApi.API_URL + "/session" + file.getPath().substring(root.getPath().length()))
                            .toString().getBytes(StandardCharsets.UTF_8);
                } else if (op.startsWith("PUT /session/")) { // a part, appended to what came before
                    Files.write(new File(root, path.substring("/session".length())).toPath(), in, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                } else if (op.matches("GET items/[^/]*")) {
                    out = meta(file).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.matches(".*(/children|:/action\\.copy|:/upload\\.createSession)")) { // these take POST only
                    status = 405;
                } else if (op.startsWith("POST root:") && "PATCH".equals(exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) { // a move and rename: a POST taken as PATCH by its override header
                    JSONObject request = new JSONObject(new String(in, StandardCharsets.UTF_8));
                    File parent = new File(root, request.getJSONObject("parentReference").getString("path").replaceFirst("^/drive/root:", ""));
                    File moved = new File(parent, request.getString("name"));
                    Files.move(file.toPath(), moved.toPath());
                    out = meta(moved).toString().getBytes(StandardCharsets.UTF_8);
                } else if (op.startsWith("GET root:") && path.endsWith(":/content")) { // where the bytes are
                    exchange.getResponseHeaders().add("Content-Location", "http://127.0.0.1:" + server.getAddress().getPort()
                            + "/bytes" + path.replaceFirst("^/drive/root:", "").replaceFirst(":/content$", ""));
                } else if (op.startsWith("GET /bytes/")) {
                    out = Files.readAllBytes(new File(root, path.substring("/bytes".length())).toPath());
                } else if (op.startsWith("PUT root:") && path.endsWith(":/content")) {
                    Files.write(file.toPath(), in);
                    out = meta(file).toString().getBytes(StandardCharsets.UTF_8);
                } else if (!op.startsWith("DELETE items/") || !file.delete()) {
                    status = 404;
                }
            } catch (Exception e) {
                status = 404;
            }
            exchange.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.createContext("/token", exchange -> { // a new access token for the stored refresh token, asked with POST only
            boolean known = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("refresh_token=r&");
            int status = !exchange.getRequestMethod().equals("POST") ? 405 : known ? 200 : 400;
            byte[] out = "{\"access_token\":\"tok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, status == 200 ? out.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(status == 200 ? out : new byte[0]);
            }
        });
        server.start();
        OneDriveApi.API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        OneDriveApi.TOKEN_URL = OneDriveApi.API_URL + "/token";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private FileModel accountRoot(String token, long bundleId) {
        Favorite stored = new Favorite();
        stored.setName("olga");
        stored.setSortOrder(0L);
        stored.setPath(token);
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
        FileModel store = ModelProvider.getCachedModel(13568, account.getAccountId(), bundleId);
        store.getItem(0);
        return store;
    }

    @Test
    public void accountRootListsTheDriveRoot() {
        FileModel store = accountRoot("tok", 4001L);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < store.getCount(); i++) {
            FileInfo item = store.getItem(i);
            names.add(item.getName() + (item.isDirectory() ? "/" : ":" + item.getSize2()));
        }
        assertEquals("[docs/, a.txt:5]", names.toString());
    }

    /** An expired token: the refused listing gets a new token for the stored refresh token, keeps it and lists. */
    @Test
    public void expiredTokenIsRefreshedAndKept() {
        assertEquals(2, accountRoot("old", 4003L).getCount());
        assertEquals("tok", ((Favorite) DaoManager.getTrashDao().loadAll().get(0)).getPath());
    }

    /** A renamed file's cached row takes the new name, so the folder listed again from the cache shows it. */
    @Test
    public void renamedFileIsListedAgainUnderItsNewName() {
        FileModel store = accountRoot("tok", 4004L);
        assertEquals(1, store.renameItem("/a.txt", 1, "/c.txt"));
        FileModel again = ModelProvider.getCachedModel(13568, store.getItem(0).getProperties("account_id").getInt("account_id"), 4005L);
        again.getItem(0);
        assertEquals("docs c.txt", again.getItem(0).getName() + " " + again.getItem(1).getName());
    }

    /** New folder (the item at the new path made a folder), download, rename (the model's, as the page calls it),
     * upload (as the transfer hands a local file to the drive's file), copy (as the paste asks the file for its copy in
     * a folder) and delete. */
    @Test
    public void driveMakesDownloadsRenamesUploadsAndDeletes() throws Exception {
        FileModel store = accountRoot("tok", 4002L);
        assertEquals(1, store.getItemByPath("/music").countChildren(true));
        assertTrue(new File(root, "music").isDirectory());

        try (InputStream in = store.getItem(1).openInputStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(1, store.renameItem("/a.txt", 1, "/c.txt"));
        assertTrue(new File(root, "c.txt").isFile());

        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, ((NetFileSystem) store.getItemByPath("/b.txt")).copyTo(ModelProvider.getModel(512).getItemByPath(local.getPath()), bytes -> { }));
        assertEquals("alpha", new String(Files.readAllBytes(new File(root, "b.txt").toPath()), StandardCharsets.UTF_8));
        try (RandomAccessFile big = new RandomAccessFile(local, "rw")) { // over 100 MiB: sent in parts through a session
            big.setLength((100L << 20) + 1);
        }
        assertEquals(1, ((NetFileSystem) store.getItemByPath("/big.bin")).copyTo(ModelProvider.getModel(512).getItemByPath(local.getPath()), bytes -> { }));
        assertTrue(new File(root, "big.bin").length() == local.length() && new File(root, "big.bin").delete() && local.delete());
        assertTrue(((NetFileSystem) store.getItemByPath("/c.txt")).openFile("/music", null) != null);
        assertEquals("hello", new String(Files.readAllBytes(new File(root, "music/c.txt").toPath()), StandardCharsets.UTF_8));

        assertTrue(store.getItem(0).canRead());
        assertFalse(new File(root, "docs").exists());
    }
}
