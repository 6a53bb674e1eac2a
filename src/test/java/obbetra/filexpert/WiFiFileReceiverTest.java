package obbetra.filexpert;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.valvolio.java.FileTransferOverStream.CommandSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obbetra.filexpert.util.FeUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wi-Fi receive (#61): a peer streams a file to the enabled receiver, the prompt is accepted, the file lands. */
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
}
