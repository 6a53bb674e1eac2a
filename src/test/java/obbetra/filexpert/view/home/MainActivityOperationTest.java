package obbetra.filexpert.view.home;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.implement.b.local.RecycleBinUtils;
import obbetra.filexpert.presenter.operation.OperationCache;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.presenter.operation.service.OperationService;
import obbetra.filexpert.process.slave.SlaveService;
import obbetra.filexpert.view.activity.copy.CopyFolderFragment;
import obbetra.filexpert.view.activity.copy.CopyToActivity;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.operation.dialog.DialogView;
import obbetra.filexpert.view.operation.viewhelper.ArchiveDialogHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's file jobs on its storage list, each through its own route: the dialogs of
 * OperationViewHelper, ArchiveDialogHelper and the copy-to picker, then OperationPresenter, the
 * intents to OperationService and its tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityOperationTest {

    File dir;
    MainActivity activity;

    private ServiceController<OperationService> service;

    /** Hands the intents sent to OperationService over to it, as the system would. */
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
        // the clock goes on in small steps, so background loads finish within the screen's delays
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

    @Before
    public void start() throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        dir = new File(app.getCacheDir(), "internal");
        dir.mkdirs();
        new File(dir, "sub/in").mkdirs();
        new FileOutputStream(new File(dir, "sub/in/x.txt")).close();
        FileOutputStream out = new FileOutputStream(new File(dir, "a.txt"));
        out.write("alpha".getBytes("UTF-8"));
        out.close();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "set.zip")));
        zip.putNextEntry(new ZipEntry("x/y.txt"));
        zip.write("yes".getBytes("UTF-8"));
        zip.close();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("emulated", dir, "Internal storage", Process.myUserHandle(),
                        Environment.MEDIA_MOUNTED).setIsEmulated(true).build());
        // the device's media store, which a move updates for what it took away
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // the slave process's service, bound at start-up, as the system would hand it over
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, SlaveService.class),
                Robolectric.buildService(SlaveService.class).create().get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getCurrentPage() != null && activity.getCurrentPage().getAdapter() != null
                && activity.getCurrentPage().getAdapter().getCurrentFolder() != null);
    }

    @After
    public void stop() {
        // the screen's delayed start-up work (it binds the slave service 6 s on) ends with its test
        Schedulers.reset();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void answer(String name) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.id)).setText(name);
        find(root, DialogView.class).getmPositiveButton().performClick();
    }

    /** Long-presses the row of the named item and taps the rows of the others, as the user selects them. */
    void select(String name, String... others) {
        RecyclerView list = list();
        waitFor(() -> row(list, name) != null);
        row(list, name).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String other : others) {
            row(list, other).performClick();
        }
    }

    /** The list of the page on screen. */
    RecyclerView list() {
        return find(activity.getCurrentPage().getView(), RecyclerView.class);
    }

    /** The file operation the last paste started. */
    static OperationTask pasted() {
        SparseArray pending = OperationCache.getPending();
        return (OperationTask) pending.valueAt(pending.size() - 1);
    }

    /** Taps the toolbar's action (copy, cut, paste). */
    void toolbar(int id) {
        activity.getActionMenu().onMenuItemClick(new RoboMenuItem(id));
    }

    /** Taps the drawer's row of that text and waits for its page, of that type, to list its folder docs. */
    void openDrawerRow(String text, int type) {
        RecyclerView drawer = (RecyclerView) activity.findViewById(R.id.p0);
        waitFor(() -> drawer.getAdapter() != null && drawer.getAdapter().getItemCount() > 0);
        MainActivityActionsTest.scrollTo(drawer, R.id.ki, text).performClick();
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == type && row(list(), "docs") != null);
    }

    /** Taps the first tab, the storage page's, and waits for it to leave the page of that type. */
    void openStorageTab(int leftType) {
        ((View) activity.getTabHelper().getTabLayout().getTabAt(0).getCustomView().getParent()).performClick();
        waitFor(() -> activity.getCurrentPage().getSelectedCount() != leftType);
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView title = (TextView) child.findViewById(R.id.gs);
            if (title != null && name.equals(title.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    /** Picks the action labelled code in the action sheet of the selection. */
    void pick(int code) {
        activity.getMenuHelper().showBottomSheet(activity);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sheet = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        MainActivityActionsTest.scrollTo(sheet, R.id.sz, activity.getString(code)).findViewById(R.id.sx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action sheet's rename of one selected file. */
    @Test
    public void renameSelected() {
        select("a.txt");
        pick(R.string.pz);
        answer("b.txt");
        waitFor(() -> new File(dir, "b.txt").isFile());
        assertTrue(!new File(dir, "a.txt").exists());
    }

    /** Two files selected, the action sheet's batch rename names them prefix + number, each keeping its type. */
    @Test
    public void batchRenameThroughTheActionSheet() {
        select("a.txt");
        RecyclerView list = find(activity.getCurrentPage().getView(), RecyclerView.class);
        row(list, "set.zip").performClick();
        pick(R.string.bu);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.gc)).setText("doc");
        ((EditText) root.findViewById(R.id.ge)).setText("1");
        find(root, DialogView.class).getmPositiveButton().performClick();
        // the main-thread step after the renames ends the selection
        waitFor(() -> new File(dir, "doc1.txt").length() == 5 && new File(dir, "doc2.zip").isFile()
                && activity.getCurrentPage().getSelectedItems().isEmpty());
        assertTrue(!new File(dir, "a.txt").exists() && !new File(dir, "set.zip").exists());
    }

    @Test
    public void deleteSelected() {
        select("a.txt");
        OperationViewHelper.confirmDelete(activity, activity.getCurrentPage(), 1, false, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        waitFor(() -> !new File(dir, "a.txt").exists());
    }

    @Test
    public void copySelectedToAFolder() {
        File dest = new File(dir, "dest");
        dest.mkdir();
        select("a.txt");
        Intent pick = new Intent(activity, CopyToActivity.class).putExtra("is_cut", false)
                .putExtra("operation_title", "to").putExtra("account_list_type", 0);
        CopyToActivity picker = Robolectric.buildActivity(CopyToActivity.class, pick).setup().get();
        CopyFolderFragment folders = (CopyFolderFragment) picker.getSelectionController();
        folders.openAccount(512, 0, dir.getPath());
        RecyclerView rows = find(folders.getView(), RecyclerView.class);
        waitFor(() -> row(rows, "dest") != null);
        row(rows, "dest").performClick();
        waitFor(() -> String.valueOf(folders.getCurrentPath()).contains(dest.getPath()));
        picker.findViewById(R.id.in).performClick();
        waitFor(() -> new File(dest, "a.txt").length() == 5);
        assertTrue(new File(dir, "a.txt").isFile());
    }

    /** A folder copied into a sibling folder whose name begins with the folder's own name is copied, not refused as a copy into itself. */
    @Test
    public void copyFolderIntoASiblingThatStartsWithItsName() {
        File dest = new File(dir, "subset");
        dest.mkdir();
        select("sub");
        Intent pick = new Intent(activity, CopyToActivity.class).putExtra("is_cut", false)
                .putExtra("operation_title", "to").putExtra("account_list_type", 0);
        CopyToActivity picker = Robolectric.buildActivity(CopyToActivity.class, pick).setup().get();
        CopyFolderFragment folders = (CopyFolderFragment) picker.getSelectionController();
        folders.openAccount(512, 0, dir.getPath());
        RecyclerView rows = find(folders.getView(), RecyclerView.class);
        waitFor(() -> row(rows, "subset") != null);
        row(rows, "subset").performClick();
        waitFor(() -> String.valueOf(folders.getCurrentPath()).contains(dest.getPath()));
        picker.findViewById(R.id.in).performClick();
        waitFor(() -> new File(dest, "sub/in/x.txt").isFile());
    }

    /** Moves a.txt and the folder sub to the folder "dest" through the move-to picker. */
    private void moveToDest() {
        select("a.txt");
        RecyclerView list = find(activity.getCurrentPage().getView(), RecyclerView.class);
        waitFor(() -> row(list, "sub") != null);
        row(list, "sub").performClick();
        Intent pick = new Intent(activity, CopyToActivity.class).putExtra("is_cut", true)
                .putExtra("operation_title", "to").putExtra("account_list_type", 0);
        CopyToActivity picker = Robolectric.buildActivity(CopyToActivity.class, pick).setup().get();
        CopyFolderFragment folders = (CopyFolderFragment) picker.getSelectionController();
        folders.openAccount(512, 0, dir.getPath());
        RecyclerView rows = find(folders.getView(), RecyclerView.class);
        waitFor(() -> row(rows, "dest") != null);
        row(rows, "dest").performClick();
        waitFor(() -> String.valueOf(folders.getCurrentPath()).contains(new File(dir, "dest").getPath()));
        picker.findViewById(R.id.in).performClick();
    }

    @Test
    public void moveSelectedToAFolder() {
        new File(dir, "dest").mkdir();
        moveToDest();
        waitFor(() -> new File(dir, "dest/a.txt").length() == 5 && new File(dir, "dest/sub/in/x.txt").isFile()
                && !new File(dir, "a.txt").exists() && !new File(dir, "sub").exists());
    }

    @Test
    public void moveOverwritesTheSameName() throws IOException {
        new File(dir, "dest").mkdir();
        new FileOutputStream(new File(dir, "dest/a.txt")).close();
        moveToDest();
        conflictDialog().getmPositiveButton().performClick();
        waitFor(() -> new File(dir, "dest/a.txt").length() == 5 && !new File(dir, "a.txt").exists());
    }

    /** The name-conflict dialog of a move: overwrite, skip or cancel. */
    DialogView conflictDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DialogView.class) != null);
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DialogView.class);
    }

    @Test
    public void moveSkipsTheSameName() throws IOException {
        new File(dir, "dest").mkdir();
        new FileOutputStream(new File(dir, "dest/a.txt")).close();
        moveToDest();
        conflictDialog().findViewById(R.id.im).performClick();
        waitFor(() -> new File(dir, "dest/sub/in/x.txt").isFile() && !new File(dir, "sub").exists());
        assertTrue(new File(dir, "a.txt").length() == 5 && new File(dir, "dest/a.txt").length() == 0);
    }

    /** Deletes a.txt to the recycle bin and opens the bin's page from the drawer's event. */
    private void deleteToRecycleBin() {
        select("a.txt");
        OperationViewHelper.confirmDelete(activity, activity.getCurrentPage(), 1, true, false);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.iu)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        waitFor(() -> !new File(dir, "a.txt").exists() && inRecycleBin("a.txt"));
        UiEvents.addFragment(16896, 0, R.string.px);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 16896);
        select("a.txt");
    }

    static boolean inRecycleBin(String name) {
        try (Stream<Path> files = Files.walk(Paths.get(RecycleBinUtils.getExternalRecycleDir()))) {
            return files.anyMatch(p -> p.getFileName().toString().equals(name));
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void restoreFromRecycleBin() {
        deleteToRecycleBin();
        activity.getPresenter().startOperation(19);
        waitFor(() -> new File(dir, "a.txt").length() == 5 && !inRecycleBin("a.txt"));
    }

    @Test
    public void emptyRecycleBin() {
        deleteToRecycleBin();
        activity.getActionMenu().onMenuItemClick(new RoboMenuItem(R.id.a0x));
        ShadowDialog.getLatestDialog().findViewById(R.id.in).performClick();
        waitFor(() -> !inRecycleBin("a.txt"));
    }

    /** A plain file lying in the recycle folder leaves the bin listing what was deleted into it. */
    @Test
    public void recycleBinListsBesideAPlainFile() throws IOException {
        new File(RecycleBinUtils.getExternalRecycleDir()).mkdirs();
        new FileOutputStream(new File(RecycleBinUtils.getExternalRecycleDir(), "note.txt")).close();
        deleteToRecycleBin();
        // the row tapped again ends the selection, as the user leaves it
        row(list(), "a.txt").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The recycle bin's page makes the app's hidden folder on the storage, with its .nomedia inside. */
    @Test
    public void recycleBinPageMakesTheAppFolder() {
        UiEvents.addFragment(16896, 0, R.string.px);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 16896);
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".FileExpert/.nomedia").isFile());
    }

    @Test
    public void extractSelectedArchive() {
        select("set.zip");
        HomeFragment page = activity.getCurrentPage();
        ArchiveDialogHelper.showExtractDialog(activity, page.getAdapter().getSelectedItems(), null, page);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DialogView.class).getmPositiveButton().performClick();
        waitFor(() -> new File(dir, "set/x/y.txt").length() == 3);
    }

    @Test
    public void openedFileIsListedInRecent() {
        RecyclerView list = find(activity.getCurrentPage().getView(), RecyclerView.class);
        waitFor(() -> row(list, "a.txt") != null);
        row(list, "a.txt").performClick();
        // the click opens the file 200 ms on, then records it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        UiEvents.addFragment(16640, 0, R.string.pn);
        waitFor(() -> activity.getCurrentPage().getSelectedCount() == 16640);
        RecyclerView recent = find(activity.getCurrentPage().getView(), RecyclerView.class);
        waitFor(() -> row(recent, "a.txt") != null);
    }

    @Test
    public void newFolder() {
        OperationViewHelper.showNewItemDialog(activity, true);
        answer("music");
        waitFor(() -> new File(dir, "music").isDirectory());
    }

    @Test
    public void newFileFromTheFab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.l5).performClick();
        // the dialog closed by Back leaves the dialog stack, so it no longer holds the screen
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        shown.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!shown.isShowing() && (DialogManager.getInstance().getCurrent() == null
                || DialogManager.getInstance().getCurrent().getDialog() != shown));
        activity.findViewById(R.id.l5).performClick();
        answer("notes.txt");
        waitFor(() -> new File(dir, "notes.txt").isFile());
    }
}
