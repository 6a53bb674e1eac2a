package obbetra.filexpert.dataprovider.cloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.Utils.BoxConfig;
import com.dropbox.client2.DropboxAPI;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sybedor.openapi.ApiHandle;
import com.ubuntuone.api.files.U1FileAPI;
import com.valrono.VDiskHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Stream;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.cloud.boxnet.BoxnetDataProvider;
import obbetra.filexpert.dataprovider.cloud.dropbox.DropboxDataProvider;
import obbetra.filexpert.dataprovider.cloud.gdrive.GDriveUtil;
import obbetra.filexpert.dataprovider.cloud.kdrive.KDriveDataProvider;
import obbetra.filexpert.dataprovider.cloud.ubuntu.UbuntuDataProvider;
import obbetra.filexpert.dataprovider.cloud.vdisk.VdiskDataProvider;
import obbetra.filexpert.dataprovider.cloud.sugarsync.util.AccessToken;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.FileOperator;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tapLast;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lister's cloud page opens a stored drive account and lists the drive's files, served from a folder on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CloudDrivePagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private File root;
	private String base;

	@Before
	public void startServer() throws Exception {
		root = tmp.newFolder("drive");
		new File(root, "docs").mkdir();
		Files.write(new File(root, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private final ProxySelector proxies = ProxySelector.getDefault();

	@After
	public void stopServer() {
		ProxySelector.setDefault(proxies);
		server.stop(0);
	}

	/** The request's query and form parameters, its path and its authorization. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			params.put("Authorization", auth.substring(auth.indexOf(' ') + 1));
		}
		params.put(":path", exchange.getRequestURI().getPath());
		params.put(":method", exchange.getRequestMethod());
		params.put(":body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String form = exchange.getRequestURI().getRawQuery() + "&" + params.get(":body");
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private File file(String path) {
		return "0".equals(path) ? root : new File(root, path);
	}

	private JSONArray list(String path, Function<File, JSONObject> entry) {
		JSONArray files = new JSONArray();
		for (File f : file(path).listFiles()) {
			files.put(entry.apply(f));
		}
		return files;
	}

	private static JSONObject json(Object... pairs) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				o.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private static JSONObject entry(File f) {
		return json("name", f.getName(), "type", f.isDirectory() ? "folder" : "file", "size", f.length(), "mtime", f.lastModified() / 1000);
	}

	private static void send(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A JSON call: refused unless the request carries the token "tok". */
	private interface Answer {
		String answer(Map<String, String> params) throws Exception;
	}

	private void serve(String path, String tokenParam, Answer answer) {
		server.createContext(path, exchange -> {
			try {
				Map<String, String> params = params(exchange);
				String token = params.get(tokenParam); // plain, or inside an OAuth header
				if (token == null || !token.replaceAll(".*oauth_token=\"([^\"]*)\".*", "$1").equals("tok")) {
					send(exchange, 401, "{}");
				} else {
					send(exchange, 200, answer.answer(params));
				}
			} catch (Exception e) {
				send(exchange, 500, e.toString());
			}
			exchange.close();
		});
	}

	/** The account as the new-cloud-account page adds it. */
	static NetworkServerMgr.networkServer store(int name, String tag) {
		String drive = RuntimeEnvironment.getApplication().getString(name);
		return NetworkServerMgr.getInstance(RuntimeEnvironment.getApplication()).addCloudServer(drive, tag, "cloud_user", "123123", drive);
	}

	static FileLister openStoredAccount(int name) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);
		((LegacyPageData<?>) lister.getCurrentPageData()).gotoDirGeneric(NetworkServerDataProvider.CLOUD_URL, 3);
		LegacyPageData<?> accounts = pageAt(lister, NetworkServerDataProvider.CLOUD_URL);
		// the account just stored, below those the class's earlier tests stored
		tapLast(accounts, lister.getString(name));
		return lister;
	}

	/** A drive's page keeps the folders it listed for the whole process: each test's drive is a new one. */
	static void forgetListings(Class<?> page, String cache) throws ReflectiveOperationException {
		Field listed = page.getDeclaredField(cache);
		listed.setAccessible(true);
		listed.set(null, null);
	}

	/** The KDrive page of a stored token, listed. */
	private LegacyPageData<?> openKDrive() throws ReflectiveOperationException {
		LegacyPageData<?> drive = pageAt(openKDrive("tok"), "/");
		waitFor(() -> names(drive).size() == 2);
		return drive;
	}

	/** The lister opening the stored KDrive account of that token. */
	private FileLister openKDrive(String token) throws ReflectiveOperationException {
		forgetListings(KDriveDataProvider.class, "historyFiles");
		serve("/open/file", "oauth_token", p -> entry(file(p.get("file_id"))).toString());
		serve("/open/dir", "oauth_token", p -> json("files", list(p.get("file_id"), CloudDrivePagesTest::entry)).toString());
		serve("/open/user", "oauth_token", p -> "{\"user_name\":\"kim\"}");
		serve("/o/download", "oauth_token", p -> new String(Files.readAllBytes(file(p.get("file_id")).toPath()), StandardCharsets.UTF_8));
		serve("/o/upload", "oauth_token", p -> {
			File f = new File(file(p.get("parent_id")), p.get("name"));
			Files.write(f.toPath(), p.get(":body").getBytes(StandardCharsets.UTF_8));
			return entry(f).toString();
		});
		serve("/open/move", "oauth_token", p -> {
			File f = new File(file(p.get("parent_id")), p.get("name"));
			file(p.get("file_id")).renameTo(f);
			return entry(f).toString();
		});
		ApiHandle.API_URL = base + "open/";
		ApiHandle.TRANSFER_URL = base + "o/";
		NetworkServerMgr.networkServer account = store(R.string.kdrive, "kdrive");
		FeApp.getSettings().setKdriveAuth(account.uuid, token, "sec");
		return openStoredAccount(R.string.kdrive);
	}

	/** KDrive: a stored token's root lists the drive's folder. */
	@Test
	public void kdriveAccountListsTheDrivesFolder() throws Exception {
		assertEquals("[docs, a.txt]", names(openKDrive()).toString());
	}

	/** Copies a new local file up.txt ("sent") on its folder's page and pastes it on the drive page shown at drivePath. */
	static void pasteALocalFileInto(String drivePath) throws IOException {
		pasteALocalFileInto(drivePath, R.id.toolbar_file_copy);
	}

	/** pasteALocalFileInto with the toolbar's copy or cut (the toolbar button's id). */
	static void pasteALocalFileInto(String drivePath, int copyOrCut) throws IOException {
		File local = localFolder();
		Files.write(new File(local, "up.txt").toPath(), "sent".getBytes(StandardCharsets.UTF_8));
		FileLister lister = FileLister.getInstance();
		lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		LegacyPageData<?> page = pageAt(lister, local.getPath());
		waitFor(() -> names(page).size() == 1);
		((LegacyDataProviderBase) page.getCurrentProvider()).setChecked(0, true);
		page.onItemClick(copyOrCut);
		lister.onBackPressed();
		pageAt(lister, drivePath).onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
	}

	static File localFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File local = new File(Environment.getExternalStorageDirectory(), "local");
		local.mkdirs();
		return local;
	}

	/** A KDrive token the drive refuses lists nothing: the lister says the folder can't be opened. */
	@Test
	public void kdriveRefusedTokenIsReported() throws Exception {
		FileLister lister = openKDrive("old");
		String refused = lister.getString(R.string.no_folder_access_permission);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& refused.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/** KDrive download: a drive file copied on the page and pasted into a local folder arrives there with the drive's bytes. */
	@Test
	public void kdriveFileCopiedIntoALocalFolderIsDownloaded() throws Exception {
		File local = localFolder();
		LegacyPageData<?> drive = openKDrive();
		((LegacyDataProviderBase) drive.getCurrentProvider()).setChecked(1, true);
		drive.onItemClick(R.id.toolbar_file_copy);
		// the copy reloads the page; a folder is entered once that is done
		waitFor(() -> drive.getOutermost().findViewById(R.id.load_progress_linearlayout).getVisibility() != View.VISIBLE);
		FileLister lister = FileLister.getInstance();
		lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		waitFor(() -> local.getPath().equals(lister.getCurrentPath())); // an empty folder's page lists nothing
		lister.getCurrentPageData().onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals("hello", new String(Files.readAllBytes(new File(local, "a.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** KDrive upload: a local file copied and pasted into a drive folder's page is sent, and the server keeps its bytes. */
	@Test
	public void localFilePastedIntoAKDriveFolderIsUploaded() throws Exception {
		tap(openKDrive(), "docs");
		pageAt(FileLister.getInstance(), "/docs");
		pasteALocalFileInto("/docs");
		assertEquals("sent", new String(Files.readAllBytes(new File(root, "docs/up.txt").toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * KDrive delete: a drive file selected on the page and deleted after the confirmation is gone from the server; when
	 * the delete's worker first hands over to the UI thread, the rows shown are still those of the page's listing.
	 */
	@Test
	public void kdriveFileDeletedFromTheToolbarIsGone() throws Exception {
		LegacyPageData<?> drive = openKDrive();
		LegacyDataProviderBase kdrive = (LegacyDataProviderBase) drive.getCurrentProvider();
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch answer = new CountDownLatch(1);
		serve("/open/delete", "oauth_token", p -> {
			asked.countDown();
			return answer.await(10, TimeUnit.SECONDS) + "" + file(p.get("file_id")).delete();
		});
		kdrive.setChecked(1, true);
		drive.onItemClick(R.id.toolbar_file_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> asked.getCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		answer.countDown();
		for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		assertEquals(names(drive), kdrive.getContentsNames());
		waitFor(() -> names(drive).equals(Arrays.asList("docs")));
		assertEquals("[docs]", Arrays.toString(root.list()));
	}

	/** KDrive rename: the toolbar's rename dialog renames the drive file on the server. */
	@Test
	public void kdriveFileRenamedFromTheToolbarIsRenamed() throws Exception {
		LegacyPageData<?> drive = openKDrive();
		((LegacyDataProviderBase) drive.getCurrentProvider()).setChecked(1, true);
		drive.onItemClick(R.id.toolbar_file_rename);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_rename)).setText("b.txt");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> new File(root, "b.txt").exists());
		assertEquals("hello", new String(Files.readAllBytes(new File(root, "b.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** VDisk: a stored account signs in with its account and password and its root lists the drive's folder. */
	@Test
	public void vdiskAccountListsTheDrivesFolder() throws Exception {
		assertEquals("[docs, a.txt]", names(openVDisk()).toString());
	}

	/** VDisk download: a drive file copied on the page and pasted into a local folder is streamed from the drive. */
	@Test
	public void vdiskFileCopiedIntoALocalFolderIsDownloaded() throws Exception {
		File local = localFolder();
		serve("/file/download", "token", p -> new String(Files.readAllBytes(file(p.get("id")).toPath()), StandardCharsets.UTF_8));
		LegacyPageData<?> drive = openVDisk();
		((LegacyDataProviderBase) drive.getCurrentProvider()).setChecked(1, true);
		drive.onItemClick(R.id.toolbar_file_copy);
		waitFor(() -> drive.getOutermost().findViewById(R.id.load_progress_linearlayout).getVisibility() != View.VISIBLE);
		FileLister lister = FileLister.getInstance();
		lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		waitFor(() -> local.getPath().equals(lister.getCurrentPath()));
		lister.getCurrentPageData().onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals("hello", new String(Files.readAllBytes(new File(local, "a.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** VDisk upload: a local file pasted into the drive's root is posted to the upload address, and the server keeps its bytes. */
	@Test
	public void localFilePastedIntoVDiskIsUploaded() throws Exception {
		serve("/file/upload", "token", p -> {
			String body = p.get(":body");
			File f = new File(file(p.get("dir")), body.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"));
			Files.write(f.toPath(), body.substring(body.indexOf("\r\n\r\n") + 4, body.lastIndexOf("\r\n--")).getBytes(StandardCharsets.UTF_8));
			return "{}";
		});
		openVDisk();
		pasteALocalFileInto("/");
		assertEquals("sent", new String(Files.readAllBytes(new File(root, "up.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** The VDisk page of a stored account, signed in and listed. */
	private LegacyPageData<?> openVDisk() throws ReflectiveOperationException {
		forgetListings(VdiskDataProvider.class, "historyEntries");
		server.createContext("/auth/get_token", exchange -> {
			Map<String, String> p = params(exchange);
			send(exchange, 200, "vic".equals(p.get("account")) && "pw".equals(p.get("password")) ? "{\"token\":\"tok\"}" : "{}");
			exchange.close();
		});
		serve("/dir/list", "token", p -> json("files", list(p.get("path"),
				f -> json("name", f.getName(), "id", "/" + f.getName(), "length", f.length(), "dir", f.isDirectory()))).toString());
		VDiskHelper.API_URL = base;
		FeApp.getSettings().setVdiskInfo(store(R.string.vdisk, "vdisk").uuid, "vic", "pw", "local");

		LegacyPageData<?> drive = pageAt(openStoredAccount(R.string.vdisk), "/");
		waitFor(() -> names(drive).size() == 2);
		return drive;
	}

	private String id(Path f) {
		return f.equals(root.toPath()) ? "0" : "/" + root.toPath().relativize(f);
	}

	/** Google Drive's lister page: a stored credential's root lists the drive's folder through the page's own Drive calls. */
	@Test
	public void googleDriveAccountListsTheDrivesFolder() {
		assertEquals("[docs, a.txt]", names(openGoogleDrive()).toString());
	}

	/** The Google Drive page of a stored credential, its root listed; a file's data is at download/ and its path. */
	private LegacyPageData<?> openGoogleDrive() {
		serve("/drive/v2/about", "Authorization", p -> "{\"kind\":\"drive#about\",\"name\":\"gina\",\"rootFolderId\":\"0\"}");
		serve("/drive/v2/files", "Authorization", p -> {
			JSONArray items = new JSONArray();
			try (Stream<Path> all = Files.walk(root.toPath())) {
				for (Path f : (Iterable<Path>) all.skip(1)::iterator) {
					items.put(json("kind", "drive#file", "id", id(f), "title", f.getFileName().toString(),
							"mimeType", Files.isDirectory(f) ? "application/vnd.google-apps.folder" : "text/plain", "fileSize", Files.size(f),
							"downloadUrl", base + "download" + id(f),
							"parents", new JSONArray().put(json("kind", "drive#parentReference", "id", id(f.getParent())))));
				}
			}
			return json("kind", "drive#fileList", "items", items).toString();
		});
		GDriveUtil.DRIVE_URI_V2 = base + "drive/v2";
		FeApp.getSettings().setGdriveCredentials(store(R.string.gdrive, "gdrive").uuid, "tok", "ref");

		FileLister lister = openStoredAccount(R.string.gdrive);
		LegacyPageData<?> drive = pageAt(lister, "root");
		waitFor(() -> names(drive).size() == 2);
		return drive;
	}

	/** Google Drive download: a drive file whose data the server no longer has is not pasted with the server's error page as its bytes. */
	@Test
	public void googleDriveFileTheServerCannotSendIsNotPastedWithTheErrorPage() throws Exception {
		server.createContext("/download", exchange -> {
			send(exchange, 404, "Not Found");
			exchange.close();
		});
		File local = localFolder();
		LegacyPageData<?> drive = openGoogleDrive();
		((LegacyDataProviderBase) drive.getCurrentProvider()).setChecked(1, true);
		drive.onItemClick(R.id.toolbar_file_copy);
		waitFor(() -> drive.getOutermost().findViewById(R.id.load_progress_linearlayout).getVisibility() != View.VISIBLE);
		FileLister lister = FileLister.getInstance();
		lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		waitFor(() -> local.getPath().equals(lister.getCurrentPath()));
		lister.getCurrentPageData().onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
		File pasted = new File(local, "a.txt");
		assertTrue(!pasted.exists() || !"Not Found".equals(new String(Files.readAllBytes(pasted.toPath()), StandardCharsets.UTF_8)));
	}

	/** Google Drive upload: a local file pasted on the drive's page is sent as a multipart upload, and the drive keeps its bytes. */
	@Test
	public void localFilePastedIntoGoogleDriveIsUploaded() throws Exception {
		server.createContext("/upload/drive/v2/files", exchange -> {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			if (!"uploadType=multipart".equals(exchange.getRequestURI().getQuery())) { // the upload endpoint's required type
				send(exchange, 400, "{\"error\":\"uploadType\"}");
			} else {
				for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
					if (part.contains("filename=")) {
						Files.write(new File(root, "up.txt").toPath(), part.substring(part.indexOf("\r\n\r\n") + 4, part.length() - 2)
								.getBytes(StandardCharsets.ISO_8859_1));
					}
				}
				send(exchange, 200, json("kind", "drive#file", "id", "/up.txt", "title", "up.txt", "mimeType", "text/plain",
						"parents", new JSONArray().put(json("kind", "drive#parentReference", "id", "0"))).toString());
			}
			exchange.close();
		});
		GDriveUtil.DRIVE_URI_UPLOAD_V2 = base + "upload/drive/v2";
		openGoogleDrive();
		pasteALocalFileInto("root");
		assertEquals("sent", new String(Files.readAllBytes(new File(root, "up.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** Ubuntu One: a stored token's root lists the drive's volumes (its folders) and a volume lists its files. */
	@Test
	public void ubuntuOneAccountListsTheDrivesVolumes() throws Exception {
		assertEquals("[b.txt]", names(openUbuntuOneVolume()).toString());
	}

	/** Ubuntu One download: a volume's file copied on the page and pasted into a local folder is fetched by the page's own copy. */
	@Test
	public void ubuntuOneFileCopiedIntoALocalFolderIsDownloaded() throws Exception {
		File local = localFolder();
		LegacyPageData<?> docs = openUbuntuOneVolume();
		((LegacyDataProviderBase) docs.getCurrentProvider()).setChecked(0, true);
		docs.onItemClick(R.id.toolbar_file_copy);
		waitFor(() -> docs.getOutermost().findViewById(R.id.load_progress_linearlayout).getVisibility() != View.VISIBLE);
		FileLister lister = FileLister.getInstance();
		lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		waitFor(() -> local.getPath().equals(lister.getCurrentPath()));
		lister.getCurrentPageData().onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals("bye", new String(Files.readAllBytes(new File(local, "b.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** Ubuntu One upload: a local file pasted into a volume's page is put by the page's own copy, and the server keeps its bytes. */
	@Test
	public void localFilePastedIntoAnUbuntuOneVolumeIsUploaded() throws Exception {
		openUbuntuOneVolume();
		pasteALocalFileInto("/~/docs");
		assertEquals("sent", new String(Files.readAllBytes(new File(root, "docs/up.txt").toPath()), StandardCharsets.UTF_8));
	}

	/** Ubuntu One upload the server refuses: a local file cut and pasted into a volume's page stays in its folder. */
	@Test
	public void localFileCutIntoAnUbuntuOneVolumeStaysWhenTheUploadFails() throws Exception {
		openUbuntuOneVolume();
		server.removeContext("/content/~/");
		serve("/content/~/", "Authorization", p -> {
			throw new IOException("refused");
		});
		pasteALocalFileInto("/~/docs", R.id.toolbar_file_cut);
		assertTrue(new File(localFolder(), "up.txt").exists());
	}

	/** The Ubuntu One page of a stored token: its root lists the volume docs, which is opened and listed. */
	private LegacyPageData<?> openUbuntuOneVolume() throws Exception {
		forgetListings(UbuntuDataProvider.class, "historyFiles");
		serve("/content/~/", "Authorization", p -> {
			File f = file(p.get(":path").substring("/content/~/".length()));
			if ("PUT".equals(p.get(":method"))) {
				Files.write(f.toPath(), p.get(":body").getBytes(StandardCharsets.UTF_8));
				return json("kind", "file", "path", p.get(":path").substring(8), "size", f.length()).toString();
			}
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		});
		U1FileAPI.CONTENT_URL = base + "content";
		Files.write(new File(root, "docs/b.txt").toPath(), "bye".getBytes(StandardCharsets.UTF_8));
		serve("/volumes", "Authorization", p -> {
			JSONArray volumes = new JSONArray();
			for (File f : root.listFiles(File::isDirectory)) {
				volumes.put(json("path", "~/" + f.getName(), "node_path", "/~/" + f.getName()));
			}
			return json("volumes", volumes).toString();
		});
		serve("/~/", "Authorization", p -> json("children", list(p.get(":path").substring(2), f -> {
			String path = "/~/" + root.toPath().relativize(f.toPath());
			return json("kind", f.isDirectory() ? "directory" : "file", "path", path, "resource_path", path, "size", f.length());
		})).toString());
		U1FileAPI.API_URL = base.substring(0, base.length() - 1);
		FeApp.getSettings().setUbuntuRefToken(store(R.string.ubuntu_c_box, "ubuntu_c_box").uuid,
				"{\"name\":\"u\",\"token\":\"tok\",\"token_secret\":\"ts\",\"consumer_key\":\"ck\",\"consumer_secret\":\"cs\"}");

		FileLister lister = openStoredAccount(R.string.ubuntu_c_box);
		LegacyPageData<?> volumes = pageAt(lister, "/");
		waitFor(() -> names(volumes).size() == 1);
		assertEquals("[docs]", names(volumes).toString());
		tap(volumes, "docs");
		LegacyPageData<?> docs = pageAt(lister, "/~/docs");
		waitFor(() -> names(docs).size() == 1);
		return docs;
	}

	/** SugarSync's lister page: a stored refresh token gets an access token, and the root lists the user's folders. */
	@Test
	public void sugarSyncAccountListsTheUsersFolders() {
		server.createContext("/authorization", exchange -> {
			boolean known = params(exchange).get(":body").contains("<refreshToken>ref</refreshToken>");
			exchange.getResponseHeaders().add("Location", "tok");
			send(exchange, known ? 201 : 401, "<authorization><user>" + base + "user</user></authorization>");
			exchange.close();
		});
		serve("/user", "Authorization", p -> {
			StringBuilder xml = new StringBuilder("<user><username>sam</username>");
			for (File f : root.listFiles(File::isDirectory)) {
				String name = f.getName();
				xml.append("<" + name + ">" + base.replace("http:", "https:") + "folder/:sc:" + name + "</" + name + ">");
			}
			return xml.append("</user>").toString();
		});
		AccessToken.AUTH_ACCESS_TOKEN_API_URL = base + "authorization";
		FeApp.getSettings().setSugarSyncRefToken(store(R.string.sugarsync, "sugarsync").uuid, "ref");

		LegacyPageData<?> drive = pageAt(openStoredAccount(R.string.sugarsync), "/");
		waitFor(() -> names(drive).size() == 1);
		assertEquals("[docs]", names(drive).toString());
	}

	/** Box's lister page: a stored token's root lists the drive's folder through the SDK's account tree. */
	@Test
	public void boxAccountListsTheDrivesFolder() throws Exception {
		assertEquals("[docs, a.txt]", names(openBox()).toString());
	}

	/**
	 * Box transfers and rename: a drive file pasted into a local folder is fetched from the download address, a local
	 * file pasted into the drive's root (path "/") is posted to the upload address, and the toolbar's rename renames the
	 * drive file.
	 */
	@Test
	public void boxFilesAreDownloadedUploadedAndRenamed() throws Exception {
		File local = localFolder();
		Files.write(new File(local, "up.txt").toPath(), "sent".getBytes(StandardCharsets.UTF_8));
		LegacyPageData<?> drive = openBox();
		((LegacyDataProviderBase) drive.getCurrentProvider()).setChecked(1, true);
		drive.onItemClick(R.id.toolbar_file_copy);
		waitFor(() -> drive.getOutermost().findViewById(R.id.load_progress_linearlayout).getVisibility() != View.VISIBLE);
		FileLister lister = FileLister.getInstance();
		lister.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		LegacyPageData<?> page = pageAt(lister, local.getPath());
		waitFor(() -> names(page).size() == 1);
		page.onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals("hello", new String(Files.readAllBytes(new File(local, "a.txt").toPath()), StandardCharsets.UTF_8));

		waitFor(() -> names(page).size() == 2);
		((LegacyDataProviderBase) page.getCurrentProvider()).setChecked(names(page).indexOf("up.txt"), true);
		page.onItemClick(R.id.toolbar_file_copy);
		lister.onBackPressed();
		pageAt(lister, "/").onItemClick(R.id.toolbar_paste_paste);
		waitFor(FileOperator::isClipBoardEmpty);
		assertEquals("sent", new String(Files.readAllBytes(new File(root, "up.txt").toPath()), StandardCharsets.UTF_8));

		waitFor(() -> names(drive).size() == 3);
		((LegacyDataProviderBase) drive.getCurrentProvider()).setChecked(names(drive).indexOf("a.txt"), true);
		drive.onItemClick(R.id.toolbar_file_rename);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_rename)).setText("b.txt");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> new File(root, "b.txt").exists());
	}

	/** Box delete: a folder deleted from the toolbar is gone from the drive and from the page's listing. */
	@Test
	public void boxFolderDeletedFromTheToolbarLeavesTheListing() throws Exception {
		LegacyPageData<?> drive = openBox();
		((LegacyDataProviderBase) drive.getCurrentProvider()).setChecked(names(drive).indexOf("docs"), true);
		drive.onItemClick(R.id.toolbar_file_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !new File(root, "docs").exists());
		waitFor(() -> names(drive).equals(Arrays.asList("a.txt")));
	}

	private List<File> ids;

	/** The Box page of a stored token, listed: the server numbers each file and folder it lists (the root is 0). */
	private LegacyPageData<?> openBox() throws ReflectiveOperationException {
		forgetListings(BoxnetDataProvider.class, "historyBoxFolder");
		ids = new CopyOnWriteArrayList<>(Arrays.asList(root)); // the server numbers them on its own thread
		Function<String, File> byId = id -> ids.get(Integer.parseInt(id));
		serve("/box", "auth_token", p -> {
			File f = byId.apply(p.getOrDefault("folder_id", p.get("target_id")));
			if ("rename".equals(p.get("action"))) {
				return "" + f.renameTo(new File(f.getParentFile(), p.get("new_name")));
			}
			if ("delete".equals(p.get("action"))) {
				return "" + f.delete();
			}
			JSONArray folders = new JSONArray();
			JSONArray files = new JSONArray();
			for (File child : f.listFiles()) {
				if (!ids.contains(child)) {
					ids.add(child);
				}
				(child.isDirectory() ? folders : files).put(json("id", ids.indexOf(child), "name", child.getName(), "size", child.length()));
			}
			return json("folder", json("id", ids.indexOf(f), "name", f.getName(), "folders", folders, "files", files)).toString();
		});
		// download/<token>/<id>; upload/upload/<token>/<folder id>?file_name=<name>, the file as a multipart part
		server.createContext("/transfer/", exchange -> {
			String[] path = exchange.getRequestURI().getPath().split("/");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (!"tok".equals(path[path.length - 2])) {
				send(exchange, 401, "");
			} else if ("download".equals(path[2])) {
				send(exchange, 200, new String(Files.readAllBytes(byId.apply(path[4]).toPath()), StandardCharsets.UTF_8));
			} else {
				File f = new File(byId.apply(path[5]), exchange.getRequestURI().getQuery().substring("file_name=".length()));
				Files.write(f.toPath(), body.substring(body.indexOf("\r\n\r\n") + 4, body.lastIndexOf("\r\n--")).getBytes(StandardCharsets.UTF_8));
				send(exchange, 200, "");
			}
			exchange.close();
		});
		BoxSynchronous.API_URL = base + "box";
		// the page builds these addresses with Uri.Builder.authority, which encodes a port's colon: a name without a port
		// stands for the server, and the JVM's proxy selector sends its requests there
		BoxConfig.DOWNLOAD_URL = "http://box.test/transfer/download";
		BoxConfig.UPLOAD_URL = "http://box.test/transfer/upload";
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return "box.test".equals(uri.getHost()) ? Arrays.asList(new Proxy(Proxy.Type.HTTP, server.getAddress()))
						: proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		FeApp.getSettings().setAuthToken(RuntimeEnvironment.getApplication().getString(R.string.boxnet)
				+ store(R.string.boxnet, "boxnet").uuid, "tok");

		LegacyPageData<?> drive = pageAt(openStoredAccount(R.string.boxnet), "/");
		waitFor(() -> names(drive).size() == 2);
		return drive;
	}

	/** Dropbox's lister page: a stored token pair's root lists the drive's folder through the SDK's metadata call. */
	@Test
	public void dropboxAccountListsTheDrivesFolder() throws Exception {
		assertEquals("[docs, a.txt]", names(openDropbox()).toString());
	}

	/** Dropbox new folder: the options menu's "new", its folder entry and a name make the folder on the drive. */
	@Test
	public void dropboxFolderMadeFromTheNewMenuIsOnTheDrive() throws Exception {
		serve("/1/fileops/create_folder", "Authorization", p -> {
			file(p.get("path")).mkdir();
			return json("path", p.get("path"), "is_dir", true).toString();
		});
		openDropbox();
		FileLister lister = FileLister.getInstance();
		lister.onOptionsItemSelected(new RoboMenuItem(R.id.SYS_CREATE));
		shadowOf(listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.new_dir_et)).setText("music");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> new File(root, "music").isDirectory());
	}

	private static ListView listIn(View view) {
		for (int i = 0; !(view instanceof ListView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = listIn(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return view instanceof ListView ? (ListView) view : null;
	}

	/** The Dropbox page of a stored token pair, listed. */
	private LegacyPageData<?> openDropbox() throws ReflectiveOperationException {
		forgetListings(DropboxDataProvider.class, "historyEntries");
		SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		serve("/1/metadata/dropbox", "Authorization", p -> json("path", "/", "is_dir", true, "contents",
				list(p.get(":path").substring("/1/metadata/dropbox".length()), f -> json("path", "/" + f.getName(),
						"is_dir", f.isDirectory(), "bytes", f.length(), "modified", date.format(new Date(f.lastModified()))))).toString());
		DropboxAPI.API_URL = base + "1";
		FeApp.getSettings().setAuthToken(RuntimeEnvironment.getApplication().getString(R.string.dropbox)
				+ store(R.string.dropbox, "dropbox").uuid, "tok sec");

		LegacyPageData<?> drive = pageAt(openStoredAccount(R.string.dropbox), "/");
		waitFor(() -> names(drive).size() == 2);
		return drive;
	}
}
