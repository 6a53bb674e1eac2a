package obbetra.filexpert.dataprovider.offline;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cloudvendor.accounts.AccountServer;
import com.sun.net.httpserver.HttpServer;
import com.valvolio.downloader.DownloaderActivity;
import com.valvolio.downloader.DownloaderService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.GCloud.GCloudDataProvider;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.dialog.FileDialog;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.NetworkUtil;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OfflineDataProviderTest {

	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/**
	 * Offline download: links saved to the cloud from the link's screen are fetched by the server,
	 * the cloud page's offline list (mode 86) lists them, and its toolbar's restore downloads two at once into the
	 * folder picked; its toolbar's delete removes them from the page and from the server.
	 */
	@Test
	public void savedLinksAreListedRestoredTogetherAndDeleted() throws Exception {
		final byte[] body = "fetched for me".getBytes("UTF-8");
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		web.start();
		AccountServer server = new AccountServer();
		Application app = RuntimeEnvironment.getApplication();
		// signed in (the sign-in page is not rebuilt: the token the server gives is stored as it would)
		JSONObject signUp = NetworkUtil.postJsonThenGetResultJson(server.getUrl() + "/login", null, new JSONObject()
				.put("Account", "ann@example.com").put("Password", "secret1").put("Type", "NewUser"), false);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AccountServerBase", server.getUrl())
				.putString("FeToken", signUp.getString("Token")).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ServiceController<DownloaderService> service = null;
		try {
			// a VIEW of each link: "save to my cloud"
			for (String name : new String[] { "clip.txt", "note.txt" }) {
				Robolectric.buildActivity(DownloaderActivity.class, new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://127.0.0.1:" + web.getAddress().getPort() + "/" + name))
						.setClass(app, DownloaderActivity.class)).setup();
				shadowOf(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(0);
				waitFor(() -> server.getFileNames("ann@example.com", "download").contains(name));
			}

			// the launcher's class page: the cloud entry, then its offline downloads row
			FileLister lister = Robolectric.buildActivity(FileLister.class, new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FileLister.class)).setup().get();
			waitFor(lister::isListerShown);
			LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyDocsURL);
			tap(page, lister.getString(R.string.GCloud));
			waitFor(() -> page.getCurrentProvider() instanceof GCloudDataProvider && page.mFileAdapter.getCountTrue() == 8);
			tap(page, lister.getString(R.string.my_gcloud_file));
			waitFor(() -> page.getCurrentProvider() instanceof OfflineDataProvider && names(page).size() == 2);

			// both rows restored at once: the second request waits for the service the first one starts
			((OfflineDataProvider) page.getCurrentProvider()).setChecked(0, true);
			((OfflineDataProvider) page.getCurrentProvider()).setChecked(1, true);
			page.onItemClick(R.id.toolbar_offline_restore);
			// the folder picker opens at the storage; OK picks it
			Intent picker = shadowOf(lister).getNextStartedActivity();
			assertEquals(FileDialog.class.getName(), picker.getComponent().getClassName());
			Robolectric.buildActivity(FileDialog.class, picker).setup();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();

			service = Robolectric.buildService(DownloaderService.class, shadowOf(app).getNextStartedService())
					.create().startCommand(0, 1);
			service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
			waitFor(() -> DownloaderService.getFinishedMap().size() == 2);
			for (String name : new String[] { "clip.txt", "note.txt" }) {
				assertArrayEquals(body, Files.readAllBytes(new File(AppUtils.getPrimaryStoragePath(), name).toPath()));
			}

			waitFor(() -> names(page).size() == 2);
			((OfflineDataProvider) page.getCurrentProvider()).setChecked(0, true);
			((OfflineDataProvider) page.getCurrentProvider()).setChecked(1, true);
			page.onItemClick(R.id.toolbar_offline_delete);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> server.getFileNames("ann@example.com", "download").isEmpty() && names(page).isEmpty());
		} finally {
			if (service != null) {
				service.destroy();
			}
			server.stop();
			web.stop(0);
		}
	}
}
