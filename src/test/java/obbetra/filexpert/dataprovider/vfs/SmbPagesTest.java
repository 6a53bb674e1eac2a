package obbetra.filexpert.dataprovider.vfs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.netconnection.NetworkConnectPageData;
import obbetra.filexpert.util.FileOperator;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tapLast;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SMB on the lister's SMB page, through VFS and the SMB provider stand-in, against samba on 127.0.0.1
 * (tools/smb-server.sh: share "share" in /tmp/filexpert-smb/share, user fxsmb).
 */
@RunWith(RobolectricTestRunner.class)
public class SmbPagesTest {

    private File dir;

    @Before
    public void makeFolder() throws Exception {
        dir = new File("/tmp/filexpert-smb/share", "g1" + System.nanoTime());
        assertTrue(dir.mkdir());
        dir.setWritable(true, false);
        Files.write(new File(dir, "a.txt").toPath(), "alpha smb".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void removeFolder() {
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /** A server added on the SMB page lists its share, the share its folder, and a file of it pasted into local storage arrives. */
    @Test
    public void addedSmbServerIsBrowsedAndAFileDownloaded() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File local = new File(Environment.getExternalStorageDirectory(), "local");
        local.mkdirs();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FileLister.class);
        FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
        waitFor(lister::isListerShown);
        ((LegacyPageData<?>) lister.getCurrentPageData()).gotoDirGeneric(NetworkServerDataProvider.SMB_URL, 3);
        LegacyPageData<?> servers = pageAt(lister, NetworkServerDataProvider.SMB_URL);
        int rows = names(servers).size(); // "create account", "search existing" and the servers saved so far
        tap(servers, names(servers).get(0)); // "create account"

        waitFor(() -> lister.getCurrentPageData() instanceof NetworkConnectPageData);
        NetworkConnectPageData form = (NetworkConnectPageData) lister.getCurrentPageData();
        View view = form.getFragment().getView();
        ((EditText) view.findViewById(R.id.smb_ip_et)).setText("127.0.0.1");
        ((EditText) view.findViewById(R.id.smb_user_et)).setText("fxsmb");
        ((EditText) view.findViewById(R.id.smb_password_et)).setText("fxsmb-pw");
        form.onClick(view.findViewById(R.id.smb_toolbar_ok));
        LegacyPageData<?> updated = pageAt(lister, NetworkServerDataProvider.SMB_URL);
        waitFor(() -> names(updated).size() == rows + 1 && names(updated).get(rows).equals("127.0.0.1"));
        tapLast(updated, "127.0.0.1");

        LegacyPageData<?> host = pageAt(lister, "smb://fxsmb:fxsmb-pw@127.0.0.1/./");
        waitFor(() -> names(host).contains("share"));
        tap(host, "share");
        LegacyPageData<?> share = pageAt(lister, "smb://fxsmb:fxsmb-pw@127.0.0.1/share");
        waitFor(() -> names(share).contains(dir.getName()));
        tap(share, dir.getName());
        LegacyPageData<?> folder = pageAt(lister, "smb://fxsmb:fxsmb-pw@127.0.0.1/share/" + dir.getName());
        waitFor(() -> names(folder).size() == 1);
        assertEquals("a.txt", names(folder).get(0));

        ((LegacyDataProviderBase) folder.getCurrentProvider()).setChecked(0, true);
        folder.onItemClick(R.id.toolbar_file_copy);
        waitFor(() -> folder.getOutermost().findViewById(R.id.load_progress_linearlayout).getVisibility() != View.VISIBLE);
        lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
        waitFor(() -> local.getPath().equals(lister.getCurrentPath()));
        lister.getCurrentPageData().onItemClick(R.id.toolbar_paste_paste);
        waitFor(FileOperator::isClipBoardEmpty);
        assertArrayEquals(Files.readAllBytes(new File(dir, "a.txt").toPath()), Files.readAllBytes(new File(local, "a.txt").toPath()));
    }

    /** The options menu's "new", its folder entry and a name make the folder in a share's folder, and the folder's page lists it. */
    @Test
    public void folderMadeFromTheNewMenuIsListedInTheShareFolder() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FileLister.class);
        FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
        waitFor(lister::isListerShown);
        String path = "smb://fxsmb:fxsmb-pw@127.0.0.1/share/" + dir.getName();
        ((LegacyPageData<?>) lister.getCurrentPageData()).gotoDirGeneric(path, 9);
        LegacyPageData<?> folder = pageAt(lister, path);
        waitFor(() -> names(folder).size() == 1);

        lister.onOptionsItemSelected(new RoboMenuItem(R.id.SYS_CREATE));
        shadowOf(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.new_dir_et)).setText("made");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> names(folder).contains("made"));
        assertTrue(new File(dir, "made").isDirectory());
    }

    private static ListView listIn(View view) {
        for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }
}
