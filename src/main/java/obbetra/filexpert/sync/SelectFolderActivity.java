/*
 * Folder browser used as the first step of the sync setup wizard and as the base for the remote
 * picker and the history list. onCreate reads the starting URI and root path from the intent,
 * builds the views, seeds the ContentManager stack with that root, then loads it through a loader
 * whose callbacks are the folder adapter. Going up, from the back key or the back row, pops the
 * stack and reloads the new top. Next passes the current path on to DropBoxFolderActivity.
 * Subclasses change the flow by overriding readIntent, setupContent, initAdapter, loadFolder,
 * createFolder and the title and button hooks.
 */
package obbetra.filexpert.sync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.BackClickListener;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpertcore.ContentManager;
import obbetra.filexpertcore.sync.SyncExtras;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DeviceUtils;
import obbetra.filexpertcore.utils.DialogUtils;

public class SelectFolderActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

	protected LinearLayout preButton;
	protected int syncMode;
	/**
	 * Shown as the current path text and pushed as the navigator's root entry; readIntent replaces
	 * it with the syncSelectRoot extra.
	 */
	protected String syncRoot = "/";
	protected String syncUri;
	protected ContentManager navigator;
	protected LinearLayout nextButton;
	protected LinearLayout backButton;
	protected LinearLayout pathLayout;
	protected TextView currentPathText;
	protected TextView tipPathText;
	protected Toolbar toolbar;
	protected LinearLayout syncButtonLayout;
	private FolderAdapter adapter;
	private RecyclerView recyclerView;
	protected boolean localMode;
	/**
	 * Sort order handed to the loader on each reload this class makes.
	 */
	protected String sortOrder = "is_file ,title ,title";
	protected int loaderId;
	protected int pluginId;
	private String initialUri = syncUri;
	protected SyncController syncConfig;
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_folder_layout);
		activity=this;
		localMode = true;
		loaderId = localMode ? 1 : 2;
		readIntent();
		initViews();
		setupContent();

		// The first load uses the same URI that setupContent pushed as the navigator's root entry.
		Uri uri = Uri.parse(syncUri);
		loadFolder(uri, null, "parent", null, sortOrder);

	}

	protected void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			syncUri = intent.getStringExtra("syncSelectUri");
			syncRoot = intent.getStringExtra("syncSelectRoot");
			pluginId = intent.getIntExtra(SyncExtras.KEY_PLUGIN_ID, 0x1003);
			syncMode = intent.getIntExtra(SyncExtras.KEY_SYNC_MODE, 1);
			syncConfig = new SyncController(pluginId, syncMode);
		}
	}

	private void initViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		tipPathText = (TextView) findViewById(R.id.sync_tip_path_text);
		currentPathText = (TextView) findViewById(R.id.sync_current_path_text);
		pathLayout = (LinearLayout) findViewById(R.id.path_layout);
		recyclerView = (RecyclerView) findViewById(R.id.sync_folder_recyclerview);
		backButton = (LinearLayout) findViewById(R.id.back_folder);
		nextButton = (LinearLayout) findViewById(R.id.sync_button_next);
		preButton = (LinearLayout) findViewById(R.id.sync_button_pre);
		syncButtonLayout = (LinearLayout) findViewById(R.id.sync_button);
		setPreButtonVisibility();
		if (DeviceUtils.getSdkInt() >= 21) {
			nextButton.setBackgroundResource(R.drawable.image_btn_cliclk_ripple);
			preButton.setBackgroundResource(R.drawable.image_btn_cliclk_ripple);
		}
		nextButton.setOnClickListener(this);
		preButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * The base hides Previous with INVISIBLE, so the button keeps its place in the layout;
	 * DropBoxFolderActivity overrides this hook to show it.
	 */
	public void setPreButtonVisibility() {
		preButton.setVisibility(View.INVISIBLE);
	}

	protected void setupContent() {
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setTitleTextColor(getResources().getColor(
				R.color.top_toolbar_txt_color));
		toolbar.inflateMenu(R.menu.select_menu);
		toolbar.setOnMenuItemClickListener(this);
		toolbar.setNavigationOnClickListener(new BackClickListener(this));
		// localMode is set true in onCreate before this runs, so titles come from the overridable
		// hooks; that is how DropBoxFolderActivity and SyncHistoryActivity get their own titles.
		if (localMode) {
			toolbar.setTitle(getChooseTitleRes());
			tipPathText.setText(getDirectionTitleRes());
		} else {
			toolbar.setTitle(R.string.sync_choose_dropbox);
			tipPathText.setText(getResources().getString(
					R.string.sync_direc_dropbox));
		}

		currentPathText.setText(syncRoot);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		initAdapter(recyclerView);

		navigator = new ContentManager();
		// The root entry sits at the bottom of the stack; onKeyDown treats a null result from pop
		// as nothing left to go back to.
		navigator.push(Uri.parse(syncUri), syncRoot, -1);
		syncConfig = new SyncController(pluginId, syncMode);
	}

	protected void initAdapter(RecyclerView rcl) {
		adapter = new FolderAdapter(this);
		rcl.setAdapter(adapter);
	}

	protected void loadFolder(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Query parts go into a Bundle under fixed keys, which reaches the adapter's loader
		// callbacks as the loader args.
		Bundle args = new Bundle();
		args.putString("uri", uri.toString());
		args.putStringArray("projection", projection);
		args.putString("selection", selection);
		args.putStringArray("selection_args", selectionArgs);
		args.putString("sortorder", sortOrder);

		try {
			// Destroying first forces a fresh loader with the new arguments; initLoader alone
			// would reuse an existing loader with this ID and its old arguments. Any failure is
			// only printed, and the list stays as it was.
			getLoaderManager().destroyLoader(loaderId);
			getLoaderManager().initLoader(loaderId, args, adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setCurrentPath(String path) {
		currentPathText.setText(path);
	}

	public ContentManager getNavigator() {
		return navigator;
	}

	public String getSyncUri() {
		return syncUri;
	}

	public int getChooseTitleRes() {
		return R.string.sync_choose_local;
	}

	public int getDirectionTitleRes() {
		return R.string.sync_direc_local;
	}

	// Goes up one folder; finishes when there is nothing to go back to.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Only the back key is consumed. An exception while going up also closes the
		// screen.
		try {
			if (navigator.pop() == null) {
				//这里返回不了就直接finish
				this.finish();
			} else {
				// After a successful pop, the top of the stack is the parent, so its URI and path
				// describe the folder to show.
				Uri parentUri = navigator.getCurrentUri();
				String currentPath = navigator.getCurrentPath();

				Log.e("onKeyDown", parentUri.toString());
				setCurrentPath(currentPath);
				loadFolder(parentUri, null, "parent", null, sortOrder);
			}

		} catch (Exception e) {
			this.finish();
			e.printStackTrace();
		}

		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Every toolbar menu item, whatever its ID, opens the create-folder input dialog.
		showCreateFolderDialog();
		return true;
	}

	public void showCreateFolderDialog() {
		FileOpener.showInputDialog(this,
				new CreateFolderListener(this));
	}

	protected void createFolder(String input) {

		// An empty or null name is ignored without any message.
		if (!TextUtils.isEmpty(input)) {
			// The new folder is the current path, passed through appendSeparator, followed by the
			// typed name; if that yields /sdcard/, input Docs gives /sdcard/Docs.
			String createdPath = DialogUtils.appendSeparator(getNavigator().getCurrentPath()) + input;
			File f = new File(createdPath);
			if (createDirectory(f)) {
				loadFolder(getNavigator().getCurrentUri(), null, "parent", null,
						sortOrder);
				CommonUtils.showToast(this, R.string.operation_sucess);
			} else {
				CommonUtils.showToast(this, R.string.operation_fail);
			}

		}
	}

	private boolean createDirectory(File dir) {
		if (dir == null) {
			return false;
		}
		// mkdir creates only one level and returns false if the folder already exists or its
		// parent is missing, which createFolder reports as a failure toast.
		return dir.mkdir();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sync_button_next:
			// Next carries the current local path to the remote picker and closes this screen, so
			// wizard steps do not pile up on the back stack.
			Intent intent = new Intent(this, DropBoxFolderActivity.class);
			intent.putExtra(SyncExtras.KEY_LOCAL_PATH, getNavigator().getCurrentPath());
			intent.putExtra(SyncExtras.KEY_PLUGIN_ID, pluginId);
			intent.putExtra(SyncExtras.KEY_SYNC_MODE, syncMode);
			startActivity(intent);
			finish();
			break;
		case R.id.toolbar_menu_sync_create:
			finish();
			break;
		case R.id.back_folder:
			// Same sequence as the back key: pop, then show the path and load the URI of the new
			// top of the stack.
			getNavigator().pop();
			Uri uri = getNavigator().getCurrentUri();
			setCurrentPath(getNavigator().getCurrentPath());
			loadFolder(uri, null, "parent", null, sortOrder);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Any navigation drawer selection just closes the screen.
		finish();
		return true;
	}

}
