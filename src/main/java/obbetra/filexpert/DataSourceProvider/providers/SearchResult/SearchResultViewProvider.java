/*
 * Draws file search results. Each list row shows the file name, the full path when the list is not
 * simple, and an image. Plain files get an image chosen by file type, and anything else gets the
 * folder drawable. Thumbnails are keyed by full path, and getThumb chooses an APK, image, video or
 * audio thumbnail by file type. The options menu is cut down to sort, batch and more.
 */
package obbetra.filexpert.DataSourceProvider.providers.SearchResult;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class SearchResultViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider {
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
		SearchResultDataProvider dataSource = (SearchResultDataProvider)getDataSource();
		// A simple list hides the path line, while the detailed list shows each file's full path
		// under its name.
		if (isSimpleList()) {
			vh.tv_file_info.setVisibility(View.GONE);
		}else {
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(dataSource.getPath(pos));
		}
		vh.tv.setText(dataSource.getName(pos));
		setItemImageView(vh.iv,pos);
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh,int pos) {
		gvh.tv.setText(getDataSource().getName(pos));
		setItemImageView(gvh.iv,pos);
	}
	
	/**
	 * Type 0 is a plain file and gets a type-based image, while any other type is drawn with the
	 * skin's folder drawable.
	 */
	private void setItemImageView(final ImageView iv,int pos){
		SearchResultDataProvider provider = (SearchResultDataProvider)getDataSource();
		FeLogicFile file = provider.getFile(pos);
		// type 0 is a plain file
		if (file.getType() == 0) {
			setImageBasedOnFileType(pos, iv);
		}else{
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		}
	}
	
	@Override
	public int getToolbarId() {
		return R.id.toolbar_search_result_list;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
    
	@Override
	public Drawable getThumb(String path) {
		return FileOperator.isApkPackage(path) ? getApkIcon(path) 
				: (FileOperator.isImageFile(path) ? getImageThumb(path)
						: (FileOperator.isVideoFile(path) ? getVideoThumb(path) 
								: (FileOperator.isAudioFile(path) ? getMusicThumb(path) : null)));
	}
	
	@Override
	public String getThumbTag(int dataSavePos) {
		SearchResultDataProvider p = (SearchResultDataProvider)getDataSource();
		// A position past the end yields a null path.
		return p.getPath(dataSavePos);
	}
	
	/**
	 * Ids of the system menu entries left visible for file results.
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
