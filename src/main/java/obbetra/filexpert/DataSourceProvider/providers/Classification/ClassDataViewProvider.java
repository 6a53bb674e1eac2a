/*
 * Draws the category screens of ClassDataProvider as list or grid rows and names the current
 * screen in the title and the tab. Each row takes its name and icon from the provider by position.
 * Storage rows are recognized by their localized title and get an extra free/total size line. The
 * options menu hides every system item except the ones in menuArr.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification;

import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;

import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class ClassDataViewProvider extends FeDataViewProviderBase {
	  
	/**
	 * System menu ids that processOptionsMenu leaves visible; all other ids are hidden.
	 */
	private int[] menuArr = {R.id.SYS_MORE};
	
	@Override
	public String getTitle(){
        String path = getLister().getCurrentPath();
        
        String name = null;
        
		if ( path == null ){
			name = getLister().getString(R.string.home);
		}else if ( path.equals(ClassDataProvider.HomeURL) ){
			name = getLister().getString(R.string.home);
		}else if ( path.equals(ClassDataProvider.MyFileURL)){
			name = getLister().getString(R.string.myfile);
		}else if ( path.equals(ClassDataProvider.MyDocsURL)){
			name = getLister().getString(R.string.mydoc);
		}else if ( path.equals( ClassDataProvider.ToolURL ) ){
			name = getLister().getString(R.string.tool);
		}
		else if ( path.equals( ClassDataProvider.ShareURL ) ){
			name = getLister().getString(R.string.share);
		}
		else if ( path.equals( ClassDataProvider.NetworkURL ) ) {
			name = getLister().getString(R.string.remote);
		}else{
			name = getLister().getString(R.string.home);
		}
		return name;
	}
	
	@Override
	public void fillListItemView( FeDataViewProviderBase.ListViewHolder iv,  int position ){
		// The data source must be a ClassDataProvider, or the cast throws.
		ClassDataProvider provider = (ClassDataProvider) getDataSource();
		String name = provider.getName(position);
		iv.tv.setText(provider.getName(position));
		// Rows are matched by their displayed localized text, not by index, so the size line
		// follows the storage row wherever it sits in the list.
		if ( name.equals( getLister().getString(R.string.sdcard)) ){
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(getSdCardInfo() );
		}else if ( name.equals(getLister().getString(R.string.emmc)) ) {
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(getEMMCInfo() );
		}else if ( name.equals(getLister().getString(R.string.sdcard_ext)) ) {
			iv.tv_file_info.setVisibility(View.VISIBLE);
			iv.tv_file_info.setText(getSdcardExtInfo() );
		}else{
			// Non-storage rows have their info line hidden explicitly rather than left in its
			// previous state.
			iv.tv_file_info.setVisibility(View.GONE);
		}
		
		iv.iv.setImageDrawable(SkinUtil.getDrawable(provider.getClassImageResource(position) ) );	 	
	}
	
	@Override
	public void fillGridItemView( FeDataViewProviderBase.GridViewHolder iv,  int position ){
		ClassDataProvider provider = (ClassDataProvider) getDataSource();
		iv.tv.setText(provider.getName(position));	
		iv.iv.setImageDrawable(SkinUtil.getDrawable(provider.getClassImageResource(position) ) );	
	}
	
	/**
	 * Uses the same path-to-name mapping as getTitle.
	 */
	@Override  
	public String getTabName(){
        String path = getLister().getCurrentPath();
        
        String name = null;
        
		if ( path == null ){
			name = getLister().getString(R.string.home);
		}else if ( path.equals(ClassDataProvider.HomeURL) ){
			name = getLister().getString(R.string.home);
		}else if ( path.equals(ClassDataProvider.MyFileURL)){
			name = getLister().getString(R.string.myfile);
		}else if ( path.equals(ClassDataProvider.MyDocsURL)){
			name = getLister().getString(R.string.mydoc);
		}else if ( path.equals( ClassDataProvider.ToolURL ) ){
			name = getLister().getString(R.string.tool);
		}
		else if ( path.equals( ClassDataProvider.ShareURL ) ){
			name = getLister().getString(R.string.share);
		}
		else if ( path.equals( ClassDataProvider.NetworkURL ) ) {
			name = getLister().getString(R.string.remote);
		}else{
			name = getLister().getString(R.string.home);
		}
		return name;
	}
	
	
	@Override 
	public int getToolbarId(){
		return R.id.toolbar_main_page;
	}
	
	@Override
	public boolean isToolbarAlwaysOnTop(){
		return true;
	}
	
	private String getSdCardInfo() {
		final String scdDir = Environment.getExternalStorageDirectory().getPath();
		return getInfo(scdDir);
	}
	
	/**
	 * Checks only /mnt/emmc; on a device that has just /emmc, getDriveInfo returns an empty
	 * string.
	 */
	private String getEMMCInfo() {
		return getDriveInfo("/mnt/emmc");
	}
	
	private String getSdcardExtInfo() {
		ClassDataProvider p = (ClassDataProvider) getDataSource();
		return getDriveInfo( p.getExternalSdCardPath() );
	}
	
	/**
	 * Returns an empty string when the path does not exist, so the row shows a blank info line.
	 */
	private String getDriveInfo( String path ){
		File dir = new File(path);
		if ( dir.exists() ){
			return getInfo( dir.getAbsolutePath() );
		}else{
		    return "";
		}
	}
	
	/**
	 * Builds text shaped as "<free size> <free label>/ <total size> <total label>", with each size
	 * trimmed by FeUtil formatting.
	 */
	private String getInfo( String path ) {
		final String scdDir = path;

		String freeSize = FeUtil.getFileSizeShowStr(
				FeUtil.getDirFreeSize(scdDir)).trim()
				+ " "
				+ getLister().getString(R.string.free);
		String totalSize = FeUtil.getFileSizeShowStr(
				FeUtil.getDirTotalSize(scdDir)).trim()
				+ " "
				+ getLister().getString(R.string.total);

		String text = freeSize + "/ " + totalSize;
		return text;
	}
	
	
	/**
	 * Linear scan of menuArr for id.
	 */
	private boolean needMenu(int id){
		for ( int i = 0; i < menuArr.length; i ++){
			if ( menuArr[i] == id ){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		  // Every id in FileLister.SYS_MENU_IMG is looked up, and each item is shown only if
		  // needMenu accepts its id.
		  for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i ++){
			   int id = FileLister.SYS_MENU_IMG[i][0];
			   MenuItem m = menu.findItem(id);
			   if ( needMenu(id) ){
				   m.setVisible(true);
			   }else{
			       m.setVisible(false) ;
			   }
		  }
	}
}
