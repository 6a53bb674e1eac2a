package obbetra.filexpert.dataprovider.cloud;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.box.androidlib.activities.BoxAuthentication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.cloud.gdrive.GDriveAuthActivity;
import obbetra.filexpert.dataprovider.cloud.gdrive.GDriveUtil;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The lister's new-cloud-account page: picking a drive adds its account and starts that drive's own sign-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountPagesTest {

	// the picker's order: Dropbox, Google Drive, SugarSync, Box, SkyDrive, KDrive, VDisk, Ubuntu One
	private static final int GDRIVE = 1;
	private static final int BOX = 3;
	private static final int VDISK = 6;

	private FileLister pick(int drive) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
		FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
		waitFor(lister::isListerShown);
		((LegacyPageData<?>) lister.getCurrentPageData()).gotoDirGeneric(NetworkServerDataProvider.CLOUD_ACCOUNT_URL, 3);
		LegacyPageData<?> picker = pageAt(lister, NetworkServerDataProvider.CLOUD_ACCOUNT_URL);
		tap(picker, names(picker).get(drive));
		return lister;
	}

	/** VDisk: its account and password form opens. */
	@Test
	public void pickingVdiskOpensItsSignInForm() {
		pick(VDISK);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertNotNull(signIn.findViewById(R.id.loginAccount));
		assertNotNull(signIn.findViewById(R.id.loginPassword));
	}

	/** Box: the Box sign-in screen starts, its result due back to the lister. */
	@Test
	public void pickingBoxStartsItsSignInScreen() {
		FileLister lister = pick(BOX);
		ShadowActivity.IntentForResult started = shadowOf(lister).getNextStartedActivityForResult();
		assertEquals(BoxAuthentication.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(299, started.requestCode);
	}

	/**
	 * Google Drive: the sign-in page's code comes back to the lister, which opens the drive's page; the page
	 * trades the code for the account's tokens, stores them and lists the drive's root from the test server.
	 */
	@Test
	public void googleDriveSignInOpensTheDrivesRoot() throws IOException {
		HttpServer drive = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		answer(drive, "/token", "code=abc", "{\"access_token\":\"tok\",\"refresh_token\":\"ref\"}");
		answer(drive, "/drive/v2/about", "OAuth tok", "{\"kind\":\"drive#about\",\"name\":\"gina\",\"rootFolderId\":\"0\"}");
		answer(drive, "/drive/v2/files", "OAuth tok", "{\"kind\":\"drive#fileList\",\"items\":["
				+ "{\"kind\":\"drive#file\",\"id\":\"1\",\"title\":\"docs\",\"mimeType\":\"application/vnd.google-apps.folder\","
				+ "\"parents\":[{\"kind\":\"drive#parentReference\",\"id\":\"0\"}]},"
				+ "{\"kind\":\"drive#file\",\"id\":\"2\",\"title\":\"a.txt\",\"mimeType\":\"text/plain\",\"fileSize\":5,"
				+ "\"parents\":[{\"kind\":\"drive#parentReference\",\"id\":\"0\"}]}]}");
		drive.start();
		String base = "http://127.0.0.1:" + drive.getAddress().getPort();
		GDriveUtil.TokenURL = base + "/token";
		GDriveUtil.DRIVE_URI_V2 = base + "/drive/v2";
		try {
			FileLister lister = pick(GDRIVE);
			ShadowActivity.IntentForResult signIn = shadowOf(lister).getNextStartedActivityForResult();
			assertEquals(307, signIn.requestCode);
			GDriveAuthActivity auth = Robolectric.buildActivity(GDriveAuthActivity.class, signIn.intent).setup().get();
			// Robolectric's WebView titles a page with its address: the page the sign-in ends on, titled with the code
			WebView page = (WebView) auth.findViewById(R.id.show_webview);
			shadowOf(page).performSuccessfulPageLoadClientCallbacks();
			page.loadUrl("Success Code=abc");
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(lister).receiveResult(signIn.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());

			LegacyPageData<?> root = pageAt(lister, "root");
			waitFor(() -> names(root).size() == 2);
			assertEquals("[docs, a.txt]", names(root).toString());
			assertEquals("tok", FeApp.getSettings().getGDriveCredential(GDriveAuthActivity.serverUuid));
		} finally {
			drive.stop(0);
		}
	}

	/** Serves body at path to a request whose form or Authorization header holds key, else 401. */
	private static void answer(HttpServer server, String path, String key, String body) {
		server.createContext(path, exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean known = form.contains(key) || key.equals(exchange.getRequestHeaders().getFirst("Authorization"));
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(known ? 200 : 401, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}
}
