package obbetra.filexpert.model.implement.net.smb;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.service.OperationService;
import obbetra.filexpert.process.slave.SlaveService;
import obbetra.filexpert.view.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMB on MainActivity against samba on 127.0.0.1 (tools/smb-server.sh: share "share" in /tmp/filexpert-smb/share,
 * user fxsmb): the SMB page's "add" form signs in and opens the server, whose share and folder list from the server;
 * a listed file downloads, a file uploads into the folder, a file is renamed, one is deleted with the toolbar's delete and
 * one copied to the storage page with its copy and paste.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbFileSystemTest {

    private File dir;
    public ActivityController<MainActivity> main;
    public MainActivity activity;
    private ServiceController<OperationService> service;

    @Before
    public void makeFolder() throws Exception {
        dir = new File("/tmp/filexpert-smb/share", "t" + System.nanoTime());
        assertTrue(dir.mkdir());
        dir.setWritable(true, false);
        Files.write(new File(dir, "a.txt").toPath(), "alpha smb".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void removeFolder() {
        Schedulers.reset();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    public void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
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

    public static RecyclerView list(View v) {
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

    /** The shown page's row of that title. */
    public View row(String name) {
        RecyclerView list = activity.getCurrentPage() == null ? null : list(activity.getCurrentPage().getView());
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

    /** MainActivity showing the SMB page (drawer entry 18176). */
    public void openSmbPage() {
        Context app = RuntimeEnvironment.getApplication();
        File internal = new File(app.getCacheDir(), "internal");
        internal.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("emulated", internal,
                "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsEmulated(true).build());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, SlaveService.class),
                Robolectric.buildService(SlaveService.class).create().get().onBind(null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        UiEvents.addFragment(18176, 0, R.string.s6);
        waitFor(() -> activity.getCurrentPage() != null && activity.getCurrentPage().getSelectedCount() == 18176);
    }

    @Test
    public void addedServerListsItsShareAndFilesMoveBothWays() throws Exception {
        openSmbPage();
        // the SMB page's button "add": host, domain, user and password, then "connect"
        activity.findViewById(R.id.l5).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.vj)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.vm)).setText("WORKGROUP");
        ((EditText) form.findViewById(R.id.vq)).setText("fxsmb");
        ((EditText) form.findViewById(R.id.vs)).setText("fxsmb-pw");
        form.findViewById(R.id.in).performClick();
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 13056 && row("share") != null);
        row("share").performClick();
        waitFor(() -> row(dir.getName()) != null);
        row(dir.getName()).performClick();
        waitFor(() -> row("a.txt") != null);

        SmbFileSystem page = (SmbFileSystem) ModelProvider.getCachedModelById(activity.getCurrentPage().getLastUpdated());
        String folder = "/share/" + dir.getName() + "/";
        try (InputStream in = page.getItemByPath(folder + "a.txt").openInputStream()) {
            assertEquals("alpha smb", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.txt");
        Files.write(local.toPath(), "uploaded".getBytes(StandardCharsets.UTF_8));
        FileInfo source = (FileInfo) Proxy.newProxyInstance(FileInfo.class.getClassLoader(), new Class[]{FileInfo.class},
                (p, m, a) -> m.getName().equals("openInputStream") ? Files.newInputStream(local.toPath()) : null);
        assertEquals(1, ((SmbFile) page.getItemByPath(folder + "up.txt")).copyTo(source, count -> { }));
        assertEquals("uploaded", new String(Files.readAllBytes(new File(dir, "up.txt").toPath()), StandardCharsets.UTF_8));

        assertEquals(1, page.renameItem(folder + "a.txt", 0, folder + "b.txt"));
        assertEquals("alpha smb", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(dir, "a.txt").exists());
        // the toolbar's delete, confirmed; then its copy and the paste on the storage page
        activity.getCurrentPage().restoreState(null);
        waitFor(() -> row("up.txt") != null);
        row("up.txt").performLongClick();
        activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0r));
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        waitFor(() -> !new File(dir, "up.txt").exists());
        waitFor(() -> row("b.txt") != null && row("up.txt") == null);
        row("b.txt").performLongClick();
        activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0s));
        UiEvents.addFragment(512, 0, R.string.g3);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 512);
        activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0t));
        File copied = new File(RuntimeEnvironment.getApplication().getCacheDir(), "internal/b.txt");
        waitFor(() -> copied.length() == 9);
        assertEquals("alpha smb", new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));
    }
}
