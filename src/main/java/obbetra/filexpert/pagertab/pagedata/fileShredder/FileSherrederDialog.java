/*
 * Activity that appears only as an AlertDialog for picking files to shred. The dialog lists the
 * writable entries of a directory, starting from the START_PATH extra or from the root. Tapping a
 * readable directory reloads the list through loadDirectory, which rebuilds fileList and makes a
 * fresh ShredderFileAdapter. OK takes the adapter's selected files, pushes a FileShredderPageData
 * onto FileLister's current fragment and closes. Cancel and the back key just close.
 */
package obbetra.filexpert.pagertab.pagedata.fileShredder;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ListView;

import com.valvolio.util.FileUtils;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

@SuppressLint("NewApi")
public class FileSherrederDialog extends Activity implements  DialogInterface.OnClickListener {
	static final String SEPARATOR = File.separator;
	/**
	 * Null during the first loadDirectory call in onCreate. That is why loadDirectory titles the
	 * builder and retitles the dialog only once it exists.
	 */
	AlertDialog dialog;
	private ListView listView;
	private AlertDialog.Builder builder;
	private View dialogView;
	/**
	 * Full paths backing the list view. The click handler reads the path at the tapped position
	 * from this list.
	 */
	LinkedList<String> fileList = new LinkedList<String>();
	String currentPath = SEPARATOR;
	private ShredderFileAdapter adapter;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * 不显示标题
		 */
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		// A theme type other than 1 switches to the translucent light style. A null settings
		// object leaves the theme unchanged.
		if (FeApp.getSettings()!=null && FeApp.getSettings().getThemeType()!=1) {
			/*
			 * 半透明效果
			 */
			setTheme(R.style.Transparent_light);
		}
		if (null != FileLister.getInstance() ) {
			FileLister.getInstance().refresh();
		}
		
		if (ChannelHelper.getChannel(FileSherrederDialog.this).equals("wangxun") && "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.file_dialog_main_hd, null);
		builder = new AlertDialog.Builder(this);
		
		
		
		builder.setView(dialogView);
		
		listView = (ListView) dialogView.findViewById(R.id.fileListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on plain files, or on directories that cannot be read, do nothing here.
				String path = fileList.get(position);
				File file = new File(path);
				if (file.canRead() && file.isDirectory())
					loadDirectory(path);
			}
		});
		builder.setPositiveButton(this.getResources().getString(R.string.Okay), this);
		builder.setNegativeButton(this.getResources().getString(R.string.cancel), this);
		// Back finishes the host activity. onKey still returns false, so the event also continues
		// to the dialog's normal handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
				}
				return false;
			}
		});

		
		Intent i = this.getIntent();
		String loadPath = i.getStringExtra("START_PATH");

		if (loadPath == null) {
			loadPath = SEPARATOR;
		}
		// The list is filled before create(), so the first title is set on the builder.
		loadDirectory(loadPath);
		dialog = builder.create();
	    dialog.show();
	}


	/**
	 * Rebuilds the list for dirPath. It keeps only entries that exist and are writable, hides
	 * dot-names unless hidden files are shown, sorts by name ignoring case, and below the root
	 * puts the root and the parent at the head. For example, for /sdcard/Pictures the list begins
	 * "/", "/sdcard", and then the sorted children.
	 */
	final void loadDirectory(String dirPath) {
        currentPath = dirPath;
		builder.setTitle(this.getText(R.string.location) + ": " + currentPath);
		if (dialog != null) {
			dialog.setTitle(this.getText(R.string.location) + ": " + currentPath);
		}

		fileList.clear();

		File f = FileUtils.getFile(currentPath);
		File[] files = f.listFiles();
		
		// listFiles() gives null for a directory that cannot be read
		if (files != null) {
			for (File file : files) {
				try {
					// An exception for one entry, including one from the settings lookup, is
					// printed and only that entry is skipped.
					if ((FeApp.getSettings().isShowHiddenFiles() || !file.getName().startsWith(".") )
							&& file.exists() && file.canWrite())
						fileList.add(file.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(fileList!=null && fileList.size()>0){
			Collections.sort(fileList, new FileNameComparator());
		}
		if(!currentPath.equals(SEPARATOR)){
			// These are added after sorting so they stay first. The root is added last, so it ends
			// up at index 0 and the parent at index 1.
			fileList.addFirst(f.getParent());//当前路径上一级目录
			fileList.addFirst(SEPARATOR);  //根路径
		}
		
		 // A new adapter is made for each directory, so any selection kept by the previous adapter
		 // is dropped with it.
		 adapter = new ShredderFileAdapter(FileSherrederDialog.this, fileList);
		
		adapter.notifyDataSetChanged();
	
		listView.setAdapter(adapter);

	}


	/**
	 * Compares only the last path segment, ignoring case, so "b.txt" sorts before "C.txt".
	 */
	class FileNameComparator implements Comparator<String> {

		@Override
		public int compare(String s1, String s2) {
			File f1 = new File(s1);
			File f2 = new File(s2);
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Only the adapter of the directory now shown is asked, so files picked in a directory
			// that was left are not included.
			List<String> items = adapter.getSelectedFiles();
			//打开文件粉碎任务
			FileLister.getInstance().getCurrentFragment().pushPageData(new FileShredderPageData(items));
			
			FileSherrederDialog.this.finish();
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			FileSherrederDialog.this.finish();
			break;
		}
		
	}
	

}
