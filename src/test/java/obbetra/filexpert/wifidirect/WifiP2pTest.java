package obbetra.filexpert.wifidirect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valvolio.java.FileTransferOverStream.CommandReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** Wi-Fi Direct: the toolbar's send, "Wi-Fi Direct", a peer picked from the found ones gets the file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiP2pTest.DiscoveringP2pManager.class)
public class WifiP2pTest {

    /** The device's Wi-Fi Direct: Robolectric's stand-in, which here also searches and reports peers and the group. */
    @Implements(WifiP2pManager.class)
    public static class DiscoveringP2pManager extends ShadowWifiP2pManager {
        static WifiP2pDeviceList peers;
        static WifiP2pInfo group;
        static boolean busy;

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            if (busy) listener.onFailure(WifiP2pManager.BUSY);
            else listener.onSuccess();
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            listener.onPeersAvailable(peers);
        }

        @Implementation
        protected void requestConnectionInfo(WifiP2pManager.Channel channel, WifiP2pManager.ConnectionInfoListener listener) {
            listener.onConnectionInfoAvailable(group);
        }
    }

    /** Each test has its own application, so Wi-Fi Direct is set up again for it. */
    @Before
    public void freshWifiDirect() throws Exception {
        Field p2p = FeApp.class.getDeclaredField("sWifiP2p");
        p2p.setAccessible(true);
        p2p.set(null, null);
        DiscoveringP2pManager.busy = false;
    }

    @Test
    public void fileSentToThePickedPeerArrives() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File inbox = new File(app.getCacheDir(), "peer");
        inbox.mkdirs();
        FileLister lister = sendByWifiDirect(app);

        // the system's broadcasts: one peer found, then the group formed with the peer as its owner on 127.0.0.1
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "peer";
        peer.deviceAddress = "02:00:00:00:00:01";
        DiscoveringP2pManager.peers = new WifiP2pDeviceList(new ArrayList<>(Collections.singletonList(peer)));
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        try (ServerSocket owner = new ServerSocket(WifiP2p.PORT, 1, InetAddress.getByName("127.0.0.1"))) {
            pick("peer");
            DiscoveringP2pManager.group = new WifiP2pInfo();
            DiscoveringP2pManager.group.groupFormed = true;
            DiscoveringP2pManager.group.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
            waitFor(FeApp.getWifiP2p().getWifiP2pReceiver()::isConnecting);
            app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
            owner.setSoTimeout(20000);
            Thread accept = new Thread(() -> {
                try (Socket s = owner.accept()) {
                    new CommandReceiver(inbox.getPath(), s.getInputStream(), null, lister).processStreamCommands();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            accept.start();
            waitFor(() -> !accept.isAlive());
            // the send is done; then the group drops and forms again: no new send starts (its file is gone)
            waitFor(() -> lister.getString(R.string.send_successful).equals(ShadowToast.getTextOfLatestToast()));
            app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.DISCONNECTED)));
            app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI_P2P, 0, true, NetworkInfo.State.CONNECTED)));
            shadowOf(Looper.getMainLooper()).idle();
            owner.setSoTimeout(2000);
            assertThrows(SocketTimeoutException.class, owner::accept);
        }
        assertEquals("direct", new String(Files.readAllBytes(new File(inbox, "direct.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedSearchClosesTheSearchDialogAndWarns() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DiscoveringP2pManager.busy = true;
        FileLister lister = sendByWifiDirect(app);
        assertFalse(FeApp.getWifiP2p().getWifiP2pReceiver().progressDialog.isShowing());
        assertEquals(lister.getString(R.string.wifi_p2p_not_found),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** The toolbar's send on one checked file, then "Wi-Fi Direct". */
    private static FileLister sendByWifiDirect(Context app) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        app.sendStickyBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        File dir = new File(Environment.getExternalStorageDirectory(), "p2p");
        dir.mkdirs();
        Files.write(new File(dir, "direct.txt").toPath(), "direct".getBytes(StandardCharsets.UTF_8));
        FileLister lister = Robolectric.buildActivity(FileLister.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FileLister.class)).setup().get();
        waitFor(lister::isListerShown);
        lister.gotoDirGeneric(dir.getPath(), DIR_ENTER_MODE.FORWARD, 0);
        LegacyPageData<?> page = pageAt(lister, dir.getPath());
        waitFor(() -> names(page).size() == 1);
        ((LegacyDataProviderBase) page.getCurrentProvider()).setChecked(0, true);
        page.onItemClick(R.id.toolbar_file_send);
        pick(lister.getString(R.string.wifi_direct));
        return lister;
    }

    private static void pick(String item) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog(), item) >= 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        shadowOf(list(menu)).performItemClick(find(menu, item));
    }

    private static ListView list(Dialog dialog) {
        return list(dialog.getWindow().getDecorView());
    }

    private static ListView list(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }

    private static int find(Dialog dialog, String item) {
        ListView items = list(dialog);
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (item.equals(String.valueOf(items.getItemAtPosition(i)))) return i;
        }
        return -1;
    }
}
