package obbetra.filexpert.activity.wifisend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.WiFiFileReceiver;
import obbetra.filexpert.util.FeUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wi-Fi send screen: the screen the Wi-Fi send hand-over opens finds the receiver on this
 * device's subnet (127.0.0.x, this device on 127.0.0.2), lists it, and a tap on it sends the file.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiSendActivityTest {

    @Test
    public void fileSentToTheDeviceListedOnTheScreenArrives() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        FileLister receiverSide = Robolectric.buildActivity(FileLister.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FileLister.class)).setup().get();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        shadowOf(wm).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File sent = new File(app.getCacheDir(), "screen.txt");
        Files.write(sent.toPath(), "from the screen".getBytes(StandardCharsets.UTF_8));

        WiFiFileReceiver.enableService(receiverSide);
        try {
            WifiSendManager.getInstance(app).sendFile(sent.getPath());
            WifiSendActivity screen = Robolectric.buildActivity(WifiSendActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            RecyclerView devices = screen.fragments.get(0).getRecyclerView();
            for (int i = 0; i < 200 && (devices.getAdapter() == null || devices.getAdapter().getItemCount() == 0); i++) {
                idle();
            }
            assertEquals(1, devices.getAdapter().getItemCount());
            devices.measure(0, 0);
            devices.layout(0, 0, 480, 800);
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            devices.findViewHolderForAdapterPosition(0).itemView.performClick();
            for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
                idle();
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            File received = new File(FeUtil.getReceivedFilesDirName(), "screen.txt");
            for (int i = 0; i < 100 && !received.exists(); i++) {
                idle();
            }
            Thread.sleep(200);
            assertEquals("from the screen", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        } finally {
            WiFiFileReceiver.disableService();
        }
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
