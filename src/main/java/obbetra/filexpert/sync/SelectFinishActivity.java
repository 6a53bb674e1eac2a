/*
 * Final confirmation step of the sync setup: it shows the chosen local folder and remote path,
 * then lets the user start the sync or open its settings. readIntent copies the extras from the
 * previous step and builds a SyncController before initViews fills the path labels, which need
 * those values. The Previous and Next buttons are wired to separate listener objects that hold
 * this activity. startSyncProgress and openSyncSettings are the package-visible actions available
 * to such callers.
 */
package obbetra.filexpert.sync;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.BackClickListener;
import obbetra.filexpert.setting.SyncDirSettingActivity;
import obbetra.filexpertcore.sync.SyncExtras;

public class SelectFinishActivity extends AppCompatActivity {

	private TextView netDirText;
	String localPath;
	private String netPath;
	private LinearLayout preButton;
	private LinearLayout nextButton;
	Uri localUri;
	int pluginId;
	int syncMode;
	SyncController syncConfig;
	private TextView localDirText;
	private Toolbar toolbar;
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_finish_layout);

		readIntent();
		initViews();
	}

	private void readIntent() {
		activity=this;
		Intent intent = getIntent();
		if (intent != null) {
			netPath = intent.getStringExtra(SyncExtras.KEY_NET_PATH);
			localPath = intent.getStringExtra(SyncExtras.KEY_LOCAL_PATH);
			// localUri is filled from the KEY_NET_URI extra, the remote folder URI chosen on the
			// previous screen.
			localUri = intent.getParcelableExtra(SyncExtras.KEY_NET_URI);
			syncMode = intent.getIntExtra(SyncExtras.KEY_SYNC_MODE, 1);
			pluginId = intent.getIntExtra(SyncExtras.KEY_PLUGIN_ID, 0x1003);
		}

		// Built even when the intent is null; the plugin ID and mode then keep the field default
		// of 0.
		syncConfig = new SyncController(pluginId,syncMode);
	}

	private void initViews() {
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		preButton = (LinearLayout) findViewById(R.id.sync_button_pre);
		nextButton = (LinearLayout) findViewById(R.id.sync_button_next);
		localDirText=(TextView)findViewById(R.id.local_dir_tv);
		// Each label is a localized prefix followed by the raw path string.
		localDirText.setText(getString(R.string.sync_local)+localPath);
		netDirText = (TextView) findViewById(R.id.net_dir_tv);
		netDirText.setText(getString(R.string.sync_dropbox) + netPath);
		preButton.setOnClickListener(new FinishPreClickListener(this));
		nextButton.setOnClickListener(new FinishNextClickListener(this));
		
		toolbar.setNavigationOnClickListener(new BackClickListener(this));
		
		if (Build.VERSION.SDK_INT >= 21) {
			nextButton.setBackgroundResource(R.drawable.image_btn_cliclk_ripple);
			preButton.setBackgroundResource(R.drawable.image_btn_cliclk_ripple);
		}

	}

	/**
	 * 进入同步进度条
	 */
	final void startSyncProgress(){
		// The progress screen is started by explicit component name in the plugin's package, so it
		// runs in another app. Only the sync mode and the first-sync flag are passed, not the
		// plugin ID or the paths.
		Intent intent=new Intent();
		intent.setComponent(new ComponentName(
				"com.valvolio.filexpert.plugins.dropbox",
				"obbetra.filexpertcore.sync.view.SyncProgressActivity"));
		intent.putExtra(SyncExtras.KEY_SYNC_MODE, syncMode);
		//这个表示第一次同步
		intent.putExtra(SyncExtras.KEY_FIRST_SYNC, true);
		startActivity(intent);
	}

    final void openSyncSettings() {
        // Opens the sync folder settings for the same plugin and mode; unlike the wizard steps,
        // this activity is not finished afterwards.
        Intent intent=new Intent(activity, SyncDirSettingActivity.class);
        intent.putExtra(SyncExtras.KEY_PLUGIN_ID, pluginId);
        intent.putExtra(SyncExtras.KEY_SYNC_MODE, syncMode);
        startActivity(intent);
    }
}
