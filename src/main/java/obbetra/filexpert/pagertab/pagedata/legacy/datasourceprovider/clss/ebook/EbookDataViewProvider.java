/*
 * Renders the e-book tab. The title and tab name come from one string resource. List rows show the
 * name plus, outside simple-list mode, the file size and last-modified text from disk. Grid cells
 * show the name and a type icon. The options menu is reduced to sort, batch, search and more. The
 * data source is cast to the e-book provider, so this view must be paired with one.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.ebook;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.MyDocFsDataProvider;

public class EbookDataViewProvider extends LegacyDataViewProviderBase{

	
	@Override
	public String getTitle() {
		return getLister().getString(R.string.e_book);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.e_book);
	}

	@Override
	public void fillListItemView(ListViewHolder vh,int position) {
		EbookDataProvider d = (EbookDataProvider) getDataSource() ;
		vh.tv.setText(d.getName(position));
		
		// In every failure path the info line is set to GONE: simple mode, a null file, or a
		// thrown lookup. A reused holder therefore never shows stale text.
		if(!this.isSimpleList()){
			MyDocFsDataProvider mfp = (MyDocFsDataProvider) this.getDataSource();
			vh.tv_file_info.setVisibility(View.VISIBLE);
			File file;
			try {
				file = mfp.getFile(position);
				if (file != null) {
					vh.tv_file_info.setText(FeUtil.getFileSizeShowStr(file.length()) + " | " +  FeUtil.getLastModifiedString(file.lastModified()));
				} else {
					vh.tv_file_info.setVisibility(View.GONE);
				}
			} catch (FileNotFoundException e) {
				vh.tv_file_info.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {
			vh.tv_file_info.setVisibility(View.GONE);
		}
		setImageBasedOnFileType(position, vh.iv);
		
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		EbookDataProvider d = (EbookDataProvider) getDataSource() ;
		gvh.tv.setText(d.getName(position));
		setImageBasedOnFileType(position, gvh.iv);
	}
	
	/**
	 * Menu ids left visible; all other ids in the shared menu table are hidden.
	 */
	private int [] menuArr = new int[]{
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE,
	};


	private boolean needMenu(int id){
		for(int i = 0 ; i < menuArr.length;i++){
			if(menuArr[i] == id){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		// For each row of the shared table, only column 0, the menu id, is checked against
		// menuArr.
		for(int i = 0 ; i < FileLister.SYS_MENU_IMG.length;i++){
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
	public int getMenuBarId(){
		return 12;
	}

}
