/*
 * Lets the user pick a folder on local storage from a list shown in an AlertDialog hosted by this
 * activity, then hands the chosen folder to the feature named by the launching intent.
 * listDirectory fills two index-aligned lists from the subfolders of currentDir: items for the
 * rows and paths for their targets. Row taps and the back key call navigate, which relists the
 * folder and restores the scroll position kept in positions when moving up. OK passes selectedFile
 * to applyResult, New opens a name dialog that creates a folder in currentDir, and Cancel empties
 * the paste board. Buttons close the picker, so a dismiss listener shows it again after the name
 * dialog.
 */
package obbetra.filexpert.dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.Toast;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.compressor.BaseCompressor;
import obbetra.filexpert.compressor.ZipCompressor;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.GCloud.type.TypeDataProvider;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.dataprovider.offline.OfflineDataProvider;
import obbetra.filexpert.settings.AppSettings2;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.FileOperator;

@SuppressLint("NewApi")
public class FileDialog extends Activity implements
		DialogInterface.OnClickListener {

	private AlertDialog newFolderDialog;

	private static final String separator = File.separator;
	/**
	 * Target path of each row, at the same index as in items; the click listener reads it by
	 * position.
	 */
	List<String> paths = null;
	/**
	 * Folder being listed; it falls back to the root separator when a listing fails.
	 */
	String currentDir = separator;
	/**
	 * Parent of currentDir, updated only when a non-root folder is listed; the back key navigates
	 * to it.
	 */
	private String parentPath;

	private boolean isFileOpen = false;
	/**
	 * Both maps are keyed by folder name, so their values come out in the same name order and row
	 * names and paths stay aligned.
	 */
	private TreeMap<String, String> folderNames;
	private TreeMap<String, String> folderPaths;

	/**
	 * First visible row for each folder path, stored when a row tap leaves that folder.
	 */
	HashMap<String, Integer> positions = new HashMap<String, Integer>();

	private ListView listView;
	private FileListAdapter adapter;

	private EditText nameEditText;

	ArrayList<HashMap<String, Object>> items;

	private AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	private View dialogView;

	/**
	 * Folder the OK button applies. It starts at the start path and follows row taps, back presses
	 * and folder creation.
	 */
	File selectedFile;
	/**
	 * Value of the selectFilePathMode extra, which picks the target in applyResult.
	 */
	private String mode = "";

	
	/**
	 * A shorter path counts as moving up. The stored scroll position is looked up by the path
	 * being entered, so it belongs to the folder being entered.
	 */
	final void navigate(String newDir) {
		boolean up = newDir.length() < currentDir.length();

		Integer obj = positions.get(newDir);

		// listDirectory installs a new adapter, so the saved position can only be applied after it
		// runs.
		listDirectory(newDir);

		if (obj != null && up) {
			listView.setSelection(obj.intValue());
		}
	}

	private void addItem(String fileName, int imageId) {
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("key", fileName);
		item.put("image", imageId);
		items.add(item);
	}

	/**
	 * A null record from the factory counts as a failure instead of throwing.
	 */
	private boolean tryCreate(FeLogicFile providerRecord, String newName) {
		return providerRecord != null
				&& providerRecord.create(newName, 1);
	}

	private void listDirectory(String newDir) {
		currentDir = newDir;
		List<String> item = new ArrayList<String>();
		paths = new ArrayList<String>();

		items = new ArrayList<HashMap<String, Object>>();

		File f = com.valvolio.util.FileUtils.getFile(currentDir);
		File[] files = f.listFiles();
		// listFiles gives null when the path is not a readable folder; the picker then lists the
		// root instead.
		if (files == null) {
			currentDir = separator;
			f = com.valvolio.util.FileUtils.getFile(currentDir);
			files = f.listFiles();
		}

		// The title goes on the builder, for a dialog not created yet, and on the shown dialog
		// when there is one.
		dialogBuilder.setTitle(getText(R.string.location) + ": " + currentDir);
		if (dialog != null)
			dialog.setTitle(getText(R.string.location) + ": " + currentDir);
		// Away from the root, two fixed rows come first, the root itself and the parent folder,
		// each added to items and paths together.
		if (!currentDir.equals(separator)) {
			item.add(separator);
			addItem(separator, R.drawable.too_dir);
			paths.add(separator);

			item.add(getString(R.string.back_up_dir));
			addItem(getString(R.string.back_up_dir), R.drawable.up_dir);
			paths.add(f.getParent());
			parentPath = f.getParent();
		}

		folderNames = new TreeMap<String, String>();
		folderPaths = new TreeMap<String, String>();
		for (File file : files) {
			// Only folders become rows; plain files are never listed.
			if (file.isDirectory()) {
				
				try {
					// Names starting with "." are skipped unless hidden files are shown; if
					// reading the setting throws, the folder is kept.
					if (!FeApp.getSettings().isShowHiddenFiles() && file.getName().startsWith(".")) {
						continue;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				String name = file.getName();
				folderNames.put(name, name);
				folderPaths.put(name, file.getPath());
			}
		}

		// The row names and their paths are appended in the same name order from the two maps.
		item.addAll(folderNames.tailMap("").values());
		paths.addAll(folderPaths.tailMap("").values());

		/*
		 * 适配到 ListView.
		 */
		adapter = new FileListAdapter(this, items);

		// Folder rows go into the list handed to the adapter after it was built, in the same name
		// order as paths.
		for (String name : folderNames.tailMap("").values()) {
			addItem(name, R.drawable.img_folder_icon);
		}

		adapter.notifyDataSetChanged();
		listView.setAdapter(adapter);
	}

	private void applyResult() {
		if (selectedFile != null) {
			if (isFileOpen) {
				// With IS_FILE_OPEN set, the chosen folder becomes the paste target instead of a
				// path for another dialog.
				FeLogicFile folder = FeLogicFileFactory.getFeLogicFile(selectedFile.getPath());

				// download-trigger here.
				ArrayList<String> downloadUrls = getIntent()
						.getStringArrayListExtra("downloadFileId");
				// With at least one downloadFileId the finished downloads on the clipboard are
				// moved and their records follow them. Otherwise the clipboard is pasted.
				if (downloadUrls != null && downloadUrls.size() > 0) {
					FileOperator.PasteProcess(folder, new DownloadCallback(this,
							downloadUrls));
				} else {
					FileOperator.PasteProcess(folder);
				}
			} else {
				if (mode.equals("pathisdecompress")) {

					String path = selectedFile.getPath();
					// Example: /sdcard/out becomes /sdcard/out/ followed by the srcFileName extra.
					if (!path.endsWith(File.separator))
						path = path + File.separator;

					String result = path + getIntent().getStringExtra("srcFileName");
					DecompressDlg.path.setText(result);

				}

				if (mode.equals("selectFilepathIsDownload")) {
					QuickSendDownloadDlg.edit_path.setText(selectedFile
							.getPath());
				}

				if (mode.equals("selectAppBackupDir")) {
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				    editor.putString("BackUpAppDir", selectedFile.getPath());
					// commit writes the preference before the picker finishes.
					editor.commit();
				}

				if (mode.equals("pathiszipdecompress")) {
					// For a non-local provider with the multi-file flag set, the field gets a
					// zipfiles entry inside the chosen folder, and the method returns without
					// checking later modes.
					if (!(BaseCompressor.mFeDataProvider instanceof LocalFileDataProviderBase) && ZipCompressor.getMultiFileFlag()) {
						String path = selectedFile.getPath();
						if (!path.endsWith(File.separator))
							path = path + File.separator;
						ZipCompressor.setPathEdtValue(path + "zipfiles");
						return;
					} else {
						ZipCompressor.setPathEdtValue(selectedFile.getPath()
								+ File.separator);
					}
				}

				// Only these two provider types restore files; for any other current provider OK
				// does nothing here.
				if (mode.equals("selectCloudRestoreDir")) {
					FeDataProvider provider = FileLister.getCurrentProvider();
					if (provider instanceof TypeDataProvider) {
						String path = selectedFile.getPath();
						((TypeDataProvider) provider).restoreFile(path);
					} else if (provider instanceof OfflineDataProvider) {
						String path = selectedFile.getPath();
						((OfflineDataProvider) provider).restoreFile(path);
					}
				}
			}
		}
	}

	public void createFolder() {
		// An empty name does nothing and shows no message.
		if (nameEditText.getText().length() > 0) {
			if (tryCreate(FeLogicFileFactory.getFeLogicFile(currentDir), nameEditText.getText().toString())) {
				Toast.makeText(this, getString(R.string.operate_ok),
						Toast.LENGTH_SHORT).show();
				// OkClickListener sets selectedFile to currentDir just before this, so the same
				// folder is listed again with the new one in it.
				if (selectedFile != null) {
					listDirectory(selectedFile.getPath());
				}
				Integer obj = positions.get(selectedFile.getPath());
				if (obj != null)
					listView.setSelection(obj.intValue());
			} else {
				Toast.makeText(this, getString(R.string.operate_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showNewFolderDialog() {
		// A fresh layout and EditText are made each time, and createFolder reads the latest one.
		LayoutInflater inflater = LayoutInflater.from(this);
		final View nameDialogView = inflater.inflate(R.layout.create_new_folder, null);

		nameEditText = (EditText) nameDialogView.findViewById(R.id.fdEditTextFile);

		AlertDialog.Builder nameDialogBuilder = new AlertDialog.Builder(this);
		nameDialogBuilder.setTitle(R.string.default_new_folder_name);
		nameDialogBuilder.setView(nameDialogView);

		// Set up the button
		nameDialogBuilder.setNegativeButton(R.string.cancel, null);
		nameDialogBuilder.setPositiveButton(R.string.Okay,
				new OkClickListener(this));

		newFolderDialog = nameDialogBuilder.create();
		newFolderDialog.setOnDismissListener(new DismissListener(this));
		newFolderDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEUTRAL) {
			// The New button closes the picker like the other buttons do; DismissListener shows it
			// again when the name dialog goes away.
			showNewFolderDialog();
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			// applyResult reads the intent extras and writes to the other dialogs before the
			// activity finishes.
			applyResult();
			finish();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			// Errors from this reflection are printed and ignored; the paste board is still
			// cleared and the activity finishes.
			try {
				Field field = dialog.getClass().getSuperclass()
						.getDeclaredField("mShowing");
				field.setAccessible(true);
				// 当为true，不关闭dialog。false，关闭dialog
				field.set(dialog, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Cancelling drops whatever is on the paste board, so a pending paste does not survive
			// closing the picker.
			Set<Object> holder = FileOperator.getPasteBoard();
			if (holder != null) {
				holder.clear();
			}
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content is added, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (ChannelHelper.getChannel(this).equals("wangxun")
				&& "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		AppSettings2 appSettings = FeApp.getSettings();
		// Without app-wide settings, a fresh AppSettings2 is built so settings and theme can still
		// be applied.
		if (appSettings == null) {
			appSettings = new AppSettings2(this);
		}
		AppUtils.applySettings(this, appSettings);

		// Any theme type other than 1 switches to Transparent_light.
		if (appSettings.getThemeType() != 1)
			this.setTheme(R.style.Transparent_light);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.file_dialog_main_hd, null);

		dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(dialogView);

		listView = (ListView) dialogView.findViewById(R.id.fileListView);
		listView.setOnItemClickListener(new ItemClickListener(this));

		dialogBuilder.setPositiveButton(getResources().getString(R.string.Okay), this);

		dialogBuilder.setNeutralButton(getResources().getString(R.string.nnew), this);

		dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),
				this);

		dialogBuilder.setOnKeyListener(new BackKeyListener(this));

		// A missing IS_FILE_OPEN extra means false, so the mode-based branch of applyResult is
		// used.
		isFileOpen = getIntent().getBooleanExtra("IS_FILE_OPEN", false);

		try {
			mode = getIntent().getStringExtra("selectFilePathMode");
		} catch (Exception e) {
		}

		String path = AppUtils.getStartPath();
		if (path == null)
			path = separator;

		// selectedFile starts at the start folder, so OK without any tap applies that folder.
		selectedFile = com.valvolio.util.FileUtils.getFile(path);

		// Runs before create() because listDirectory sets the title on the builder, which the
		// dialog takes when it is created.
		navigate(path);

		dialog = dialogBuilder.create();
		dialog.show();

	}

	/**
	 * Rows of items: a folder icon and a name, in the order of paths.
	 */
	static class FileListAdapter extends SimpleAdapter {
		FileListAdapter(FileDialog activity, ArrayList<HashMap<String, Object>> items) {
			super(activity, items, R.layout.file_dialog_row, new String[] { "key", "image" },
					new int[] { R.id.fdrowtext, R.id.fdrowimage });
		}
	}

	/**
	 * A row selects its folder and opens it; the first visible row of the folder left is kept for
	 * going back up.
	 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final FileDialog activity;

		ItemClickListener(FileDialog activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String path = activity.paths.get(position);
			// This is saved before navigate, which replaces currentDir, so the position is stored
			// under the folder being left.
			activity.positions.put(activity.currentDir, activity.listView.getFirstVisiblePosition());
			activity.selectedFile = com.valvolio.util.FileUtils.getFile(path);
			activity.navigate(path);
		}
	}

	/**
	 * Back goes up one folder, and closes the picker at the root.
	 */
	static class BackKeyListener implements DialogInterface.OnKeyListener {
		private final FileDialog activity;

		BackKeyListener(FileDialog activity) {
			this.activity = activity;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Acting only on key-up moves one level per press; returning true consumes it, so the
			// dialog's own back handling does not run.
			if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
				return false;
			}
			if (activity.currentDir.equals(separator)) {
				dialog.dismiss();
				activity.finish();
			} else {
				// parentPath comes from the last non-root listing, which is the current folder
				// here.
				activity.selectedFile = com.valvolio.util.FileUtils.getFile(activity.parentPath);
				activity.navigate(activity.parentPath);
			}
			return true;
		}
	}

	/**
	 * Handles the name dialog's OK; its Cancel has no listener and only leads to the dismiss
	 * re-show.
	 */
	static class OkClickListener implements DialogInterface.OnClickListener {
		private final FileDialog activity;

		OkClickListener(FileDialog activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// selectedFile is pointed at the listed folder so createFolder relists that folder
			// after creating.
			activity.selectedFile = com.valvolio.util.FileUtils.getFile(activity.currentDir);
			activity.createFolder();
		}
	}

	/**
	 * A button closes the picker's dialog, so it is shown again once the new-folder dialog is gone.
	 */
	static class DismissListener implements DialogInterface.OnDismissListener {
		private final FileDialog activity;

		DismissListener(FileDialog activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// The picker is not shown again once the activity is finishing.
			if (!activity.isFinishing()) {
				activity.dialog.show();
			}
		}
	}

}
