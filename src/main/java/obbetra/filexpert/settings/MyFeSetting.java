/*
 * Offers two actions: backing up user data to the signed-in account and restoring it. Backup
 * collects all tags, the saved network servers and the safebox password into one JSON object. It
 * writes that object to a temporary file under the app data path and passes the file to an
 * ActionRunner running UploadCallback. Restore runs DownloadCallback the same way. Both first
 * require a network connection and a signed-in user; otherwise they show a message and stop.
 */
package obbetra.filexpert.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.Preference.OnPreferenceClickListener;
import org.holoeverywhere.preference.PreferenceActivity;
import org.json.JSONArray;
import org.json.JSONObject;

import com.valvolio.files.FileUtils;
import com.valvolio.file.LocalFileOutputStream;
import com.valvolio.tag.VOTag;
import com.valvolio.tag.TagManager;
import com.valvolio.java.task.ActionRunner;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.network.NetworkServerMgr;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.NetworkUtils;

public class MyFeSetting extends PreferenceActivity implements OnPreferenceClickListener {
	private Preference backupPreference, restorePreference;
	/**
	 * Static and shared by all instances; each onCreate replaces it.
	 */
	public static AppSettings2 settings;
	private ActionBar actionBar;

	private void findPreferences() {
		backupPreference = (Preference) findPreference("FeBackupSetting");
		restorePreference = (Preference) findPreference("FeRestoreSetting");
	}

	/**
	 * The transfer itself happens in UploadCallback; this method only wraps it in an ActionRunner
	 * and starts it with this activity.
	 */
	private void uploadBackup(FeLogicFile record) {
		ActionRunner runner = new ActionRunner(new UploadCallback(this, record), true, true);
		runner.run(this);
	}

	private void bindListeners() {
		backupPreference.setOnPreferenceClickListener(this);
		restorePreference.setOnPreferenceClickListener(this);
	}

	/**
	 * Network is checked before sign-in, so an offline user sees the connection message rather
	 * than the login tip.
	 */
	private void backupData() {
		if (!NetworkUtils.isNetworkConnected(MyFeSetting.this)) {
			NetworkUtils.showMessage(this, getString(R.string.network_no_connection), null,
					null);
			return;
		} else if (!FeLoginProcess.isUserSignIn(MyFeSetting.this)) {
			FeDialog.showTipDialog(this, getString(R.string.tip),
					getString(R.string.need_login));
			return;
		}

		// Layout of the backup: TAG holds an array of objects with name, create_time, color_id and
		// id. NETWORK holds an array of server objects. safebox_Password is a plain string,
		// present only when set. An exception while building stops collecting at that point, but
		// the partly filled object is still written.
		JSONObject inf = new JSONObject();
		try {
			JSONArray tagArray = new JSONArray();
			List<VOTag> l = TagManager.getAllTags();
			for (VOTag t : l) {
				JSONObject tagObject = new JSONObject();
				tagObject.put("name", t.getName());
				tagObject.put("create_time", t.getCreateTime().getTime());
				tagObject.put("color_id", t.getColorId());
				tagObject.put("id", t.getId());
				tagArray.put(tagObject);
			}
			if (tagArray != null)
				inf.put("TAG", tagArray);

			JSONArray serverArray = new JSONArray();
			List<NetworkServerMgr.networkServer> servers = NetworkServerMgr.getInstance(FileLister.getInstance()).getAllServers();
			for (NetworkServerMgr.networkServer item : servers) {
				JSONObject jobj = new JSONObject();
				// Servers whose type is 4 are left out of the backup.
				if (item.mType == 4)
					continue;
				jobj.put("IP", item.mIp);
				jobj.put("USER", item.mUser);
				jobj.put("PASSWORD", item.mPassword);
				jobj.put("mAny", item.mAny);
				jobj.put("DOMAIN", item.mDomain);
				jobj.put("TYPE", item.mType);
				jobj.put("PORT", item.mPort);
				jobj.put("ENCODE", item.encode);
				jobj.put("ServerAlias", item.alias);
				jobj.put("CLOUD_CLASS_NAME", item.mCloudClassName);
				jobj.put("SERVER_UUID", item.uuid);
				jobj.put("CLOUD_TAG_NAME", item.mCloudTagName);

				serverArray.put(jobj);
			}
			if (serverArray != null)
				inf.put("NETWORK", serverArray);

			String password = settings.getSafeboxPassword();
			if (password != null) {
				inf.put("safebox_Password", password);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inf != null) {
			// Any earlier bf.txt is removed first, so the new file holds only this backup.
			String path = AppUtils.getDataPath() + File.separator + "bf.txt";
			File tmpFile = FileUtils.getFile(path);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			LocalFileOutputStream out = null;
			DataOutputStream dos = null;
			boolean written = false;
			try {
				tmpFile.createNewFile();
				out = new LocalFileOutputStream(tmpFile);
				dos = new DataOutputStream(out);
				// writeUTF prefixes a two-byte length and uses modified UTF-8. If the encoded JSON
				// exceeds 65535 bytes, it throws UTFDataFormatException, an IOException caught
				// below, so written stays false and nothing is uploaded.
				dos.writeUTF(inf.toString());
				written = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The data stream is closed before the file stream it wraps. A failed close marks
				// the write as failed, so a possibly incomplete file is not uploaded.
				try {
					if (dos != null)
						dos.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
					written = false;
					e.printStackTrace();
				}
			}
			// Uploads only when both the write and the close succeeded. If opening the file as an
			// FeLogicFile or starting the upload throws, a failure toast is shown.
			if (written && tmpFile.exists()) {
					try {
						FeLogicFile uploadBR = FeLogicFileFactory.getFeLogicFile(path);
						uploadBackup(uploadBR);
					} catch (Exception ex) {
						ex.printStackTrace();
						AppUtils.showToast(R.string.upload_set_datas_fail);
					}
			}
		}
	}

	/**
	 * Checks the same preconditions as backupData in the same order; all download work is left to
	 * DownloadCallback.
	 */
	private void restoreData() {
		if (!NetworkUtils.isNetworkConnected(MyFeSetting.this)) {
			NetworkUtils.showMessage(this, getString(R.string.network_no_connection), null,
					null);
			return;
		} else if (!FeLoginProcess.isUserSignIn(MyFeSetting.this)) {
			FeDialog.showTipDialog(this, getString(R.string.tip),
					getString(R.string.need_login));
			return;
		}
		ActionRunner runner = new ActionRunner(new DownloadCallback(this), true, true);
		runner.run(this);
	}

	/**
	 * Request code 321 with RESULT_OK marks the account as signed in on the general settings
	 * screen. A null Intent returns early even when the result is OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null == data)
			return;
		if (requestCode == 321 && resultCode == RESULT_OK) {
			FileGeneralSetting.getInstance().setAccountSummary(
					getString(R.string.fe_set_already_login));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if ((ChannelHelper.getChannel(this).equals("wangxun"))
				&& "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.setup_layout);
		// The preference XML must be loaded before findPreferences, and settings must exist before
		// any backup reads the safebox password.
		addPreferencesFromResource(R.xml.my_fe_setting);
		settings = new AppSettings2(this);

		findPreferences();
		bindListeners();

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(R.string.my_fe_setting);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Backup and restore both run from clicks; any other key is still reported as handled.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if (key.equals("FeBackupSetting")) {
			/* Backup Setting Action */
			backupData();
		} else if (key.equals("FeRestoreSetting")) {
			/* Restore Setting Action */
			restoreData();
		}
		return true;
	}
}
