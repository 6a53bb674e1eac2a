/*
 * A screen that receives a URI, decodes it and passes it to UrlOpener, plus static helpers for the
 * download flow. startDownload runs a UrlSaveAction through an ActionRunner. buildTaskInfo probes
 * the URL over HTTP and packs token, name, URL and size into JSON. showLoginDialog and
 * startLoginForResult lead to the login screen, and this activity closes itself when any result
 * comes back.
 */
package com.valvolio.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.valvolio.java.task.ActionRunner;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.settings.AppSettings2;

public class DownloaderActivity extends Activity {

	/**
	 * String resource ids for the two download choices, in this order: save to cloud, then
	 * download locally.
	 */
	public static final int[] optionLabels = new int[] {
			R.string.save_to_my_gcloud,
			R.string.download_to_local };

	public static void startDownload(Activity activity, String url) {
		ActionRunner runner = new ActionRunner(new UrlSaveAction(activity,
				url), false);
		runner.start(activity);
	}

	static JSONObject buildTaskInfo(Context context, String url)
			throws JSONException {
		String title = "";
		int lastIndexOf;
		if (url.contains(".")) {
			if (url.contains("?")) {
				lastIndexOf = url.indexOf("?");
				title = url.substring(url.lastIndexOf("/", lastIndexOf) + 1, lastIndexOf);
			} else {
				title = url.substring(url.lastIndexOf("/") + 1, url.length());
			}
		}
		int size = 0;
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.connect();
			size = con.getContentLength();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		// Falls back to fresh settings when the app has none loaded, so the token can still be
		// read.
		AppSettings2 appSettings = FeApp.getSettings();
		if (appSettings == null) {
			appSettings = new AppSettings2(context);
		}
		JSONObject jsonObject = new JSONObject();
		String token = appSettings.getToken();
		jsonObject.put("Token", token);
		jsonObject.put("Name", title);
		jsonObject.put("Url", url);
		jsonObject.put("Size", size);
		return jsonObject;
	}

	/**
	 * The negative button starts login and the positive button cancels; both listeners receive the
	 * activity.
	 */
	static void showLoginDialog(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.download);
		builder.setMessage(R.string.download_off_login_tip);
		builder.setNegativeButton(R.string.login, new LoginClickListener(
				activity));
		builder.setPositiveButton(R.string.cancel, new CancelClickListener(
				activity));
		builder.show();
	}

	/**
	 * The result goes to the passed activity's onActivityResult under request code 321.
	 */
	static void startLoginForResult(Activity activity) {
		Intent intent = new Intent(activity, FeLoginActiviy.class);
		Bundle bundle = new Bundle();
		bundle.putInt(FeLoginActiviy.extraKey, 2);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, 321);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ChannelHelper.getChannel(this).equals("wangxun") && "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		AppSettings2 appSettings = FeApp.getSettings();
		if (appSettings == null) {
			appSettings = new AppSettings2(this);
		}
		AppUtils.applySettings(this, appSettings);
		// Any theme type other than 1 gets the transparent light style.
		if (appSettings != null && appSettings.getThemeType() != 1) {
			setTheme(R.style.Transparent_light);
		}
		if (FileLister.getInstance() != null) {
			FileLister.getInstance().onExternalDialogOpened();
		}

		// Without a data URI nothing is opened, and onCreate itself does not finish the activity.
		Uri data = getIntent().getData();
		if (data != null) {
			String url = data.toString();
			UrlOpener.open(this, Uri.decode(url));
		}
	}

}
