package obbetra.filexpert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valvolio.java.FileTransferOverStream.CommandSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import obbetra.filexpert.eventlistener.WiFiSendServiceFinder;
import obbetra.filexpert.task.FindServerProgressTask;
import obbetra.filexpert.util.FeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wi-Fi receive and send: a peer streams a file to the enabled receiver, the prompt is accepted, the file
 * lands. One class, as both bind the receiver's fixed ports.
 */
@RunWith(RobolectricTestRunner.class)
public class WiFiFileReceiverTest {

    @Test
    public void fileStreamedFromPeerIsReceivedAfterThePrompt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FileLister.class);
        FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
        File sent = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.write(sent.toPath(), "over wifi".getBytes(StandardCharsets.UTF_8));

        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        WiFiFileReceiver.enableService(lister);
        try {
            Socket peer = null;
            for (int i = 0; peer == null; i++) {
                try {
                    peer = new Socket("127.0.0.1", WiFiFileReceiver.WIFI_TRANSFER_PORT);
                } catch (java.net.ConnectException e) {
                    if (i > 50) throw e;
                    Thread.sleep(100);
                }
            }
            OutputStream out = peer.getOutputStream();
            CommandSender.send(sent, out, null, lister);
            CommandSender.endCmds(out);
            out.flush();

            for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            File received = new File(FeUtil.getReceivedFilesDirName(), "note.txt");
            for (int i = 0; i < 100 && !received.exists(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            Thread.sleep(200);
            assertTrue(received.exists());
            assertEquals("over wifi", new String(Files.readAllBytes(received.toPath()), StandardCharsets.UTF_8));
            peer.close();
        } finally {
            WiFiFileReceiver.disableService();
        }
    }

    @Test
    public void fileSentToPeerFoundOnTheSubnetArrives() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), FileLister.class);
        FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
        // This device on 127.0.0.2: the toolbar's search walks 127.0.0.x, where the peer (the receiver) answers.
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
            list(menu.getWindow().getDecorView()).performItemClick(null, 0, 0);
            waitForDialog(menu, false).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
            if (d != null && d != other && d.isShowing() && (list(d.getWindow().getDecorView()) != null) == list) {
                return d;
            }
            idle();
        }
        throw new AssertionError("no dialog");
    }

    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
