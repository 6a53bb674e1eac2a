/*
 * Shows the contents of a remote OBEX FTP folder for a Bluetooth connection. The title is the
 * listing path from BtObexFtpClientDataProvider, and the tab name is the current folder's name.
 * List and grid rows both show the entry name, with a file-type icon for files and the skin's
 * folder icon otherwise. The options menu is cut down to the ids in menuArr, and getMenuBarId
 * returns 0.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.bluetooth;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class BtObexFtpClientDataViewProvider extends LegacyDataViewProviderBase {
	/**
	 * System menu ids that stay visible for this source; processOptionsMenu hides every other
	 * entry of FileLister.SYS_MENU_IMG.
	 */
	private	int		[] menuArr = {R.id.SYS_SORT , R.id.menu_grid_batch , R.id.menu_search , R.id.SYS_BATCH , R.id.SYS_CREATE , R.id.SYS_MORE};	

	@Override
	public String getTitle() {
	    BtObexFtpClientDataProvider bp = (BtObexFtpClientDataProvider ) getDataSource();
	    return bp.getListingPath();
	}

	@Override
	public String getTabName() {
		BtObexFtpClientDataProvider p = (BtObexFtpClientDataProvider) getDataSource();
	    FeLogicFile f = p.getCurrentPathLogicFile();
		// Falls back to the bluetooth label when the provider has no current path logic file.
		return f != null ? f.getName() : getLister().getString(R.string.bluetooth);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		BtObexFtpClientDataProvider bp = (BtObexFtpClientDataProvider ) getDataSource();
		String name = bp.getName(position);
		lvh.tv.setText(name);
		// The info line is hidden, so a row shows only the icon and the name.
		lvh.tv_file_info.setVisibility(View.GONE);
		if(bp.isFile(position)){
			setImageBasedOnFileType(position, lvh.iv);
		}else{
			lvh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		BtObexFtpClientDataProvider bp = (BtObexFtpClientDataProvider ) getDataSource();
	    vh.tv.setText(bp.getName(position));
	    if(bp.isFile(position)){
	        setImageBasedOnFileType(position, vh.iv);
	    }else{
	    	vh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
	    }        
	}

	private boolean needMenu(int id){
		 for (int i = 0; i < menuArr.length; i++) {
			if(menuArr[i] == id){
				return true;
			}
		 }
		 return false;
	 }	
	@Override
	public void processOptionsMenu(Menu menu) {
		// Walks the first column of SYS_MENU_IMG, looks each id up in the menu and shows it only
		// when needMenu finds it in menuArr.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if(needMenu(id)){
				m.setVisible(true);
			}else{
				m.setVisible(false);
			}
		}
		
	}
	
	@Override
	public int getMenuBarId() {
		return 0;
	}		
}
