/*
 * Browses one level of an archive's entry tree. The tree is held in lister.mZipRootList, and
 * Compressor.getChildNames lists the children of a path. list holds full entry paths, where a
 * trailing separator marks a directory; names holds their last path segments. Call gotoDir first,
 * then getContentsNames, because getName reads names, which only getContentsNames fills.
 */
package obbetra.filexpert.DataSourceProvider.providers.rar;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.Compressor.Compressor;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.PopupMenu.Listeners.UnzipDirMenuListener;

public class RarDataProvider extends FeDataProviderBase {
	private List<String> list = new ArrayList<String>();
	private List<String> names = new ArrayList<String>();
	private FileLister lister;
	public RarDataProvider(FileLister lister,
                           DataViewProvider dataViewProvider, int tabId) {
		super(lister, dataViewProvider, tabId);
		this.lister = lister;
	}

	public String path;

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE de) {
		if (!list.isEmpty()) {
			list.clear();
		}
		// Replaces list outright, so the clear above only empties the old list object.
		list = Compressor.getChildNames(lister.mZipRootList, path);
		int i;
		// An unknown path gives an empty listing and -1, and leaves path at the last good
		// directory.
		if (list == null) {
			list = new ArrayList<String>();
			i = -1;
		} else {
			this.path = path;
			i = list.size();
		}
		return i;
	}
	/**
	 * Used as the first argument to the unzip menu on long press. It is static, so it is shared by
	 * every instance.
	 */
	public static String roothPath;

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public void sortResultIfNeeded() {

	}

	@Override
	public int getHandleMode() {
		return 23;
	}

	@Override
	public List<String> getContentsNames() {
		if (!names.isEmpty()) {
			names.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			// File drops the trailing separator, so "a.rar/dir/" is named "dir".
			File file = new File(list.get(i));
			names.add(file.getName());
		}
		return names;
	}

	@Override
	public String getName(int index) {
		return names.get(index);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
		boolean isDir;
		String FullPath = list.get(position);  //获取到的当前选项值
		//判断是文件夹还是文件
		if(list.get(position).endsWith(File.separator))
		{
			isDir=true;
		}
		else {
			isDir=false;
		}

		// Removes the first segment, the archive name. For example, "a.rar/dir/x.txt" gives
		// zipname "a.rar" and from "dir/x.txt".
		String zipname = FullPath.substring(0,FullPath.indexOf("/")); //分割到压缩文件名称
		int zipnamelen= zipname.length();
		String from = FullPath.substring(zipnamelen+1);

		UnzipDirMenuListener.showMenu(roothPath,from+"",lister);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
		if (list != null && list.size() != 0 && position <= list.size()) {
			String dir = list.get(position);
			// Only directory entries navigate, re-entering with handle mode 23, the same value
			// getHandleMode returns. Clicking a file does nothing.
			if (dir.endsWith(File.separator)) {
				getLister().gotoDirGeneric(dir, DIR_ENTER_MODE.FORWARD,
						23);
			}
		}
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	public String getPath(int index) {
		String s;
		if (list != null && list.size() > 0 && index < list.size()) {
			s = list.get(index);
		} else {
			s = null;
		}
		return s;
	}

	/**
	 * Matches on the last segment and returns the first entry that has it.
	 */
	public String getPath(String name) {
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				File file = new File(list.get(i));
				if (file.getName().equals(name)) {
					return list.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the path of the last successful gotoDir, or null before one has succeeded.
	 */
	public String getListingPath() {
		return path;
	}


}
