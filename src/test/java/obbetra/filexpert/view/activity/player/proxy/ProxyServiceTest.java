package obbetra.filexpert.view.activity.player.proxy;

import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The local streaming proxy the music player binds: it serves the current track over HTTP on
 * 127.0.0.1:8080, with the byte range a player asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ProxyService service;

    @After
    public void stopServer() {
        if (service != null) {
            service.stopMediaServer();
        }
    }

    @Test
    public void servesTheCurrentTrackRangeOnLoopback() throws Exception {
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        serveTrack(data);

        HttpURLConnection c = (HttpURLConnection) new URL(ProxyHelper.getLocalUrl() + "/song.mp3").openConnection();
        c.setRequestProperty("Range", "bytes=100-199");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 100-199/1000", c.getHeaderField("Content-Range"));
        assertEquals("audio/mpeg", c.getContentType());
        assertArrayEquals(Arrays.copyOfRange(data, 100, 200), readAll(c.getInputStream()));

        // a range reaching past the end of the track is served up to its last byte
        c = (HttpURLConnection) new URL(ProxyHelper.getLocalUrl() + "/song.mp3").openConnection();
        c.setRequestProperty("Range", "bytes=900-1999");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 900-999/1000", c.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 900, 1000), readAll(c.getInputStream()));
    }

    @Test
    public void overlappingRangeRequestsEachGetTheirOwnBytes() throws Exception {
        final byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + i / 256);
        }
        serveTrack(data);

        // a player seeking or probing sends requests that overlap, each served on its own thread
        ExecutorService player = Executors.newFixedThreadPool(8);
        List<Future<byte[]>> bodies = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            final int start = i % 8 * 10000;
            bodies.add(player.submit(() -> {
                HttpURLConnection c = (HttpURLConnection) new URL(ProxyHelper.getLocalUrl() + "/song.mp3").openConnection();
                c.setRequestProperty("Range", "bytes=" + start + "-" + (start + 999));
                return readAll(c.getInputStream());
            }));
        }
        for (int i = 0; i < 40; i++) {
            int start = i % 8 * 10000;
            assertArrayEquals(Arrays.copyOfRange(data, start, start + 1000), bodies.get(i).get());
        }
        player.shutdown();
    }

    private void serveTrack(byte[] data) throws Exception {
        File song = tmp.newFile("song.mp3");
        FileOutputStream out = new FileOutputStream(song);
        out.write(data);
        out.close();
        MusicPlayerHelper.setPlaylist(MusicPlayerHelper.MODE_LOCAL, ModelProvider.getModelByName(song.getPath()), null);

        Intent bind = new Intent().putExtra("proxy_service_service", "music_netdisc_service");
        service = Robolectric.buildService(ProxyService.class, bind).create().get();
        service.onBind(bind);
        service.startMediaServer();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        int n;
        while ((n = in.read(buf)) > 0) {
            body.write(buf, 0, n);
        }
        in.close();
        return body.toByteArray();
    }
}
