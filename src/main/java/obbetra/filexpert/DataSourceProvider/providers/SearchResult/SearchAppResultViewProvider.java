/*
 * Draws the rows and tiles for app search results. Each row shows the app label and its installed
 * version, each tile shows only the label, and both hand the image view to processThumbnails.
 * getThumbTag supplies the package name as the thumbnail key, and getThumb turns that key into the
 * app icon, falling back to the default activity icon. The options menu is trimmed to sort, batch
 * and more.
 */
package obbetra.filexpert.DataSourceProvider.providers.SearchResult;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class SearchAppResultViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider {

	@Override
	public String getTitle() {
		return getLister().getString(R.string.search_result);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.search);
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int pos) {
		SearchAppResultDataProvider dataSource = (SearchAppResultDataProvider)getDataSource();
		vh.tv.setText(dataSource.getName(pos));
		vh.tv_file_info.setVisibility(View.VISIBLE);
		// Version text is looked up by package name, so a position out of range asks for the
		// version of the empty package name.
		vh.tv_file_info.setText(getLister().getString(R.string.installed_ver)+ FePackage.getVersion(dataSource.getPackageName(pos), getLister().getPackageManager()));
		setItemImageView(vh.iv,pos);
	}

	protected void setItemImageView(ImageView iv,int pos){
		// Passes the default activity icon together with the view and position to
		// processThumbnails.
		processThumbnails(getLister().getPackageManager().getDefaultActivityIcon(), iv,pos);
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int pos) {
		SearchAppResultDataProvider dataSource = (SearchAppResultDataProvider)getDataSource();
		vh.tv.setText(dataSource.getName(pos));
		setItemImageView(vh.iv,pos);
	}
	
	@Override
	public int getToolbarId() {
		return R.id.rv_toolbar_apps;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	
	
	@Override
	public Drawable getThumb(String tag) {
		PackageManager pm = getLister().getPackageManager(); 
		Drawable ico;
		if (tag == null || tag.length() == 0) {
			ico = pm.getDefaultActivityIcon();
		} else {
			try {
				ico = pm.getApplicationIcon(tag);
				if (ico == null ) {
					ico = pm.getDefaultActivityIcon();
				}
			} catch (PackageManager.NameNotFoundException e) {
				ico = pm.getDefaultActivityIcon();
				
			}
		}
		return ico;
	}
	
	@Override
	public String getThumbTag(int dataSavePos) {
		SearchAppResultDataProvider dataSource = (SearchAppResultDataProvider)getDataSource();
		ApplicationInfo ai = dataSource.getRawData(dataSavePos);
		return ai == null ? "" : ai.packageName;
	}


	/**
	 * Ids of the system menu entries left visible for app results.
	 */
	private int[] menuArr = {R.id.SYS_SORT, R.id.menu_grid_batch, R.id.SYS_MORE};
	
	private boolean needMenu(int id){
		boolean hasFound = false;
		for (int i=0; i<menuArr.length; i++) {
			if (menuArr[i] == id) {
				hasFound = true;
				break;
			}
		}
		return hasFound;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i=0; i<FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (needMenu(id)) {
				m.setVisible(true);
			}else {
				m.setVisible(false);
			}
		}
	}
}
