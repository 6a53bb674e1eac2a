package obbetra.filexpert.dataprovider.cloud;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.cloud.sugarsync.SugarSyncDataProvider;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.AccessToken;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FileOperator;

import static obbetra.filexpert.dataprovider.cloud.CloudDrivePagesTest.forgetListings;
import static obbetra.filexpert.dataprovider.cloud.CloudDrivePagesTest.localFolder;
import static obbetra.filexpert.dataprovider.cloud.CloudDrivePagesTest.openStoredAccount;
import static obbetra.filexpert.dataprovider.cloud.CloudDrivePagesTest.store;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SugarSync's lister page (mode 26) against a SugarSync server on 127.0.0.1 that speaks https (the page takes only
 * https addresses as folders), keeps its files in a folder and answers in SugarSync's XML.
 */
@RunWith(RobolectricTestRunner.class)
public class SugarSyncPagesTest {

	private static final char[] PASSWORD = "secret".toCharArray();

	/** A key store with a certificate for 127.0.0.1, made by the JDK's keytool; the JVM's default trust store. */
	private static File keyStore;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpsServer server;
	public File root;
	private File trash;
	public String base;
	/** Whether folder listings come indented, with line breaks and spaces between their elements. */
	private boolean indented;

	@Before
	public void startServer() throws Exception {
		if (keyStore == null) { // each test class runs in a JVM of its own
			keyStore = new File(Files.createTempDirectory("tls").toFile(), "tls.p12");
			keyStore.deleteOnExit();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
					"-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
					"-storepass", "secret", "-keypass", "secret").inheritIO().start();
			assertEquals(0, keytool.waitFor());
			System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "secret");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), null, null);

		root = tmp.newFolder("drive");
		trash = tmp.newFolder("trash");
		new File(root, "docs").mkdir();
		Files.write(new File(root, "docs/b.txt").toPath(), "bye".getBytes(StandardCharsets.UTF_8));
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			try {
				answer(exchange);
			} catch (Exception e) {
				send(exchange, 400, e.toString());
			}
			exchange.close();
		});
		server.start();
		base = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
		AccessToken.AUTH_ACCESS_TOKEN_API_URL = base + "authorization";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		send(exchange, code, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A file's address: its path below the drive, as one path segment ("trash" is the deleted-files folder). */
	private String ref(File f) throws IOException {
		String path = f.equals(trash) ? "trash" : URLEncoder.encode(root.toPath().relativize(f.toPath()).toString(), "UTF-8");
		return base + (f.isDirectory() ? "folder" : "file") + "/:sc:" + path;
	}

	/** Whether the server drops a copy request (SugarSync's fileCopy). */
	private volatile boolean failCopies;

	private static final Pattern ADDRESS = Pattern.compile("/(folder|file)/:sc:([^/]*)(/contents|/data)?");

	/** SugarSync's calls: authorization, the user record, a folder's contents, file data, and the XML edits. */
	private void answer(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getRawPath();
		String method = exchange.getRequestMethod();
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.equals("/authorization")) {
			boolean known = new String(body, StandardCharsets.UTF_8).contains("<refreshToken>ref</refreshToken>");
			exchange.getResponseHeaders().add("Location", "tok");
			send(exchange, known ? 201 : 401, "<authorization><user>" + base + "user</user></authorization>");
			return;
		}
		if (!"tok".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			send(exchange, 401, "");
			return;
		}
		if (path.startsWith("/user")) { // the user address of the MainActivity screens' client is padded to SugarSync's length
			StringBuilder xml = new StringBuilder("<user><username>sam</username><deleted>" + ref(trash) + "</deleted>");
			for (File f : root.listFiles(File::isDirectory)) {
				xml.append("<" + f.getName() + ">" + ref(f) + "</" + f.getName() + ">");
			}
			send(exchange, 200, xml.append("</user>").toString());
			return;
		}
		Matcher address = ADDRESS.matcher(path);
		address.matches();
		String at = URLDecoder.decode(address.group(2), "UTF-8");
		File f = "trash".equals(at) ? trash : new File(root, at);
		if ("/contents".equals(address.group(3))) {
			StringBuilder xml = new StringBuilder("<collectionContents>");
			for (File child : f.listFiles()) {
				String name = "<displayName>" + child.getName() + "</displayName><ref>" + ref(child) + "</ref>";
				xml.append(child.isDirectory() ? "<collection type=\"folder\">" + name + "<contents>" + ref(child) + "/contents</contents></collection>"
						: "<file>" + name + "<size>" + child.length() + "</size><lastModified>2024-01-02T03:04:05.000-08:00</lastModified><fileData>" + ref(child) + "/data</fileData></file>");
			}
			String listing = xml.append("</collectionContents>").toString();
			send(exchange, 200, indented ? listing.replace("><", ">\n  <") : listing);
		} else if ("/data".equals(address.group(3))) {
			if ("PUT".equals(method)) {
				Files.write(f.toPath(), body);
				send(exchange, 204, "");
			} else {
				send(exchange, 200, Files.readAllBytes(f.toPath()));
			}
		} else if ("DELETE".equals(method)) {
			send(exchange, f.delete() ? 204 : 404, "");
		} else {
			// the request's XML: a new folder or file in a folder (POST), a new name or parent (PUT)
			Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			String name = request.getElementsByTagName("displayName").getLength() > 0
					? request.getElementsByTagName("displayName").item(0).getTextContent() : null;
			if ("fileCopy".equals(request.getTagName()) && failCopies) {
				exchange.close(); // the copy request ends without an answer
			} else if ("POST".equals(method)) {
				File child = new File(f, name);
				boolean made = "folder".equals(request.getTagName()) ? child.mkdir() : child.createNewFile();
				exchange.getResponseHeaders().add("Location", ref(child));
				send(exchange, made ? 201 : 400, "");
			} else if (name != null) {
				send(exchange, f.renameTo(new File(f.getParentFile(), name)) ? 200 : 400, "");
			} else {
				String parent = request.getElementsByTagName("parent").item(0).getTextContent();
				send(exchange, parent.equals(ref(trash)) && f.renameTo(new File(trash, f.getName())) ? 200 : 400, "");
			}
		}
	}

	/** The page of the stored SugarSync account: its root lists the user's folders, and docs is opened and listed. */
	private LegacyPageData<?> openDocs() throws Exception {
		forgetListings(SugarSyncDataProvider.class, "historyFiles");
		FeApp.getSettings().setSugarSyncRefToken(store(R.string.sugarsync, "sugarsync").uuid, "ref");
		FileLister lister = openStoredAccount(R.string.sugarsync);
		LegacyPageData<?> drive = pageAt(lister, "/");
		waitFor(() -> names(drive).contains("docs"));
		tap(drive, "docs");
		LegacyPageData<?> docs = pageAt(lister, ref(new File(root, "docs")) + "/contents");
		waitFor(() -> names(docs).size() == 1);
		return docs;
	}

	/**
	 * SugarSync transfers: a file of a folder below the root copied on the page and pasted into a local folder
	 * arrives with the server's bytes; a local file pasted into that folder is created there and its data put.
	 */
	@Test
	public void sugarSyncFilesAreDownloadedAndUploaded() throws Exception {
		File local = localFolder();
		Files.write(new File(local, "up.txt").toPath(), "sent".getBytes(StandardCharsets.UTF_8));
		LegacyPageData<?> docs = openDocs();
		assertEquals("[b.txt]", names(docs).toString());
		((LegacyDataProviderBase) docs.getCurrentProvider()).setChecked(0, true);
		docs.onItemClick(R.id.toolbar_file_copy);
		waitFor(() -> docs.getOutermost().findViewById(R.id.load_progress_linearlayout).getVisibility() != View.VISIBLE);
		FileLister lister = FileLister.getInstance();
		lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		LegacyPageData<?> page = pageAt(lister, local.getPath());
		waitFor(() -> names(page).size() == 1);
		page.onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals("bye", new String(Files.readAllBytes(new File(local, "b.txt").toPath()), StandardCharsets.UTF_8));

		waitFor(() -> names(page).size() == 2);
		((LegacyDataProviderBase) page.getCurrentProvider()).setChecked(names(page).indexOf("up.txt"), true);
		page.onItemClick(R.id.toolbar_file_copy);
		lister.onBackPressed();
		pageAt(lister, ref(new File(root, "docs")) + "/contents").onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals("sent", new String(Files.readAllBytes(new File(root, "docs/up.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** SugarSync cut: when the server's copy of a file into another folder fails, the file is not lost. */
	@Test
	public void sugarSyncFileCutIsKeptWhenTheServerCopyFails() throws Exception {
		new File(root, "music").mkdir();
		failCopies = true;
		LegacyPageData<?> docs = openDocs();
		((LegacyDataProviderBase) docs.getCurrentProvider()).setChecked(0, true);
		docs.onItemClick(R.id.toolbar_file_cut);
		FileLister lister = FileLister.getInstance();
		lister.onBackPressed();
		LegacyPageData<?> drive = pageAt(lister, "/");
		waitFor(() -> names(drive).contains("music"));
		tap(drive, "music");
		pageAt(lister, ref(new File(root, "music")) + "/contents").onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
		File kept = new File(root, "docs/b.txt").exists() ? new File(root, "docs/b.txt") : new File(root, "music/b.txt");
		assertTrue(kept.exists());
		assertEquals("bye", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
	}

	/** A folder listing the server sends indented lists the folder's file under its name. */
	@Test
	public void sugarSyncIndentedListingIsRead() throws Exception {
		indented = true;
		assertEquals("[b.txt]", names(openDocs()).toString());
	}

	/** SugarSync rename and delete: the toolbar's rename renames the file on the server, its delete moves it to the trash. */
	@Test
	public void sugarSyncFileRenamedAndDeletedFromTheToolbar() throws Exception {
		LegacyPageData<?> docs = openDocs();
		((LegacyDataProviderBase) docs.getCurrentProvider()).setChecked(0, true);
		docs.onItemClick(R.id.toolbar_file_rename);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_rename)).setText("c.txt");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> new File(root, "docs/c.txt").exists());
		waitFor(() -> names(docs).equals(Arrays.asList("c.txt")));

		((LegacyDataProviderBase) docs.getCurrentProvider()).setChecked(0, true);
		docs.onItemClick(R.id.toolbar_file_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> new File(trash, "c.txt").exists());
		assertEquals("[]", Arrays.toString(new File(root, "docs").list()));
	}
}
