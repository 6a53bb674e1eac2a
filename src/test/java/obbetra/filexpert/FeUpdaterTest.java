package obbetra.filexpert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class FeUpdaterTest {

	private HttpServer server;
	private final String[] received = new String[1];

	private void serve(final String answer) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) body.write(buf, 0, n);
				received[0] = body.toString("UTF-8");
				byte[] out = answer.getBytes("UTF-8");
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		FeApp.getSettings().setUpdateServer("http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	@Test
	public void newerVersionOnTheServerIsOffered() throws Exception {
		serve("{\"VersionCode\":99999,\"WhatsNew\":\"Faster copy\",\"Url\":\"http://127.0.0.1/fe.apk\","
				+ "\"ServerTime\":1700000000000}");
		FeUpdater updater = FeApp.getUpdater();
		assertTrue(updater.checkUpdate());
		assertEquals("Faster copy", updater.whatsNew);
		assertEquals("http://127.0.0.1/fe.apk", updater.getDownloadUrl());
		assertEquals(1700000000000L, FeUpdater.serverTime);

		assertTrue(received[0].startsWith("Msg="));
		JSONObject sent = new JSONObject(URLDecoder.decode(received[0].substring(4), "UTF-8"));
		assertEquals("CheckUpdate", sent.getString("Type"));
		assertEquals(ChannelHelper.DEFAULT_CHANNEL, sent.getJSONObject("Data").getString("Channel"));
	}

	@Test
	public void sameVersionOrNoServerOffersNothing() throws Exception {
		serve("{\"VersionCode\":0}");
		assertFalse(FeApp.getUpdater().checkUpdate());
		server.stop(0);
		server = null;
		assertFalse(FeApp.getUpdater().checkUpdate());
	}
}
