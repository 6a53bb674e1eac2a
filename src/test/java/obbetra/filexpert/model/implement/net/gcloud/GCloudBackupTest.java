package obbetra.filexpert.model.implement.net.gcloud;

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
import android.widget.TextView;

import com.cloudvendor.accounts.AccountServer;

import org.junit.After;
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
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.orm.dao.RemoteFileDetail;
import obbetra.filexpert.orm.dao.base.GCloudFileDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.presenter.operation.service.OperationService;
import obbetra.filexpert.process.slave.SlaveService;
import obbetra.filexpert.view.home.MainActivity;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;
import obbetra.filexpertcore.settings.SettingsStore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logged in to the app's own cloud, the drawer's cloud entry lists its categories; a local file
 * backed up to it (GCloudFile.copyTo, as the backup's transfer task calls it, through CloudClient)
 * is stored on the vendor's server, and the category's folder lists it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class GCloudBackupTest {

    private AccountServer server;
    private GCloudAccountSource accounts;
    private MainActivity activity;
    private ServiceController<OperationService> service;

    @After
    public void stop() {
        Schedulers.reset();
        if (server != null) {
            accounts.logoutAccount();
            server.stop();
        }
    }

    private void waitFor(BooleanSupplier done) {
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

    /** The shown page's row of that title, scrolled to. */
    private View row(String name) {
        RecyclerView list = list(activity.getCurrentPage().getView());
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

    /** Signed up to the vendor's cloud, MainActivity lists the internal storage holding a.txt; returns its folder. */
    private File openMainScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = new AccountServer();
        SettingsStore.getInstance(app).putString("accountsUrl", server.getUrl());
        accounts = (GCloudAccountSource) ModelRegistry.loadModel(13824);
        assertEquals(0, accounts.login("ann@example.com", "secret1", "", "", "NewUser").getInt("Result"));

        File dir = new File(app.getCacheDir(), "internal");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"));
        out.write("alpha".getBytes("UTF-8"));
        out.close();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated", dir, "Internal storage", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsEmulated(true).build());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(app, SlaveService.class),
                Robolectric.buildService(SlaveService.class).create().get().onBind(null));
        // the user has let the app use the storage, which the network pages ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getCurrentPage() != null && row("a.txt") != null);
        return dir;
    }

    @Test
    public void backedUpFileIsStoredAndListed() throws Exception {
        backUpAndOpenItsCategory();
    }

    /** Delete: a stored file selected in its category's folder and deleted after the confirmation is gone from the server. */
    @Test
    public void fileDeletedFromItsCategoryIsGone() throws Exception {
        backUpAndOpenItsCategory();
        row("a.txt").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        OperationViewHelper.confirmDelete(activity, activity.getCurrentPage(), 1, false, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        waitFor(() -> server.getFileData("ann@example.com", "a.txt") == null);
        assertEquals(Collections.emptyList(), server.getFileNames("ann@example.com", "Doc"));
    }

    private void backUpAndOpenItsCategory() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = openMainScreen();

        // the drawer's cloud entry opens the account's categories
        UiEvents.addFragment(13824, accounts.getAccountId(), R.string.a30);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 13824);
        String docs = app.getResources().getStringArray(R.array.p)[CloudConstants.getCategories().indexOf("Doc")];
        waitFor(() -> row(docs) != null);

        // the backup's transfer (NetTransferTask for target 13824) hands the local file to the cloud file
        FileInfo local = ModelProvider.getModel(512).getItemByPath(new File(dir, "a.txt").getPath());
        assertEquals(1, new GCloudFile("/a.txt", 0).copyTo(local, bytes -> { }));
        assertArrayEquals("alpha".getBytes("UTF-8"), server.getFileData("ann@example.com", "a.txt"));

        row(docs).performClick();
        waitFor(() -> row("a.txt") != null);
    }

    /** The action menu's "back up to cloud" on a selected local file (openCloudPanel -> BackupOperation) uploads it. */
    @Test
    public void menuBackupUploadsTheSelectedFile() throws Exception {
        openMainScreen();
        row("a.txt").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.getMenuHelper().showBottomSheet(activity);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sheet = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String label = activity.getString(R.string.y9);
        View item = null;
        for (int p = 0; item == null && p < sheet.getAdapter().getItemCount(); p++) {
            sheet.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < sheet.getChildCount(); i++) {
                TextView title = (TextView) sheet.getChildAt(i).findViewById(R.id.sz);
                if (title != null && label.equals(title.getText().toString())) {
                    item = sheet.getChildAt(i);
                }
            }
        }
        item.findViewById(R.id.sx).performClick();
        waitFor(() -> server.getFileData("ann@example.com", "a.txt") != null);
        assertArrayEquals("alpha".getBytes("UTF-8"), server.getFileData("ann@example.com", "a.txt"));
    }

    /** A backup the account's space can't hold is refused (7: the screen offers more space), and nothing is kept. */
    @Test
    public void backupOverTheQuotaIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = new AccountServer();
        server.setQuota(3);
        SettingsStore.getInstance(app).putString("accountsUrl", server.getUrl());
        accounts = (GCloudAccountSource) ModelRegistry.loadModel(13824);
        accounts.login("ann@example.com", "secret1", "", "", "NewUser");
        File file = new File(app.getCacheDir(), "a.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("alpha".getBytes("UTF-8"));
        out.close();

        new GCloudFile("/", 0);
        assertEquals(7, new GCloudFile("/a.txt", 0).copyTo(ModelProvider.getModel(512).getItemByPath(file.getPath()), bytes -> { }));
        assertEquals(Collections.emptyList(), server.getFileNames("ann@example.com", "Doc"));
    }

    /** The cloud's root opened a second time: its row, stored with id 0, is replaced rather than inserted again. */
    @Test
    public void rootOpenedTwiceKeepsOneRootRow() throws InterruptedException {
        new GCloudFile("/", 0);
        Thread.sleep(5);
        GCloudFile again = new GCloudFile("/", 0);
        List<RemoteFileDetail> roots = DaoManager.getHistoryDao().queryBuilder().where(GCloudFileDao.Properties.OwnerName.eq("root")).list();
        assertEquals(1, roots.size());
        assertEquals(again.getModifiedTime(), roots.get(0).getModified().longValue());
    }
}
