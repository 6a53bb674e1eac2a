package obbetra.filexpert.dataprovider.GCloud;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.cloudvendor.accounts.AccountServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.GCloud.type.TypeDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.names;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.pageAt;
import static obbetra.filexpert.dataprovider.local.LocalFilePagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class page's cloud entry, signed out: the sign-in it opens returns to the lister, which opens the cloud page. */
@RunWith(RobolectricTestRunner.class)
public class GCloudSignInTest {

	/** Signed in on the sign-in screen, the lister is back on the cloud page, which lists the account's categories. */
	@Test
	public void signInFromTheCloudEntryReturnsToTheCloudPage() throws Exception {
		AccountServer server = new AccountServer();
		try {
			NetworkUtil.postJsonThenGetResultJson(server.getUrl() + "/login", null, new JSONObject()
					.put("Account", "ann").put("Password", "secret1").put("Type", "NewUser"), false);
			Application app = RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AccountServerBase", server.getUrl()).commit();
			FileLister lister = Robolectric.buildActivity(FileLister.class, new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FileLister.class)).setup().get();
			waitFor(lister::isListerShown);
			LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyDocsURL);
			tap(page.getContentsListView(), lister.getString(R.string.GCloud));

			ShadowActivity.IntentForResult signIn = shadowOf(lister).getNextStartedActivityForResult();
			assertEquals(321, signIn.requestCode);
			FeLoginActiviy login = Robolectric.buildActivity(FeLoginActiviy.class, signIn.intent).setup().get();
			((EditText) login.findViewById(R.id.edt_name)).setText("ann");
			((EditText) login.findViewById(R.id.edt_psd)).setText("secret1");
			login.findViewById(R.id.btn_login).performClick();
			waitFor(login::isFinishing);
			shadowOf(lister).receiveResult(signIn.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

			waitFor(() -> page.getCurrentProvider() instanceof GCloudDataProvider && page.mFileAdapter.getCountTrue() == 8);
			assertTrue(FeLoginProcess.isUserSignIn(lister));
		} finally {
			server.stop();
		}
	}

	/** Signed in, the zip category opened, left with back and opened again lists its backup again (from the cache). */
	@Test(timeout = 120000)
	public void zipCategoryOpenedTwiceListsItsBackupBothTimes() throws Exception {
		AccountServer server = new AccountServer();
		try {
			String token = NetworkUtil.postJsonThenGetResultJson(server.getUrl() + "/login", null, new JSONObject()
					.put("Account", "ann").put("Password", "secret1").put("Type", "NewUser"), false).getString("Token");
			// a.zip backed up to ann's cloud: created, its bytes put, completed
			JSONObject zip = NetworkUtil.postJsonThenGetResultJson(server.getUrl() + "/zip/create", null,
					new JSONObject().put("Token", token).put("Name", "a.zip").put("Size", 5), false);
			HttpURLConnection put = (HttpURLConnection) new URL(zip.getString("UploadUrl")).openConnection();
			put.setRequestMethod("PUT");
			put.setRequestProperty("Token", token);
			put.setDoOutput(true);
			put.getOutputStream().write("alpha".getBytes("UTF-8"));
			assertEquals(200, put.getResponseCode());
			NetworkUtil.postJsonThenGetResultJson(server.getUrl() + "/zip/update", null,
					new JSONObject().put("Token", token).put("Id", zip.getString("Id")), false);
			Application app = RuntimeEnvironment.getApplication();
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AccountServerBase", server.getUrl())
					.putString("FeToken", token).commit();
			// the address setting is read once a process; the test before may have read its own
			ServerAddress.setServerBase(server.getUrl());
			FileLister lister = Robolectric.buildActivity(FileLister.class, new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, FileLister.class)).setup().get();
			waitFor(lister::isListerShown);
			LegacyPageData<?> page = pageAt(lister, ClassDataProvider.MyDocsURL);
			tap(page.getContentsListView(), lister.getString(R.string.GCloud));
			for (int visit = 0; visit < 2; visit++) {
				waitFor(() -> page.getCurrentProvider() instanceof GCloudDataProvider && page.mFileAdapter.getCountTrue() == 8);
				tap(page.getContentsListView(), lister.getString(R.string.compressed_package));
				waitFor(() -> page.getCurrentProvider() instanceof TypeDataProvider && names(page).equals(Arrays.asList("a.zip")));
				lister.onBackPressed();
			}
		} finally {
			server.stop();
		}
	}

	/** Scrolls the grid to the cell whose label starts with name and taps the cell's own view. */
	private static void tap(AbsListView grid, String name) {
		for (int i = 0; i < grid.getCount(); i++) {
			View shown = grid.getAdapter().getView(i, null, grid);
			if (((LegacyDataViewProviderBase.GridViewHolder) shown.getTag()).tv.getText().toString().startsWith(name)) {
				grid.setSelection(i);
				int position = i;
				waitFor(() -> position >= grid.getFirstVisiblePosition() && position <= grid.getLastVisiblePosition());
				View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
				grid.performItemClick(cell, grid.getPositionForView(cell), grid.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}
}
