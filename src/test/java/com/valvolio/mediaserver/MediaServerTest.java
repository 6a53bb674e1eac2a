package com.valvolio.mediaserver;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.media.FakeMediaStore;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.shares.WebSharePageData;
import obbetra.filexpert.servlet.dlna_resource;

import static obbetra.filexpert.FileListerTest.findList;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	private final Application app = RuntimeEnvironment.getApplication();
	private AndroidUpnpServiceImpl upnp;
	private int ssdpPort;

	/**
	 * A picture in the media store; on Wi-Fi, this device at 127.0.0.1; the system hands over the UPnP service when
	 * it is bound; the service answers SSDP on a free port.
	 */
	@Before
	public void onWifiWithAPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		upnp = Robolectric.setupService(AndroidUpnpServiceImpl.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidUpnpServiceImpl.class),
				upnp.onBind(null));
		try (DatagramSocket free = new DatagramSocket(0, LOOPBACK)) {
			ssdpPort = free.getLocalPort();
		}
		System.setProperty("upnp.ssdp.ports", String.valueOf(ssdpPort));
	}

	/** Unbinding stops the server; Android then destroys the unbound service. */
	@After
	public void stopServer() {
		MediaServer.shutdownServer(app);
		upnp.onDestroy();
	}

	private static File picture(String folder, String title) throws IOException {
		File picture = new File(Environment.getExternalStorageDirectory(), folder + "/" + title + ".png");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), new byte[] {1, 2, 3, 4, 5});
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, picture.getPath());
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, 5);
		values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
		Robolectric.setupContentProvider(FakeMediaStore.class, "media")
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return picture;
	}

	/**
	 * DLNA media server: started from the share page's DLNA entry on Wi-Fi, a UPnP browse on loopback finds
	 * the media store's picture in its content directory, and the item's resource address serves the file's bytes
	 * over HTTP until the page stops it.
	 */
	@Test
	public void startedFromItsPageServesTheSharedPicture() throws Exception {
		picture("DCIM", "holiday 1");
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().visible().get();
		waitFor(lister::isListerShown);
		lister.gotoDirGeneric(ClassDataProvider.ShareURL, DIR_ENTER_MODE.FORWARD, 12);
		LegacyPageData<?> shares = pageAt(lister, ClassDataProvider.ShareURL);
		tap(shares, lister.getString(R.string.start_share_dlna));
		waitFor(() -> lister.getCurrentPageData() instanceof WebSharePageData
				&& lister.findViewById(R.id.ctv_control) != null);
		lister.findViewById(R.id.ctv_control).performClick();
		waitFor(() -> MediaServer.started);

		URL control = contentDirectory();
		XPath xpath = XPathFactory.newInstance().newXPath();
		String images = xpath.evaluate("/DIDL-Lite/container[*[name()='dc:title']='Images']/@id", browse(control, "0"));
		Document pictures = browse(control, images);
		assertEquals("1", xpath.evaluate("count(/DIDL-Lite/item)", pictures));
		assertEquals("holiday 1", xpath.evaluate("/DIDL-Lite/item/*[name()='dc:title']", pictures));
		URL address = new URL(xpath.evaluate("/DIDL-Lite/item/res", pictures));
		try (InputStream in = address.openStream()) {
			assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, in.readAllBytes());
		}

		// the page's toggle stops the server: the file is no longer served
		lister.findViewById(R.id.ctv_control).performClick();
		assertFalse(MediaServer.started);
		waitFor(() -> {
			try {
				address.openStream().close();
				return false;
			} catch (ConnectException expected) {
				return true;
			} catch (IOException e) {
				return false;
			}
		});
	}

	/**
	 * While another program holds the media server's port, the share page's DLNA toggle leaves the server stopped;
	 * once the port is free, the toggle starts it.
	 */
	@Test
	public void aBusyPortLeavesTheServerStoppedUntilItIsFree() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().visible().get();
		waitFor(lister::isListerShown);
		lister.gotoDirGeneric(ClassDataProvider.ShareURL, DIR_ENTER_MODE.FORWARD, 12);
		tap(pageAt(lister, ClassDataProvider.ShareURL), lister.getString(R.string.start_share_dlna));
		waitFor(() -> lister.getCurrentPageData() instanceof WebSharePageData
				&& lister.findViewById(R.id.ctv_control) != null);
		try (ServerSocket busy = new ServerSocket(MediaServer.port)) {
			lister.findViewById(R.id.ctv_control).performClick();
			ShadowLooper.idleMainLooper();
			assertFalse(MediaServer.started);
		}
		lister.findViewById(R.id.ctv_control).performClick();
		waitFor(() -> MediaServer.started);
	}

	/**
	 * A share page the user went back from no longer hears the server: on a phone without Bluetooth, starting
	 * DLNA after leaving the Bluetooth page shows no "Bluetooth is not open" toast from that page.
	 */
	@Test
	public void aSharePageLeftBehindStaysQuietWhenTheServerStarts() throws Exception {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, FileLister.class);
		final FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().visible().get();
		waitFor(lister::isListerShown);
		lister.gotoDirGeneric(ClassDataProvider.ShareURL, DIR_ENTER_MODE.FORWARD, 12);
		tap(pageAt(lister, ClassDataProvider.ShareURL), lister.getString(R.string.start_share_via_bluetooth));
		waitFor(() -> lister.getCurrentPageData() instanceof WebSharePageData
				&& lister.findViewById(R.id.ctv_control) != null);
		lister.onBackPressed();
		tap(pageAt(lister, ClassDataProvider.ShareURL), lister.getString(R.string.start_share_dlna));
		waitFor(() -> lister.getCurrentPageData() instanceof WebSharePageData
				&& lister.findViewById(R.id.ctv_control) != null);
		ShadowToast.reset();
		lister.findViewById(R.id.ctv_control).performClick();
		waitFor(() -> MediaServer.started);
		ShadowLooper.idleMainLooper();
		assertFalse(ShadowToast.showedToast(lister.getString(R.string.not_open_bluetooth)));
	}

	/** A UPnP search on loopback for a ContentDirectory: the control URL given by the answer's description. */
	private URL contentDirectory() throws Exception {
		String location;
		try (DatagramSocket socket = new DatagramSocket(0, LOOPBACK)) {
			byte[] search = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\n"
					+ "ST: urn:schemas-upnp-org:service:ContentDirectory:1\r\n\r\n").getBytes("UTF-8");
			socket.send(new DatagramPacket(search, search.length, LOOPBACK, ssdpPort));
			socket.setSoTimeout(10000);
			DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
			socket.receive(answer);
			Matcher m = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)").matcher(new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
			assertTrue(m.find());
			location = m.group(1);
		}
		return new URL(new URL(location), XPathFactory.newInstance().newXPath().evaluate(
				"//service[serviceType='urn:schemas-upnp-org:service:ContentDirectory:1']/controlURL",
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(location)));
	}

	/** The DIDL-Lite of a container's children, by a SOAP Browse. */
	private static Document browse(URL control, String objectId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) control.openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
		c.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:ContentDirectory:1#Browse\"");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
					+ "<u:Browse xmlns:u=\"urn:schemas-upnp-org:service:ContentDirectory:1\"><ObjectID>" + objectId
					+ "</ObjectID><BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter><StartingIndex>0</StartingIndex>"
					+ "<RequestedCount>0</RequestedCount><SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>").getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		DocumentBuilder xml = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		String didl = xml.parse(c.getInputStream()).getElementsByTagName("Result").item(0).getTextContent();
		return xml.parse(new ByteArrayInputStream(didl.getBytes("UTF-8")));
	}

	/**
	 * Push to a renderer: a picture's toolbar entry "DLNA play" starts the server, searches loopback and lists
	 * the renderer that answers; picking it sends the renderer the picture's served address and its metadata, then
	 * Play.
	 */
	@Test
	public void dlnaPlaySendsThePictureToTheChosenRenderer() throws Exception {
		// a renderer on loopback: answers M-SEARCH with its description and records the actions posted to it
		List<String> actions = new CopyOnWriteArrayList<String>();
		HttpServer renderer = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		renderer.createContext("/desc.xml", ex -> reply(ex, "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Living room TV</friendlyName>"
				+ "<UDN>uuid:tv-1</UDN><serviceList><service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>"
				+ "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><controlURL>/avt</controlURL></service></serviceList>"
				+ "</device></root>"));
		renderer.createContext("/avt", ex -> {
			actions.add(ex.getRequestHeaders().getFirst("SOAPACTION") + " " + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			reply(ex, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body/></s:Envelope>");
		});
		renderer.start();
		DatagramSocket ssdp = new DatagramSocket(0, LOOPBACK);
		Thread answering = new Thread(() -> {
			try {
				DatagramPacket search = new DatagramPacket(new byte[2048], 2048);
				for (; ; ssdp.send(search)) {
					ssdp.receive(search);
					search.setData(("HTTP/1.1 200 OK\r\nST: ssdp:all\r\nUSN: uuid:tv-1\r\nLOCATION: http://127.0.0.1:"
							+ renderer.getAddress().getPort() + "/desc.xml\r\n\r\n").getBytes("UTF-8"));
				}
			} catch (IOException closed) {
			}
		});
		answering.setDaemon(true);
		answering.start();
		System.setProperty("upnp.ssdp.ports", ssdpPort + "," + ssdp.getLocalPort());
		try {
			File picture = picture("beach", "sea");
			FileLister lister = Robolectric.buildActivity(FileLister.class, new Intent(Intent.ACTION_VIEW,
					Uri.fromFile(picture.getParentFile())).setClass(app, FileLister.class)).setup().get();
			LegacyPageData<?> page = pageAt(lister, picture.getParent());
			((LegacyDataProviderBase) page.getCurrentProvider()).setChecked(0, true);
			page.onItemClick(R.id.toolbar_class_dlna_play);

			waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
			ListView devices = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			assertEquals(1, devices.getAdapter().getCount());
			assertEquals("Living room TV", devices.getAdapter().getItem(0).toString());
			shadowOf(devices).performItemClick(0);
			waitFor(() -> actions.size() == 2);
			String address = dlna_resource.getDlnaAddr(MediaServer.getAddress(), picture.getPath());
			assertTrue(actions.get(0), actions.get(0).startsWith("\"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\" ")
					&& actions.get(0).contains("<CurrentURI>" + address + "</CurrentURI>")
					&& actions.get(0).contains("&lt;dc:title&gt;sea&lt;/dc:title&gt;"));
			assertTrue(actions.get(1), actions.get(1).startsWith("\"urn:schemas-upnp-org:service:AVTransport:1#Play\" "));
		} finally {
			ssdp.close();
			renderer.stop(0);
		}
	}

	private static void reply(HttpExchange ex, String xml) throws IOException {
		byte[] body = xml.getBytes("UTF-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
