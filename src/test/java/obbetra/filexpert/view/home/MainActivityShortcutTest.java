package obbetra.filexpert.view.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obbetra.filexpert.R;
import obbetra.filexpert.storage.VolumeManager;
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

    /** #8: a USB drive's volume, named by UsbAttachActivity's intent, opens as a storage page at the drive. */
    @Test
    public void usbIntentOpensTheDrive() throws IOException {
        File usb = new File(System.getProperty("java.io.tmpdir"), "usb-" + ProcessHandle.current().pid());
        usb.mkdirs();
        Context app = RuntimeEnvironment.getApplication();
        // the drive is added to the storage service the volume list reads (it keeps the process's first one)
        VolumeManager.getInstance().getVolumeList();
        StorageManager storage = ReflectionHelpers.getField(VolumeManager.getInstance(), "storageManager");
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", usb,
                "USB drive", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        screen.controller.newIntent(new Intent(app, MainActivity.class).putExtra("new_intent_action", 4)
                .putExtra("usb_action", 2).putExtra("usb_info", usb.getPath()));
        screen.waitFor(() -> screen.activity.getCurrentPage().getSelectedCount() == 512
                && screen.activity.getCurrentPage().getAdapter() != null
                && screen.activity.getCurrentPage().getAdapter().getCurrentFolder() != null
                && usb.getPath().equals(screen.activity.getCurrentPage().getAdapter().getCurrentFolder().getPath3()));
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
