package obbetra.filexpert.view.activity.downloader;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obbetra.filexpert.util2.PreferenceUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The downloader on a link handed to its screen: the file comes from a local HTTP server in ranged
 * parts, one per thread, and is joined in the chosen folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderActivityTest {

    /** Serves body at /file.bin, honouring "Range: bytes=a-b"; counts the ranged requests. */
    private static HttpServer serve(final byte[] body, final int[] ranged) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0, to = body.length - 1;
            Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            if (m != null && m.find()) {
                ranged[0]++;
                from = Integer.parseInt(m.group(1));
                to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            }
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            OutputStream out = exchange.getResponseBody();
            out.write(body, from, to - from + 1);
            out.close();
        });
        server.start();
        return server;
    }

    @Test
    public void downloadsALinkInRangedPartsIntoTheChosenFolder() throws Exception {
        byte[] body = new byte[100_000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31 + i / 7);
        }
        int[] ranged = {0};
        HttpServer server = serve(body, ranged);
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads");
        PreferenceUtils.putString3(RuntimeEnvironment.getApplication(), "downloader_save_path", folder.getPath());
        PreferenceUtils.putBoolean3(RuntimeEnvironment.getApplication(), "downloader_onlywifi", false);
        try {
            Robolectric.buildService(DownLoadService.class).create();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloaderActivity.class).setData(Uri.parse(url));
            Robolectric.buildActivity(DownloaderActivity.class, intent).setup();

            File target = new File(folder, "file.bin");
            for (int i = 0; i < 200 && !target.exists(); i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper();
            assertTrue(target.exists());
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));
            assertEquals(3, ranged[0]);
            assertEquals(Arrays.asList("file.bin"), Arrays.asList(folder.list()));
        } finally {
            server.stop(0);
        }
    }
}
