/*
 * Runs a one-click cleaner page with a two-row list: one row for internet traces and one for
 * rubbish files. onCreate fills the rows and the blacklist, and onCreateView binds them to the
 * list and wires the button. A click hides each row's checkbox, shows its progress bar, swaps the
 * static picture for the frame animation and starts two background tasks. One task clears
 * clipboard, browser and market search traces; the other walks each storage root and deletes empty
 * or tmp/bak files and empty directories. Each task's completion callback updates only its own
 * row, and only the rubbish-file task stops the animation.
 */
package obbetra.filexpert.pagertab.pagedata.clearcatch;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valvolio.java.task.FeAsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.CheckedTextView;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;

public class ClearCatchPageData extends AbstractPageData implements
		View.OnClickListener {

	private ListView listView;
	private LinearLayout layout_pad_title;
	private ImageView img_clean_pic;
	private ImageView img_clean_anim;
	private Button btn_pad_click;
	/**
	 * Extensions of rubbish files. Static, so all instances share it. It is cleared and refilled
	 * with "tmp" and "bak" on every clearUnusedFiles() run.
	 */
	public static final List<String> tmpFileDb = new ArrayList<String>();
	/**
	 * Row models shared with ClearAdapter; onClick assumes index 0 is the internet row and index 1
	 * the rubbish-file row, matching the order onCreate adds them.
	 */
	private List<ClearMode> lists = new ArrayList<ClearMode>();
	private CheckedTextView surf_checkbox;
	private CheckedTextView badFile_ctv_sel;
	private TextView text_surf_Over;
	private TextView text_badFile_Over;
	private ProgressBar surf_pb;
	private ProgressBar badFile_pb;
	private DirChecker dirChecker = new DirChecker();
	/**
	 * Lowercased directory paths that are never deleted as empty directories; they are still
	 * walked, because unqualified directories go to the walk branch.
	 */
	private final HashSet<String> blackList = new HashSet<String>();
	/**
	 * Taken from img_clean_anim in onCreateView, so the layout's drawable for that view must be an
	 * AnimationDrawable or the cast throws.
	 */
	private AnimationDrawable drawAnim;

	@Override
	public String getTitle() {
		return mLister.getString(R.string.one_click_cleaner);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		{
			ClearMode cm = new ClearMode();
			cm.describ = mLister.getString(R.string.surf_internet);
			cm.path = R.drawable.img_clean_file_icon;
			lists.add(cm);

		}
		{
			ClearMode cm = new ClearMode();
			cm.describ = mLister.getString(R.string.rubbish_file);
			cm.path = R.drawable.img_clean_history_icon;
			lists.add(cm);
		}
		// The blacklist is filled here, before any view or click exists, so no walk can run with
		// it empty.
		getBlacklist();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.one_click_clear, container, false);
		listView = (ListView) viewGroup.findViewById(R.id.clear_entry_list);
		listView.setAdapter(new ClearAdapter(mLister, lists));

		layout_pad_title = (LinearLayout) viewGroup
				.findViewById(R.id.layout_pad_title);
		img_clean_pic = (ImageView) viewGroup.findViewById(R.id.img_clean_pic);
		img_clean_anim = (ImageView) viewGroup
				.findViewById(R.id.img_clean_anim);
		drawAnim = (AnimationDrawable) img_clean_anim.getDrawable();

		btn_pad_click = (Button) viewGroup.findViewById(R.id.btn_pad_click);
		btn_pad_click.setOnClickListener(this);
		layout_pad_title.setVisibility(View.VISIBLE);
		return viewGroup;
	}

	@Override
	public void onClick(View v) {

		try {
			// getChildAt indexes currently laid-out children, so both rows must be on screen; a
			// null child throws inside the try and cancels the cleanup.
			View clearView = listView.getChildAt(0);
			surf_pb = (ProgressBar) clearView
					.findViewById(R.id.progress_horizontal_indeter);
			surf_checkbox = (CheckedTextView) clearView
					.findViewById(R.id.ctv_sel);
			text_surf_Over = (TextView) clearView
					.findViewById(R.id.tv_clean_over);
			surf_pb.setVisibility(View.VISIBLE);
			surf_checkbox.setVisibility(View.INVISIBLE);
			text_surf_Over.setVisibility(View.GONE);

			View bagFileView = listView.getChildAt(1);
			badFile_pb = (ProgressBar) bagFileView
					.findViewById(R.id.progress_horizontal_indeter);
			badFile_ctv_sel = (CheckedTextView) bagFileView
					.findViewById(R.id.ctv_sel);
			text_badFile_Over = (TextView) bagFileView
					.findViewById(R.id.tv_clean_over);
			badFile_pb.setVisibility(View.VISIBLE);
			badFile_ctv_sel.setVisibility(View.INVISIBLE);
			text_badFile_Over.setVisibility(View.GONE);

			// A failure in the lookup above is printed and no cleanup task is started.
			startAnimation(true);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Both tasks are started back to back, and each one's completion touches only the views
		// fetched above for its own row.
		oneTouchClean();
		oneTouchCleanBadFile();
	}

	/**
	 * true shows and starts the animation in place of the static picture, and false stops it and
	 * restores the picture; each branch acts only if the running state differs, so repeated calls
	 * are harmless.
	 */
	private void startAnimation(boolean running) {
		if (!running) {
			if (drawAnim.isRunning()) {
				drawAnim.stop();
				img_clean_anim.setVisibility(View.GONE);
				img_clean_pic.setVisibility(View.VISIBLE);
			}
		} else {
			if (!drawAnim.isRunning()) {
				drawAnim.stop();
				drawAnim.start();
				img_clean_anim.setVisibility(View.VISIBLE);
				img_clean_pic.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true only if all four clean calls finish; the first exception skips the remaining
	 * calls and gives false.
	 */
	private boolean clearSurfInternet() {
		boolean successful = false;
		try {
			utils.cleanClipboard(mLister);
			utils.cleanBrowserHistory(mLister);
			utils.cleanBrowserSearches(mLister);
			utils.cleanMarketSearchHistory(mLister);
			successful = true;
		} catch (Exception e) {
			successful = false;
		}
		return successful;
	}

	/**
	 * Scans the primary storage, external SD card and USB disks 1 to 3 in turn; null or missing
	 * roots are skipped by the overload, and the result is always true.
	 */
	private boolean clearUnusedFiles() {
		tmpFileDb.clear();
		tmpFileDb.add("tmp");
		tmpFileDb.add("bak");
		String defaultPath = Environment.getExternalStorageDirectory()
				.getPath();
		clearUnusedFiles(defaultPath);
		String extSdCardpath = ClassDataProvider.getExternalSdCardPath();
		clearUnusedFiles(extSdCardpath);
		defaultPath = ClassDataProvider.getExternalUsbDiskPath(1);
		clearUnusedFiles(defaultPath);
		defaultPath = ClassDataProvider.getExternalUsbDiskPath(2);
		clearUnusedFiles(defaultPath);
		defaultPath = ClassDataProvider.getExternalUsbDiskPath(3);
		clearUnusedFiles(defaultPath);
		return true;
	}

	/**
	 * Walks depth-first without recursion, using the list as a stack: addFirst pushes and remove
	 * pops the head. Returns true when the root exists, even if deletions fail, and false for a
	 * null or missing root. Unreadable directories, where listFiles gives null, are skipped.
	 */
	private boolean clearUnusedFiles(String path) {
		boolean result = false;
		if (path != null) {
			File root = new File(path);
			if (root.exists()) {
				LinkedList<String> linkedList = new LinkedList<String>();
				linkedList.addFirst(root.getPath());
				while (!linkedList.isEmpty()) {
					String rootPath = linkedList.remove();
					File filePath = new File(rootPath);
					File[] allFiles = filePath.listFiles();
					if (allFiles != null) {
						File f;
						for (int index = allFiles.length - 1; index >= 0; index--) {
							f = allFiles[index];
							if (f == null) {
								continue;
							}
							if (f.isDirectory()) {
								// empty qualified directories are deleted, all others are walked
								if (isQualifiedDirectory(f)
										&& (f.list() == null
										|| f.list().length == 0)) {
									f.delete();
								} else {
									linkedList.addFirst(f.getPath());
								}
							} else {
								if (isQualifiedFile(f)) {
									// empty files and rubbish files (extensions in tmpFileDb) are deleted.
									int dot = f.getName().lastIndexOf('.');
									if (f.length() == 0 || dot > 0 && tmpFileDb.contains(
											f.getName().substring(dot + 1).toLowerCase())) {
										f.delete();
									}
								}
							}
						}
					}
				}
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Lets the toolbar rebuild for this page once the hosting activity exists.
		mToolbar.refresh(this);
	}

	/**
	 * Rows are inflated once and reused through convertView; each one shows ClearMode.describ as
	 * text and ClearMode.path as a drawable resource id for the icon.
	 */
	public class ClearAdapter extends BaseAdapter {
		private List<ClearMode> lists;
		private LayoutInflater mInflater;

		public ClearAdapter(Context context, List<ClearMode> list) {
			lists = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.clear_element_list,
						null);
			}
			TextView tvInfo = (TextView) convertView
					.findViewById(R.id.tv_list_file_name);
			ImageView img = (ImageView) convertView
					.findViewById(R.id.iv_list_file_icon);
			tvInfo.setText(lists.get(position).describ);
			img.setImageDrawable(getLister().getResources().getDrawable(
					lists.get(position).path));
			return convertView;
		}

		public int getCount() {
			return lists.size();
		}

	}

	/**
	 * onPostExecute runs on the UI thread and uses the badFile views found in onClick, so this
	 * must only be called after onClick has set them; it also ends the shared animation.
	 */
	public void oneTouchCleanBadFile() {
		new FeAsyncTask<Void, Void, Void>(mLister) {
			@Override
			protected Void doInBackground(Void... params) {
				clearUnusedFiles();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				badFile_ctv_sel.setVisibility(View.GONE);
				badFile_pb.setVisibility(View.GONE);
				text_badFile_Over.setVisibility(View.VISIBLE);
				startAnimation(false);
			}
		}.execute();

	}

	/**
	 * The result of clearSurfInternet is ignored, so the row shows as done whether or not clearing
	 * succeeded; the animation is left to the other task.
	 */
	public void oneTouchClean() {
		new FeAsyncTask<Void, Void, Void>(mLister) {
			@Override
			protected Void doInBackground(Void... params) {
				clearSurfInternet();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				surf_pb.setVisibility(View.GONE);
				surf_checkbox.setVisibility(View.GONE);
				text_surf_Over.setVisibility(View.VISIBLE);
			}
		}.execute();

	}

	private class DirChecker implements FileFilter {
		public boolean accept(File file) {
			return file.isDirectory();
		}
	}

	/**
	 * A name starting with "." also covers "." and "..". For example, with root "/sdcard", the
	 * path "/sdcard/Android" lowercases to "/sdcard/android" and is blacklisted. A directory
	 * holding ".nomedia" is likewise never deleted, though it is still walked.
	 */
	private boolean isQualifiedDirectory(File file) {
		return !file.getName().equals(".") && !file.getName().equals("..")
				&& !file.getName().startsWith(".") && !file.isHidden()
				&& !blackList.contains(file.getPath().toLowerCase())
				&& !(new File(file.getPath(), ".nomedia")).exists();
	}

	/**
	 * Dot-named and hidden files are never deleted, whatever their size or extension.
	 */
	private boolean isQualifiedFile(File file) {
		return !file.getName().startsWith(".") && !file.isHidden();
	}

	/**
	 * Entries are built from the primary storage root as returned; isQualifiedDirectory compares
	 * them with lowercased paths.
	 */
	private void getBlacklist() {
		String rootPath = Environment.getExternalStorageDirectory().getPath();
		blackList.add(rootPath + "/lost.dir");
		blackList.add(rootPath + "/android");
		blackList.add(rootPath + "/brut.googlemaps");
		blackList.add(rootPath + "/navione");
		blackList.add(rootPath + "/picstore");
	}

}
