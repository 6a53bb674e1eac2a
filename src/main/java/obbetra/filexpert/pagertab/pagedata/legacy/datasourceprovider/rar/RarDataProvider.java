/*
 * Lists the entries of an archive one directory level at a time for a paged list view. gotoDir
 * asks Compressor for the children of a directory within the lister's archive root list and stores
 * their full paths. getContentsNames derives display names from those paths, and getName, getPath
 * and both click handlers index into the same stored lists. An entry whose path ends in the file
 * separator counts as a directory, and clicking it navigates forward into it. Because getName
 * reads the names cache, getContentsNames must run after each gotoDir for names to match the
 * listing.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.rar;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.compressor.Compressor;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.popupmenu.Listeners.UnzipDirMenuListener;

public class RarDataProvider extends LegacyDataProviderBase
{
	/**
	 * Static, so every instance shares it; it is passed to the unzip menu on long click.
	 */
	public static String roothPath;
	public String path;
	/**
	 * Full entry paths of the current directory as returned by Compressor; adapter positions index
	 * directly into it.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Last path segments of list, rebuilt on every getContentsNames call.
	 */
	private List<String> names = new ArrayList<String>();

	public RarDataProvider (LegacyPageData pageData,
			DataViewProvider viewProvider)
	{
		super (pageData,(LegacyDataViewProviderBase)viewProvider);
		init();
	}

	private void init()
	{
		setToolbarClient(new RarToolbarClient(this));
	}

	private static class RarToolbarClient extends DefaultLegacyToolbarClient
	{
		public RarToolbarClient (LegacyDataProviderBase provider)
		{
			super(provider);
		}

		@Override
		public int getSelectToolbarId()
		{
			return R.id.toolbar_rar_file_view;
		}
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE enterMode)
	{
		// Returns the child count and records dir as the listing path, or returns -1 when
		// Compressor yields null; on failure list becomes empty and path keeps the previous
		// directory.
		int ret = -1;
		if (!list.isEmpty()){
			list.clear();
		}
		list = Compressor.getChildNames(getLister().mZipRootList,dir);
		if(list==null){
			list = new ArrayList<String>();
			ret=-1;
		}else{
			path=dir;
			ret= list.size();
		}
		return ret;
	}

	@Override
	public boolean isNeedBackgroudRunning()
	{
		return true;
	}

	@Override
	public void sortResultIfNeeded()
	{
	}

	@Override
	public int getHandleMode()
	{
		return 23;
	}

	@Override
	public List<String> getContentsNames()
	{
		// Cleared before refilling so repeated calls don't append duplicates; the same list object
		// is returned each time, so a caller holding it sees later rebuilds.
		if (!names.isEmpty())
		{
			names.clear();
		}
		for (int i=0;i<list.size();i++){
			// File.getName keeps the text after the last separator, e.g. "a.rar/docs/readme.txt"
			// gives "readme.txt".
			File f = new File(list.get(i));
			names.add(f.getName());
		}
		return names;
	}

	@Override
	public String getName(int index)
	{
		return names.get(index);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		String FullPath=list.get(position);
		boolean isDir=false;
		if (list.get(position).endsWith(File.separator)){
			isDir=true;
		}
		// Splits at the first "/" into the archive name and the path inside it, e.g.
		// "a.rar/docs/x.txt" gives "a.rar" and "docs/x.txt".
		String zipname=FullPath.substring(0,FullPath.indexOf("/"));
		String from=FullPath.substring(zipname.length()+1)+"";
		UnzipDirMenuListener.showMenu(roothPath,from, getLister());
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		if (list==null||list.size()==0||(position>list.size())){
		    return;
		}
		String path = list.get(position);
	    // Only directory entries react to a click; it re-enters this provider with the same handle
	    // mode that getHandleMode reports.
	    if (path.endsWith(File.separator)){
		mPageData.gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, 23);
	    }
	}

	@Override
	public boolean isSingleInstance()
	{
		return false;
	}
	/**
	 * Null for an empty list or an index at or past the end.
	 */
	public String getPath(int index){
		if(list==null||list.size()<=0||index>=list.size()){
			return null;
		}
		String path=list.get(index);
		return path;
	}
	/**
	 * Returns the first entry whose last path segment equals name, or null if none does.
	 */
	public String getPath(String name){
		File f;
		if(list==null||list.size()<=0){
			return null;
		}
		for (int i=0;i<list.size();i++){
			f= new File(list.get(i));
			if (f.getName().equals(name)){
				return list.get(i);
			}
		}
		return null;
	}
	/**
	 * Directory given to the last successful gotoDir; null before any.
	 */
	public String getListingPath(){
		return path;
	}
}
