package obbetra.filexpert.view.home;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obbetra.filexpert.R;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.view.activity.UsbAttachActivity;
import obbetra.filexpert.view.activity.archive.ArchivePreviewActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A folder pinned to the launcher from the action menu (ShortcutCreator), and the shortcut's
 * intent routed by IntentHandler back into the main screen at that folder; the other intents
 * IntentHandler routes (USB drive, archive VIEW).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityShortcutTest {

    private final MainActivityActionsTest screen = new MainActivityActionsTest();

    @Before
    public void start() throws IOException {
        screen.start();
    }

    @After
    public void stop() {
        screen.stop();
    }

    @Test
    public void folderShortcutOpensTheFolder() {
        screen.act("docs", R.string.dx);
        Intent install = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                install = sent;
            }
        }
        assertEquals("docs", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
        screen.controller.newIntent(shortcut);
        String docs = new File(screen.dir, "docs").getPath();
        screen.waitFor(() -> screen.activity.getCurrentPage().getAdapter() != null
                && screen.activity.getCurrentPage().getAdapter().getCurrentFolder() != null
                && docs.equals(screen.activity.getCurrentPage().getAdapter().getCurrentFolder().getPath3()));
    }

    /**
     * A USB stick, mounted and then attached (UsbAttachActivity), is read through a document tree: the
     * screen asks for it, the system's picker grants the stick's tree, and the stick's tab lists its files.
     */
    @Test
    public void usbStickIsListedOnceItsTreeIsGranted() throws IOException {
        File usb = new File(System.getProperty("java.io.tmpdir"), "usb-" + ProcessHandle.current().pid());
        usb.mkdirs();
        new FileOutputStream(new File(usb, "song.txt")).close();
        Application app = RuntimeEnvironment.getApplication();
        // the drive is added to the storage service the volume list reads (it keeps the process's first one)
        VolumeManager.getInstance().getVolumeList();
        StorageManager storage = ReflectionHelpers.getField(VolumeManager.getInstance(), "storageManager");
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", usb,
                "USB drive", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        StickDocuments.root = usb;
        Robolectric.setupContentProvider(StickDocuments.class, StickDocuments.AUTHORITY);

        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb));
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(mounted)) {
            receiver.onReceive(app, mounted);
        }
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        UsbAttachActivity attach = Robolectric.buildActivity(UsbAttachActivity.class,
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device)).setup().get();
        screen.controller.newIntent(shadowOf(attach).getNextStartedActivity());
        View decor = screen.activity.getWindow().getDecorView();
        screen.waitFor(() -> decor.findViewById(R.id.ju) != null);
        decor.findViewById(R.id.ju).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(StickDocuments.AUTHORITY, StickDocuments.TREE)));
        screen.waitFor(() -> usb.getPath().equals(currentFolder()));
        RecyclerView list = MainActivityOperationTest.find(screen.activity.getCurrentPage().getView(), RecyclerView.class);
        screen.waitFor(() -> MainActivityActionsTest.row(list, R.id.gs, "song.txt") != null);
    }

    /**
     * The system's documents provider for the stick, as far as the screen reads it: the tree's documents and
     * their children (…/document/ID and …/document/ID/children), the files under the stick's root.
     */
    public static class StickDocuments extends ContentProvider {
        static final String AUTHORITY = "com.android.externalstorage.documents";
        static final String TREE = "1234-ABCD:";
        static File root;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME, DocumentsContract.Document.COLUMN_MIME_TYPE,
                    DocumentsContract.Document.COLUMN_SIZE, DocumentsContract.Document.COLUMN_LAST_MODIFIED});
            String id = DocumentsContract.getDocumentId(uri);
            File file = new File(root, id.substring(TREE.length()));
            File[] files = "children".equals(uri.getLastPathSegment()) ? file.listFiles() : new File[] {file};
            for (File each : files) {
                rows.addRow(new Object[] {each == file ? id : id + (id.endsWith(":") ? "" : "/") + each.getName(),
                        each.getName(), each.isDirectory() ? DocumentsContract.Document.MIME_TYPE_DIR : "text/plain",
                        each.length(), each.lastModified()});
            }
            return rows;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private String currentFolder() {
        HomeFragment page = screen.activity.getCurrentPage();
        return page.getAdapter() == null || page.getAdapter().getCurrentFolder() == null ? null
                : page.getAdapter().getCurrentFolder().getPath3();
    }

    /** A zip viewed from another app (ArchivePreviewActivity) opens on its own tab; back leaves it for its folder. */
    @Test
    public void backLeavesAZipOpenedByView() throws IOException {
        File zip = new File(screen.dir, "set.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("x/y.txt"));
        }
        ArchivePreviewActivity view = Robolectric.buildActivity(ArchivePreviewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(zip))).create().get();
        screen.controller.newIntent(shadowOf(view).getNextStartedActivity());
        screen.waitFor(() -> zip.getPath().equals(currentFolder()));
        screen.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.waitFor(() -> screen.dir.getPath().equals(currentFolder()));
    }
}
