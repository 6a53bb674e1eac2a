package obbetra.filexpert.socialshare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.app.AppDataProvider;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpertcore.settings.SettingsStore;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.tap;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SocialShareUtilTest {

	/**
	 * Share to a social network: the apps page's share of an app to Facebook, with a signed-in
	 * token, posts the edited comment with the app's link to the network's feed (a local server).
	 */
	@Test
	public void appSharedToFacebookPostsCommentWithLink() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.notes";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.sourceDir = RuntimeEnvironment.getApplication().getPackageResourcePath();
		pi.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);

		final AtomicReference<String> posted = new AtomicReference<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/me/feed", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			}
			byte[] answer = "{\"id\":\"1_2\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
			posted.set(URLDecoder.decode(body.toString("UTF-8"), "UTF-8"));
		});
		server.start();
		try {
			SettingsStore.getInstance(RuntimeEnvironment.getApplication())
					.putString("facebookGraphUrl", "http://127.0.0.1:" + server.getAddress().getPort());
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), FileLister.class);
			FileLister lister = Robolectric.buildActivity(FileLister.class, launcher).setup().get();
			waitFor(lister::isListerShown);
			// the token the Facebook sign-in stores
			FeApp.getSettings().setAuthToken("Facebook", "tok");
			final LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyDocsURL);
			tap(page, lister.getString(R.string.application));
			waitFor(() -> page.getCurrentProvider() instanceof AppDataProvider
					&& page.getCurrentProvider().getContentsNames().contains("Notes"));
			AppDataProvider apps = (AppDataProvider) page.getCurrentProvider();
			apps.setChecked(apps.getContentsNames().indexOf("Notes"), true);
			apps.onItemClick(R.id.toolbar_app_share);

			AlertDialog networks = ShadowAlertDialog.getLatestAlertDialog();
			int facebook = 0;
			while (SocialShareConstant.IDS[facebook] != SocialShareConstant.FACEBOOK) facebook++;
			itemList(networks.getWindow().getDecorView()).performItemClick(null, facebook, facebook);
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != networks);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> posted.get() != null);
			assertTrue(posted.get(), posted.get().contains("access_token=tok"));
			assertTrue(posted.get(), posted.get().contains("#Notes#"));
			assertTrue(posted.get(), posted.get().contains("details?id=com.example.notes"));
		} finally {
			server.stop(0);
		}
	}

	private static ListView itemList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = itemList(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
