/*
 * A folder browser screen that keeps its current path in the title text and in the chooser path
 * setting, so reopening resumes where the user left off. loadDirectory rebuilds the shared files
 * list, sorts it with FileSorter and installs a new FileListAdapter on every call. The empty path
 * stands for a virtual list of storage roots. Tapping the title goes up one level, and the button
 * or Back closes the screen. Item taps are handled by the FileItemClickListener registered in
 * onCreate.
 */
package com.valvolio.FileChooser;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.holoeverywhere.widget.FrameLayout;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.settings.AppSettings2;

public class FileChooserDialog extends Activity implements View.OnClickListener {

	/**
	 * Made visible only when listFiles returns null, meaning the path cannot be listed; it is
	 * hidden in every other case.
	 */
	private FrameLayout emptyView;
	private Button button;
	private ListView listView;

	private String currentPath;

	private AppSettings2 settings;

	private FileListAdapter adapter;
	/**
	 * The same list object is cleared and refilled on each load and passed to each new adapter.
	 */
	List<File> files = new ArrayList<File>();
	private TextView titleView;
	private LinearLayout titleLayout;

	/**
	 * Reads the path from the title text, which loadDirectory keeps equal to currentPath. Example:
	 * "/sdcard/Music" loads "/sdcard", "/sdcard" loads "/", "/" loads the root list, and "" does
	 * nothing. Any exception while loading the parent falls back to loading File.separator.
	 */
	public void navigateToParent() {
		String parent = titleView.getText().toString();
		if (parent.equals(""))
			return;
		if (!parent.equals(File.separator)) {

			try {
				String parent1 = new File(parent).getParent();
				loadDirectory(parent1);
			} catch (Exception e) {
				loadDirectory(File.separator);
			}
		} else {
			// The empty path shows the list of storage roots
			loadDirectory("");
		}
	}

	/**
	 * The path is saved to settings before listing, so even an unlistable folder is remembered.
	 * For a real folder, names starting with "." are skipped and a failing entry is only logged.
	 */
	public void loadDirectory(String path) {
		files.clear();
		currentPath = path;
		titleView.setText(currentPath);
		settings.setChooserPath(currentPath);
		if (path.equals("")) {
			emptyView.setVisibility(View.GONE);
			String sdPath = AppUtils.getExternalSdPath();
			// The root list is always "/" first, then the external SD path when there is one, then
			// each non-null storage path from FileLister, before sorting.
			files.add(new File(File.separator));
			if (sdPath != null) {
				files.add(new File(sdPath));
			}
			if (FileLister.getInstance() != null) {
				for (String dir : FileLister.getInstance().getStoragePaths()) {
					if (dir != null) {
						files.add(new File(dir));
					}
				}
			}
		} else {
			File root = new File(path);
			File[] entries = root.listFiles();
			if (entries != null) {
				emptyView.setVisibility(View.GONE);
				for (File file : entries) {
					try {
						String name = file.getName();
						if (!name.startsWith("."))
							files.add(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		Collections.sort(files, new FileSorter(this));
		adapter = new FileListAdapter(this, files, this);
		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			finish();
			break;
		case R.id.title_layout:
			navigateToParent();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.file_chooser);
		
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		if (ChannelHelper.getChannel(this).equals("wangxun") && "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		settings = FeApp.getSettings();
		if (settings == null)
			settings = new AppSettings2(this);

		emptyView = (FrameLayout) findViewById(R.id.out_empty);
		
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		titleLayout.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.btn_title);
		// A saved path is restored only if it still exists; otherwise the setting is reset to ""
		// and the root list is shown.
		String current = settings.getChooserPath();
		if (current != null) {
			File curFile = new File(current);
			if (!curFile.exists()) {
				settings.setChooserPath("");
				titleView.setText("");
			} else
				titleView.setText(current);
		} else {
			titleView.setText("");
		}

		button = (Button) findViewById(R.id.btn);
		button.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.entry_list);
		listView.setOnItemClickListener(new FileItemClickListener(this));

		// Must run last, because loadDirectory uses emptyView, titleView and listView, which are
		// all looked up above.
		loadDirectory(titleView.getText().toString());
	}

	/**
	 * Back closes the chooser instead of going up a level; other keys return false without
	 * reaching super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return false;
		}
	}
}
