package obbetra.filexpert.eventlistener;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.WiFiFileReceiver;
import obbetra.filexpert.task.FindServerProgressTask;
import obbetra.filexpert.util.FeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wi-Fi send (#61): the toolbar's search finds the peer on loopback, the device is picked, the file lands there. */
@RunWith(RobolectricTestRunner.class)
public class WiFiSendServiceFinderTest {

    @Test
    public void fileSentToPeerFoundOnTheSubnetArrives() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FileLister.class);
        FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
        // This device on 127.0.0.2: the search walks 127.0.0.x, where the peer (the receiver) answers.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
        for (Context c : new Context[] {lister, RuntimeEnvironment.getApplication()}) {
            WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            wm.setWifiEnabled(true);
            shadowOf(wm).setConnectionInfo(info);
        }
        File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sent.txt");
        Files.write(sent.toPath(), "sent over wifi".getBytes(StandardCharsets.UTF_8));

        WiFiFileReceiver.enableService(lister);
        try {
            WiFiSendServiceFinder finder = new WiFiSendServiceFinder(Collections.singleton(sent), lister);
            new FindServerProgressTask(lister, finder, finder).execute();
            AlertDialog menu = waitForDialog(null, true);
            shadowOf(menu).clickOnItem(0);
            AlertDialog prompt = waitForDialog(menu, false);
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            File received = new File(FeUtil.getReceivedFilesDirName(), "sent.txt");
            for (int i = 0; i < 100 && !received.exists(); i++) {
                idle();
            }
            Thread.sleep(200);
            assertEquals("sent over wifi", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
        } finally {
            WiFiFileReceiver.disableService();
        }
    }

    /** The newest dialog after {@code other}: the device menu (a list) or the receive prompt. */
    private static AlertDialog waitForDialog(AlertDialog other, boolean list) throws Exception {
        for (int i = 0; i < 300; i++) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d != other && d.isShowing()
                    && (d.getListView() != null && d.getListView().getCount() > 0) == list) {
                return d;
            }
            idle();
        }
        throw new AssertionError("no dialog");
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
