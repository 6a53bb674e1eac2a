/*
 * Browses the entries of an archive, using a static list of every entry path (mZipRootList) that
 * must be supplied through setMZipRootList before browsing. gotoDir asks Compressor for the
 * children of a directory and keeps them in list. getContentsNames turns those paths into display
 * names and caches them in names, which getName then reads by index, so it must run first.
 * Clicking an entry that ends with a separator goes into it, and a long press opens the unzip
 * menu. The two static fields are shared by every instance.
 */
package obbetra.filexpert.dataprovider.rar;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.compressor.Compressor;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.popupmenu.Listeners.UnzipDirMenuListener;

public class RarDataProvider extends LegacyDataProviderBase {

	
	/**
	 * Passed as the archive root to the unzip menu on a long press; no code in this class assigns
	 * it.
	 */
	public static String roothPath;
	public static List<String> mZipRootList = null;
	private List<String> list;
	private List<String> names = new ArrayList<String>();
	

	public RarDataProvider(LegacyPageData<?> mPageData,DataViewProvider mainView) {
		super(mPageData,(LegacyDataViewProviderBase)mainView);
	}

	public static void setMZipRootList(List<String> list) {
		mZipRootList = list;
	}
	
	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE mode) {
		List<String> result = Compressor.getChildNames(
				mZipRootList, dir);
		// A null result keeps the previous list and current path unchanged and reports -1.
		if(result==null){
			return -1;
		}else{
			list = result;
			setCurrentPath(dir);
			return list.size();
		}
	}
	
	@Override
	public void sortResultIfNeeded() {
		
	}

	@Override
	public int getHandleMode() {
		return Mode.RAR_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		// The same list object is reused and refilled on each call, keeping its indices in step
		// with list.
		names.clear();
		for (int i = 0; i < list.size(); i++) {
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
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		String temp = list.get(position);
		// The entry needs a '/', e.g. "a/b/c.txt" gives zipname "a" and to "b/c.txt", the path
		// inside the archive that the menu receives.
		String zipname = temp.substring(0,temp.indexOf("/"));
		String to = temp.substring(zipname.length()+1);
		
		//显示长按压缩文件夹后的菜单
		UnzipDirMenuListener.showMenu(roothPath, to, getLister());
		return true;
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(list==null || list.size()==0 || (position >list.size())){return;}
		String dir = list.get(position);	
		// Only directory entries, which end with the separator, navigate; clicking a file entry
		// does nothing.
		if(dir.endsWith(File.separator)){
			mPageData.gotoDirGeneric(dir, getHandleMode());
		}
	}

	public String getPath(int position){
		if(list==null || list.size()<=0 ||(position >=list.size())){
			return null;
		}
		
		return list.get(position);
	}

	/**
	 * Matches on the last path component and returns the first hit, e.g. "a/b/" has the name "b".
	 */
	public String getPath(String name){

		if(list==null || list.size()<=0){
			return null;
		}
		File file;
		for(int  i = 0; i < list.size();i++){
			file = new File(list.get(i));
			if(file.getName().equals(name)){
				return list.get(i);
			}
		}
		return null;
	}
	public String getReadablePath(){
		return getCurrentPath();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}


}
