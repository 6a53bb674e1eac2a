package obbetra.filexpert.view.home;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.OperationService;
import obbetra.filexpert.process.slave.SlaveService;
import obbetra.filexpert.view.activity.copy.CopyFolderFragment;
import obbetra.filexpert.view.activity.copy.CopyToActivity;

import rx.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's action-menu jobs on its storage list: long-press a row, open the bottom
 * sheet of FileMenuHandler and pick the action, as the user does. The launcher shortcut, which
 * leaves the screen at another folder, is in MainActivityShortcutTest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityActionsTest {

    File dir;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    private ServiceController<OperationService> service;

    private void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (OperationService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(OperationService.class).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            deliverServiceIntents();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue(done.getAsBoolean());
    }

    private File write(String name, String text) throws IOException {
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Before
    public void start() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        // one folder for every test of the process: the screen keeps its last folder in memory
        dir = new File(System.getProperty("java.io.tmpdir"), "actions-" + ProcessHandle.current().pid());
        try (java.util.stream.Stream<java.nio.file.Path> old = Files.walk(dir.toPath())) {
            old.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (java.nio.file.NoSuchFileException e) {
            // first test of the process
        }
        dir.mkdirs();
        write("a.txt", "alpha");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated", dir, "Internal storage", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsEmulated(true).build());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, SlaveService.class),
                Robolectric.buildService(SlaveService.class).create().get().onBind(null));
        new File(dir, "docs").mkdir();
        write("bell.mp3", "tone");
        addFiles();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.getCurrentPage() != null && activity.getCurrentPage().getAdapter() != null
                && activity.getCurrentPage().getAdapter().getCurrentFolder() != null);
    }

    /** Files a test puts on the storage before the screen starts (and its scan runs). */
    void addFiles() throws IOException {
    }

    @After
    public void stop() {
        // the screen's event handlers leave the process-wide event bus, as when the screen closes
        controller.pause().stop().destroy();
        // its delayed start-up work (it binds the slave service 6 s on) ends with its test
        Schedulers.reset();
    }

    /** The named row, scrolling the list down to it. */
    static View scrollTo(RecyclerView list, int titleId, String name) {
        for (int i = 0; row(list, titleId, name) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return row(list, titleId, name);
    }

    static View row(RecyclerView list, int titleId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(titleId);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Long-presses the named row, opens the bottom sheet and picks the action labelled code. */
    void act(String name, int code) {
        RecyclerView list = MainActivityOperationTest.find(activity.getCurrentPage().getView(), RecyclerView.class);
        waitFor(() -> list.getAdapter() != null && scrollTo(list, R.id.gs, name) != null);
        row(list, R.id.gs, name).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getMenuHelper().showBottomSheet(activity);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sheet = MainActivityOperationTest.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        scrollTo(sheet, R.id.sz, activity.getString(code)).findViewById(R.id.sx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action moves the file into the box encrypted; cut there and pasted back, it comes out decrypted. */
    @Test
    public void safeboxActionStoresTheFileEncrypted() throws IOException {
        // the device's media store, which a move updates for what it took away
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        SafeBoxDatabase.getInstance().saveBoxPath("[(0&0), (1&1), (2&2)]");
        SafeBoxDatabase.getInstance().saveEmailPath("me@example.org");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        act("a.txt", R.string.me);
        waitFor(() -> new CachedFile("/").listChildren(true).size() == 1
                && ((CachedFile) new CachedFile("/").listChildren(true).get(0)).getSize2() == 5);
        CachedFile file = (CachedFile) new CachedFile("/").listChildren(true).get(0);
        assertEquals("a.txt", file.getName());
        assertEquals("alpha", new String(file.openInputStream().readAllBytes(), "UTF-8"));

        waitFor(() -> !new File(dir, "a.txt").exists());
        UiEvents.addFragment(17408, 0, R.string.qg);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 17408);
        RecyclerView box = MainActivityOperationTest.find(activity.getCurrentPage().getView(), RecyclerView.class);
        waitFor(() -> box.getAdapter() != null && scrollTo(box, R.id.gs, "a.txt") != null);
        row(box, R.id.gs, "a.txt").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0y));
        UiEvents.addFragment(512, 0, R.string.g3);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 512);
        activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0t));
        waitFor(() -> new File(dir, "a.txt").length() == 5 && new CachedFile("/").listChildren(true).isEmpty());
        assertEquals("alpha", new String(Files.readAllBytes(new File(dir, "a.txt").toPath()), "UTF-8"));
    }

    /** Copy-to shows the copy's progress dialog; its cancel, pressed before the service runs the copy, stops it. */
    @Test
    public void cancelInTheProgressDialogStopsTheCopy() throws InterruptedException {
        act("a.txt", R.string.dj);
        CopyToActivity picker = Robolectric.buildActivity(CopyToActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        CopyFolderFragment folders = (CopyFolderFragment) picker.getSelectionController();
        folders.openAccount(512, 0, dir.getPath());
        RecyclerView rows = MainActivityOperationTest.find(folders.getView(), RecyclerView.class);
        waitFor(() -> row(rows, R.id.gs, "docs") != null);
        row(rows, R.id.gs, "docs").performClick();
        waitFor(() -> String.valueOf(folders.getCurrentPath()).contains(new File(dir, "docs").getPath()));
        picker.findViewById(R.id.in).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // the screen's own work goes on until its progress dialog shows; the service does not start yet
        for (int i = 0; i < 3000 && (app.peekNextStartedService() == null || ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.io) == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        OperationTask task = (OperationTask) OperationCache.getPending().get(
                app.peekNextStartedService().getIntExtra("operation_id", -1));
        ShadowDialog.getLatestDialog().findViewById(R.id.io).performClick();
        waitFor(() -> task.getState() == 2);
        assertFalse(new File(dir, "docs/a.txt").exists());
    }

    @Test
    public void removeFromRecentThroughTheActionMenu() {
        RecyclerView list = MainActivityOperationTest.find(activity.getCurrentPage().getView(), RecyclerView.class);
        waitFor(() -> scrollTo(list, R.id.gs, "a.txt") != null);
        row(list, R.id.gs, "a.txt").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        UiEvents.addFragment(16640, 0, R.string.pn);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 16640);
        act("a.txt", R.string.eh);
        RecyclerView recent = MainActivityOperationTest.find(activity.getCurrentPage().getView(), RecyclerView.class);
        waitFor(() -> scrollTo(recent, R.id.gs, "a.txt") == null);
    }

    @Test
    public void shredOverwritesThenDeletes() throws IOException {
        File keep = new File(dir, "keep");
        Files.createLink(keep.toPath(), new File(dir, "a.txt").toPath());
        act("a.txt", R.string.i_);
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        waitFor(() -> !new File(dir, "a.txt").exists());
        assertTrue(keep.length() > 5);
    }

    @Test
    public void shareSendsTheFileUri() throws Exception {
        ComponentName target = new ComponentName("org.example.mail", "org.example.mail.Compose");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(target, filter);
        act("a.txt", R.string.rx);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getComponent());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        InputStream in = activity.getContentResolver().openInputStream(uri);
        assertEquals("alpha", new String(in.readAllBytes(), "UTF-8"));
    }

    /** With two apps the share opens the app chooser (their icons are no bitmaps); the row picked gets the file. */
    @Test
    public void shareThroughTheAppChooser() throws Exception {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        for (String app : new String[] {"org.example.mail", "org.example.chat"}) {
            ComponentName target = new ComponentName(app, app + ".Compose");
            pm.addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("*/*");
            pm.addIntentFilterForActivity(target, filter);
            pm.addActivityIcon(target, new ColorDrawable(Color.RED));
        }
        act("a.txt", R.string.rx);
        RecyclerView apps = MainActivityOperationTest.find(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        waitFor(() -> apps.getChildCount() == 2 && ((ImageView) apps.getChildAt(0).findViewById(R.id.da)).getDrawable() != null
                && ((ImageView) apps.getChildAt(1).findViewById(R.id.da)).getDrawable() != null);
        apps.getChildAt(1).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(((TextView) apps.getChildAt(1).findViewById(R.id.oq)).getText().toString(), activity.getPackageManager()
                .getActivityInfo(sent.getComponent(), 0).loadLabel(activity.getPackageManager()).toString());
        Uri uri = sent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("alpha", new String(activity.getContentResolver().openInputStream(uri).readAllBytes(), "UTF-8"));
    }

    @Test
    public void setAudioAsRingtone() {
        MediaStoreAudio media = Robolectric.setupContentProvider(MediaStoreAudio.class, "media");
        media.path = new File(dir, "bell.mp3").getPath();
        act("bell.mp3", R.string.rg);
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(media.path), 7);
        waitFor(() -> row.toString().equals(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE)));
        assertTrue(media.ringtone);
    }

    @Test
    public void exportAnInstalledApp() throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = write("notes.apk", "PK-notes").getPath();
        info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
        shadowOf(activity.getPackageManager()).installPackage(info);
        UiEvents.addFragment(9472, 0, R.string.pn);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 9472);
        RecyclerView list = MainActivityOperationTest.find(activity.getCurrentPage().getView(), RecyclerView.class);
        // the apps page's folders: the user's apps first
        waitFor(() -> list.getAdapter() != null && scrollTo(list, R.id.gs, activity.getString(R.string.yb)) != null);
        row(list, R.id.gs, activity.getString(R.string.yb)).performClick();
        waitFor(() -> scrollTo(list, R.id.gs, "org.example.notes") != null);
        row(list, R.id.gs, "org.example.notes").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0h));
        File backup = new File(Environment.getExternalStorageDirectory(), "FileExpert/backup");
        waitFor(() -> backup.list() != null && backup.list().length == 1 && backup.listFiles()[0].length() == 8);
        assertEquals("PK-notes", new String(Files.readAllBytes(backup.listFiles()[0].toPath()), "UTF-8"));
    }

    /** The device's media store: one audio row, id 7, for the file at path. */
    public static class MediaStoreAudio extends ContentProvider {
        String path;
        boolean ringtone;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
            if (args[0].equals(path)) {
                cursor.addRow(new Object[] {7, path});
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            ringtone = values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }
}
