/*
 * Builds a list of ancestor directories of the fragment's current path and shows it as a dialog.
 * Picking an entry makes the current provider's page data go to the matching full path. Two lists
 * are filled side by side, display labels and full paths, so the clicked index selects the path.
 * showMenu walks the path string up to the root or the SMB server list, and showVfsMenu walks
 * parent logic files instead.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.util.ArrayListToArray;
import obbetra.filexpert.util.DirTreeHelper;

public class FastBackListener {
	List<String> mAbsolutePaths;

	public static void showMenu(final FileLister lister,
			final BaseFragment baseFragment) {
		final ArrayList<CharSequence> dirs = new ArrayList<CharSequence>();
		final List<String> fullDirs = new ArrayList<String>();
		// Entries run from the current directory toward the root, so index 0 is the current
		// directory itself.
		String dir = baseFragment.getCurrentPath();
		// The loop ends only on an empty name, the SMB servers path or "/", so getPreviousDir must
		// reach one of them.
		while (true) {
			String dirName = DirTreeHelper.getNameFromPath(dir);
			// An empty name means the path is already the root, so a "/" label is added as the
			// only remaining entry.
			if (dirName.equals("")) {
				dirName = "/";
				dirs.add(dirName);
				fullDirs.add(dir);
				break;
			} else {
				dirs.add(dirName);
				fullDirs.add(dir);
				dir = DirTreeHelper.getPreviousDir(dir);
				// The SMB server list is the top of that tree: its path is kept but its label is
				// replaced by the localized text.
				if (dir.equals("fe://smbservers")) {
					fullDirs.add(dir);
					dirs.add(lister.getString(R.string.smb_servers));
					break;
				} else if (dir.equals("/")) {
					dirName = "/";
					dirs.add(dirName);
					fullDirs.add(dir);
					break;
				}
			}
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new FastBackListener(fullDirs, lister).onMenuClick(lister,
						dirs, which, baseFragment.getRunningMode());
			}
		};
		new AlertDialog.Builder(lister).setTitle(R.string.directory)
				.setItems(ArrayListToArray.toArray(dirs), listener).show();
	}

	public static void showVfsMenu(final FileLister fl,
			final BaseFragment baseFragment) {
		final ArrayList<CharSequence> dirs = new ArrayList<CharSequence>();
		final List<String> fullDirs = new ArrayList<String>();

		String cpath = baseFragment.getCurrentPath();
		FeLogicFile cfile = FeLogicFileFactory.getFeLogicFile(cpath);
		if (cfile.isSupported()) {

			// Starts from the parent, so, unlike showMenu, the current directory itself is not
			// listed; the walk stops at the first parent whose path is null.
			while (cfile.getParentLogicFile().getPath() != null) {
				cfile = cfile.getParentLogicFile();
				// One unsupported ancestor aborts the menu with no dialog.
				if (!cfile.isSupported())
					return;
				String item = cfile.getName();
				// A root whose name is empty is labelled with the path separator.
				if (item.length() == 0)
					item = File.separator;
				dirs.add(item);
				fullDirs.add(cfile.getPath());
			}
			// With no listed parent, a single separator entry is shown that points to the current
			// path.
			if (dirs.isEmpty()) {
				dirs.add(File.separator);
				fullDirs.add(cfile.getPath());
			}
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new FastBackListener(fullDirs, fl).onMenuClick(fl, dirs,
							which, baseFragment.getRunningMode());
				}
			};
			new AlertDialog.Builder(fl).setTitle(R.string.directory)
					.setItems(ArrayListToArray.toArray(dirs), listener).show();
		}
	}

	/**
	 * Only the path list is kept; its order must match the labels shown in the dialog.
	 */
	public FastBackListener(List<String> dirs, FileLister fe) {
		this.mAbsolutePaths = dirs;
	}

	public void onMenuClick(Context context, ArrayList<CharSequence> menuItems,
			int which, int runningMode) {
		FileLister lister = (FileLister) context;
		String path = mAbsolutePaths.get(which);
		FeDataProvider p = lister.getCurrentProvider();
		// Navigation happens only for legacy providers; for any other provider the click does
		// nothing.
		if (p instanceof LegacyDataProviderBase) {
			LegacyDataProviderBase lpb = (LegacyDataProviderBase) p;
			// runningMode is read from the fragment at click time, not when the menu was built.
			lpb.mPageData.gotoDirGeneric(path, runningMode);
		}
	}
}
