package obbetra.filexpert.model.implement.net.googledrive;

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
import obbetra.filexpert.model.implement.net.NetCountProvider;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.orm.dao.OAuthCredential;
import obbetra.filexpert.orm.manager.DaoManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Google Drive against a Drive API on 127.0.0.1 that keeps the account's files in a folder (each file gets an
 * id when first listed, the root's is "root"): a stored account is in the cloud account list and its root lists the drive root;
 * through the account's model, as its page and transfers call it, a folder is made, a file renamed, downloaded and
 * uploaded, and a folder deleted; an expired token is refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveFileSystemTest {

    private HttpServer server;
    public File root;
    private final Map<String, File> ids = new HashMap<>();

    private JSONObject meta(File file) throws Exception {
        String id = null;
        for (String known : ids.keySet()) {
            id = ids.get(known).equals(file) ? known : id;
        }
        if (id == null) {
            id = "F" + ids.size();
            ids.put(id, file);
        }
        return new JSONObject().put("id", id).put("name", file.getName()).put("modifiedTime", "2024-01-01T00:00:00Z")
                .put("mimeType", file.isDirectory() ? "application/vnd.google-apps.folder" : "text/plain")
                .put("size", String.valueOf(file.length()));
    }

    private File byId(String id) {
        return "root".equals(id) ? root : ids.get(id);
    }

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("drive").toFile();
        new File(root, "docs").mkdir();
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String query = exchange.getRequestURI().getQuery();
            String id = exchange.getRequestURI().getPath().substring("/files".length()).replaceFirst("^/", "");
            String method = exchange.getRequestMethod();
            byte[] out = new byte[0];
            int status = 200;
            try {
                if (!"OAuth tok".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                } else if (id.isEmpty() && "GET".equals(method)) { // the children of the folder in q='ID' in parents
                    String parent = URLDecoder.decode(query, "UTF-8").replaceAll(".*q='([^']*)' in parents.*", "$1");
                    File[] children = byId(parent).listFiles();
                    Arrays.sort(children, Comparator.comparing((File f) -> f.isFile()).thenComparing(File::getName));
                    JSONArray files = new JSONArray();
                    for (File child : children) {
                        files.put(meta(child));
                    }
                    out = new JSONObject().put("files", files).toString().getBytes(StandardCharsets.UTF_8);
                } else if (id.isEmpty() && query.contains("uploadType=multipart")) { // metadata, then the content
                    String[] parts = new String(in, StandardCharsets.ISO_8859_1).split("--foo_bar_baz");
                    JSONObject request = new JSONObject(parts[1].substring(parts[1].indexOf("\r\n\r\n") + 4).trim());
                    String content = parts[2].substring(parts[2].indexOf("\r\n\r\n") + 4, parts[2].length() - 2);
                    File file = new File(byId(request.getJSONArray("parents").getString(0)), request.getString("name"));
                    Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
                    out = meta(file).toString().getBytes(StandardCharsets.UTF_8);
                } else if (id.isEmpty()) { // a new folder, or an empty file, in its parent
                    JSONObject request = new JSONObject(new String(in, StandardCharsets.UTF_8));
                    File file = new File(byId(request.getJSONArray("parents").getString(0)), request.getString("name"));
                    boolean made = "application/vnd.google-apps.folder".equals(request.optString("mimeType")) ? file.mkdir() : file.createNewFile();
                    status = made ? 200 : 409;
                    out = meta(file).toString().getBytes(StandardCharsets.UTF_8);
                } else if ("GET".equals(method)) {
                    out = Files.readAllBytes(byId(id).toPath());
                } else if ("PUT".equals(method) && query.contains("addParents=")) { // a move into the folder addParents
                    File file = byId(id);
                    File moved = new File(byId(query.replaceAll(".*addParents=([^&]*).*", "$1")), file.getName());
                    status = file.renameTo(moved) ? 200 : 404;
                    ids.put(id, moved);
                } else if ("PUT".equals(method)) {
                    File file = byId(id);
                    String name = new JSONObject(new String(in, StandardCharsets.UTF_8)).getString("name");
                    File renamed = new File(file.getParentFile(), name);
                    status = file.renameTo(renamed) ? 200 : 404;
                    ids.put(id, renamed);
                } else {
                    status = "DELETE".equals(method) && byId(id).delete() ? 204 : 404;
                }
            } catch (Exception e) {
                status = 404;
            }
            exchange.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.createContext("/token", exchange -> { // a new access token for the stored refresh token
            boolean known = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("refresh_token=r&");
            byte[] out = "{\"access_token\":\"tok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(known ? 200 : 400, known ? out.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(known ? out : new byte[0]);
            }
        });
        server.start();
        GoogleDriveApi.API_URL = "http://127.0.0.1:" + server.getAddress().getPort();
        GoogleDriveApi.TOKEN_URL = GoogleDriveApi.API_URL + "/token";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private FileModel accountRoot(String token, long bundleId) {
        OAuthCredential stored = new OAuthCredential();
        stored.setAccessToken("gina@example.org"); // the account's name, as the account manager stores it
        stored.setAccountId(0L);
        stored.setRefreshToken(token); // the access token, as the account manager stores it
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
        FileModel store = ModelProvider.getCachedModel(13312, account.getAccountId(), bundleId);
        store.getItem(0);
        return store;
    }

    @Test
    public void accountRootListsTheDriveRoot() {
        FileModel store = accountRoot("tok", 3901L);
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
        assertEquals(2, accountRoot("old", 3903L).getCount());
        OAuthCredential stored = (OAuthCredential) DaoManager.getPhotoDao().loadAll().get(0);
        assertEquals("tok", stored.getRefreshToken());
        assertEquals("gina@example.org", stored.getAccessToken());
    }

    /** New folder (the page's dialog: the item at the new path made a folder), rename (by id), download, upload (as the
     * transfer hands a local file to the drive's file), delete. */
    @Test
    public void driveMakesRenamesDownloadsAndDeletes() throws Exception {
        FileModel store = accountRoot("tok", 3902L);
        assertEquals(1, store.getItemByPath("/music").countChildren(true));
        assertTrue(new File(root, "music").isDirectory());

        FileInfo file = store.getItem(1);
        assertEquals(1, ((NetCountProvider) file).countFiles("c.txt"));
        assertEquals("/c.txt", file.getPath3());
        assertTrue(new File(root, "c.txt").isFile());
        try (InputStream in = file.openInputStream()) {
            assertEquals("hello", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "alpha".getBytes(StandardCharsets.UTF_8));
        assertEquals(1, ((NetFileSystem) store.getItemByPath("/b.txt")).copyTo(ModelProvider.getModel(512).getItemByPath(local.getPath()), bytes -> { }));
        assertEquals("alpha", new String(Files.readAllBytes(new File(root, "b.txt").toPath()), StandardCharsets.UTF_8));

        assertTrue(store.getItem(0).canRead());
        assertFalse(new File(root, "docs").exists());
    }
}
