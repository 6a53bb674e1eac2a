package obbetra.filexpert.model.implement.net.dropbox;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.orm.dao.LocalFileIndex;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.operation.service.OperationService;
import obbetra.filexpert.process.slave.SlaveService;
import obbetra.filexpert.view.activity.copy.CopyFolderFragment;
import obbetra.filexpert.view.activity.copy.CopyToActivity;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dropbox against a v2 API on 127.0.0.1 that keeps the account's files in a folder: a stored account is in
 * the cloud account list, its root lists the folder and a listed file downloads; on MainActivity a local file
 * copied to the account is uploaded, a file of the account's page copied into local storage is downloaded, and the
 * page renames, makes a folder and deletes on the server; a file tapped after a slower one's download was cancelled
 * is the one opened; a refused token lists nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxFileSystemTest {

    private HttpServer server;
    public File root;
    private MainActivity activity;
    private ServiceController<OperationService> service;
    private final CountDownLatch slowDownload = new CountDownLatch(1);

    private JSONObject meta(File file) throws Exception {
        return new JSONObject().put(".tag", file.isDirectory() ? "folder" : "file").put("name", file.getName())
                .put("path_lower", file.getPath().substring(root.getPath().length()))
                .put("size", file.length()).put("client_modified", "2024-01-01T00:00:00Z");
    }

    @Before
    public void startServer() throws Exception {
        root = Files.createTempDirectory("dropbox").toFile();
        new File(root, "docs").mkdir();
        Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/2/files/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
            String op = exchange.getRequestURI().getPath().substring("/2/files/".length());
            byte[] out = new byte[0];
            int status = 200;
            try {
                JSONObject request = new JSONObject(arg != null ? arg : new String(in, StandardCharsets.UTF_8));
                File file = new File(root, request.optString("path"));
                if (!"Bearer tok".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                } else if (op.equals("list_folder")) {
                    File[] children = file.listFiles();
                    Arrays.sort(children, Comparator.comparing((File f) -> f.isFile()).thenComparing(File::getName));
                    JSONArray entries = new JSONArray();
                    for (File child : children) {
                        entries.put(meta(child));
                    }
                    out = new JSONObject().put("has_more", false).put("entries", entries).toString().getBytes(StandardCharsets.UTF_8);
                } else if (op.equals("download")) {
                    if (file.getName().equals("slow.txt")) {
                        slowDownload.await();
                    }
                    out = Files.readAllBytes(file.toPath());
                } else if (op.equals("upload")) {
                    Files.write(file.toPath(), in);
                } else if (op.equals("create_folder") && file.mkdir()) {
                    out = meta(file).toString().getBytes(StandardCharsets.UTF_8);
                } else if (op.equals("move")) {
                    Files.move(new File(root, request.getString("from_path")).toPath(), new File(root, request.getString("to_path")).toPath());
                } else if (!op.equals("delete") || !file.delete()) {
                    status = 409;
                }
            } catch (Exception e) {
                status = 409;
            }
            exchange.sendResponseHeaders(status, out.length > 0 ? out.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        DropboxClient.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        slowDownload.countDown();
        Schedulers.reset();
        server.stop(0);
    }

    public AccountInfo storeAccount(String name, String token) {
        LocalFileIndex stored = new LocalFileIndex();
        stored.setName(name);
        stored.setParentId(0L);
        stored.setPath("secret");
        stored.setHash(token);
        stored.setSize(100L);
        stored.setModified(40L);
        DaoManager.getMediaDao().insertOrReplace(stored);
        for (Object item : ModelRegistry.getItemsByType(6)) {
            if (name.equals(((AccountInfo) item).getName())) {
                return (AccountInfo) item;
            }
        }
        return null;
    }

    @Test
    public void accountRootListsItsFolderAndDownloadsAFile() throws Exception {
        FileModel store = ModelProvider.getCachedModel(12544, storeAccount("dora", "tok").getAccountId(), 3801L);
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

    @Test
    public void refusedTokenListsNothing() {
        FileModel store = ModelProvider.getCachedModel(12544, storeAccount("dave", "expired").getAccountId(), 3802L);
        store.getItem(0);
        assertEquals(0, store.getCount());
        assertEquals(9, ((DropboxFileSystem) store).getLevel()); // the listing's failure, which the list's cells show
    }

    private void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        for (int i = 0; i < 3000 && !done.getAsBoolean() && System.currentTimeMillis() < end; i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (OperationService.class.getName().equals(intent.getComponent().getClassName())) {
                    if (service == null) {
                        service = Robolectric.buildService(OperationService.class).create();
                    }
                    service.withIntent(intent).startCommand(0, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list's row of that title, scrolled to. */
    private static View row(RecyclerView list, String name) {
        for (int p = 0; list != null && list.getAdapter() != null && p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = (TextView) list.getChildAt(i).findViewById(R.id.gs);
                if (title != null && name.equals(title.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Long-presses the shown page's row of that name, as the user selects it. */
    private void select(String name) {
        waitFor(() -> row(list(activity.getCurrentPage().getView()), name) != null);
        row(list(activity.getCurrentPage().getView()), name).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answer(String name) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.id)).setText(name);
        dialog.findViewById(R.id.in).performClick();
    }

    @Test
    public void pageUploadsMakesRenamesAndDeletes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File local = new File(app.getCacheDir(), "internal");
        local.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(local, "b.txt"))) {
            out.write("alpha".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("emulated", local,
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsEmulated(true).build());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, SlaveService.class),
                Robolectric.buildService(SlaveService.class).create().get().onBind(null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int account = storeAccount("dora", "tok").getAccountId();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // upload: the local file copied to the account's root through the copy-to picker
        select("b.txt");
        Intent pick = new Intent(activity, CopyToActivity.class).putExtra("is_cut", false)
                .putExtra("operation_title", "to").putExtra("account_list_type", 0);
        CopyToActivity picker = Robolectric.buildActivity(CopyToActivity.class, pick).setup().get();
        CopyFolderFragment folders = (CopyFolderFragment) picker.getSelectionController();
        folders.openAccount(12544, account, "/");
        waitFor(() -> row(list(folders.getView()), "docs") != null);
        picker.findViewById(R.id.in).performClick();
        waitFor(() -> new File(root, "b.txt").length() == 5);

        // the drawer's account entry opens its root; there the new-folder dialog, rename and delete
        UiEvents.addFragment(12544, account, R.string.a2_);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 12544);
        // download: the account's file copied through the picker into the local folder
        select("a.txt");
        picker = Robolectric.buildActivity(CopyToActivity.class, pick.putExtra("account_list_type", 1)).setup().get();
        AccountInfo storage = (AccountInfo) ModelRegistry.loadModel(512).getItems().get(0);
        CopyFolderFragment into = (CopyFolderFragment) picker.getSelectionController();
        into.openAccount(storage.getDataId(), storage.getAccountId(), storage.getPath());
        waitFor(() -> into.getCurrentPath() != null);
        picker.findViewById(R.id.in).performClick();
        waitFor(() -> new File(local, "a.txt").length() == 5);
        assertEquals("hello", new String(Files.readAllBytes(new File(local, "a.txt").toPath()), StandardCharsets.UTF_8));

        select("a.txt");
        OperationViewHelper.showRenameDialog(activity, "a.txt");
        answer("c.txt");
        waitFor(() -> new File(root, "c.txt").isFile());
        assertFalse(new File(root, "a.txt").exists());

        OperationViewHelper.showNewItemDialog(activity, true);
        answer("music");
        waitFor(() -> new File(root, "music").isDirectory());

        select("docs");
        OperationViewHelper.confirmDelete(activity, activity.getCurrentPage(), 1, false, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        waitFor(() -> !new File(root, "docs").exists());
    }

    @Test
    public void tappingAFileAfterCancellingASlowerDownloadOpensIt() throws Exception {
        Files.write(new File(root, "slow.txt").toPath(), "slow".getBytes(StandardCharsets.UTF_8));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, SlaveService.class),
                Robolectric.buildService(SlaveService.class).create().get().onBind(null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int account = storeAccount("dina", "tok").getAccountId();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UiEvents.addFragment(12544, account, R.string.a2_);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 12544);
        waitFor(() -> row(list(activity.getCurrentPage().getView()), "slow.txt") != null);
        List<String> opened = new ArrayList<>();
        BooleanSupplier anyOpened = () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getData() != null) {
                    opened.add(i.getDataString());
                }
            }
            return !opened.isEmpty();
        };
        anyOpened.getAsBoolean();
        opened.clear();

        // the slow file tapped and its loading dialog cancelled, then another file tapped
        row(list(activity.getCurrentPage().getView()), "slow.txt").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.gp).performClick();
        row(list(activity.getCurrentPage().getView()), "a.txt").performClick();
        waitFor(anyOpened);
        // the cancelled download ends later and opens nothing
        slowDownload.countDown();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        anyOpened.getAsBoolean();
        assertEquals(1, opened.size());
        assertTrue(opened.get(0), opened.get(0).endsWith("a.txt"));
    }
}
