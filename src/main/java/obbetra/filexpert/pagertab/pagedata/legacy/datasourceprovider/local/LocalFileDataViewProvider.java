/*
 * Renders a local directory listing for one page. fillViewData loads the data source's entry names
 * into an adapter, and the list and grid fill methods populate each row from the data source by
 * position. getThumbTag supplies a path that getThumb turns into a type-specific thumbnail, and
 * processOptionsMenu leaves visible only the ids held in menuArr. Several methods cast the data
 * source to LocalFileDataProvider, so the provider must be built with one.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

import obbetra.filexpert.util.DirTreeHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.FePathDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class LocalFileDataViewProvider extends LegacyDataViewProviderBase implements
		DataThumbViewProvider {
	
	/**
	 * Options-menu ids that stay visible on this page; processOptionsMenu hides any id in
	 * FileLister.SYS_MENU_IMG that is absent here.
	 */
	private int[] menuArr = {R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search, R.id.SYS_BATCH, 
			R.id.SYS_CREATE, R.id.SYS_MORE};

	public LocalFileDataViewProvider(LegacyPageData dp, LegacyDataProviderBase data) {
		super(dp,data);
	}
	
	public LocalFileDataViewProvider() {
		super();
	}
	
	@Override
	public void fillListItemView(ListViewHolder holder,int position) {
		LocalFileDataProvider dataSource = (LocalFileDataProvider) this.getDataSource();
		if (isSimpleList()) {
			holder.tv_file_info.setVisibility(View.GONE);
		} else {
			holder.tv_file_info.setVisibility(View.VISIBLE);
			String s = dataSource.getPath(position);
			if (s != null) {
				try {
					// A null File leaves the info line visible with whatever text the recycled
					// holder already had.
					File f = dataSource.getFile(position);
					if (f != null) {
						if (f.isDirectory()) {
							holder.tv_file_info.setText(FeUtil.getLastModifiedString(f.lastModified()));
						} else {
							holder.tv_file_info.setText(FeUtil.getFileSizeShowStr(f.length()) 
									+ " | " + FeUtil.getLastModifiedString(f.lastModified()));
						}
					}
				} catch (Exception e) {
					holder.tv_file_info.setVisibility(View.GONE);
				}
			} else {
				holder.tv_file_info.setVisibility(View.GONE);
			}
		}
		
		// Name and icon are set in every mode, after the info line is decided.
		holder.tv.setText(dataSource.getName(position));
		setItemImageView(holder.iv, position);
	}
	
	@Override
	public void fillGridItemView(GridViewHolder gridViewHolder, int position) {
		LegacyDataProviderBase p = this.getDataSource();
		gridViewHolder.tv.setText(p.getName(position));
		setItemImageView(gridViewHolder.iv, position);
	}
	
	@Override
	public void fillViewData(ArrayAdapter<String> adapter) {
		LegacyDataProviderBase dataSource = this.getDataSource();
		List<String> names = dataSource.getContentsNames();
		boolean showHidden = FeApp.getSettings().isShowHiddenDirs();
		adapter.clear();
		if (names != null) {
			for (int index = 0; index < names.size(); index++) {
				String name = names.get(index);
				if (showHidden) {
					adapter.add(name);
				} else {
					if (name.charAt(0) != '.') {
						adapter.add(names.get(index));
					}
				}
			}
		}
	}
	
	/**
	 * Anything that is not a regular file, including directories and paths that do not exist, gets
	 * the folder icon; regular files get an icon chosen by file type.
	 */
	private void setItemImageView(ImageView iv, int position) {
		LocalFileDataProvider provider = (LocalFileDataProvider) this.getDataSource();
		File file = provider.getFile(position);
		if (file.isFile()) {
			setImageBasedOnFileType(position, iv);
		} else {
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		}
	}
	
	@Override
	public String getTitle() {
		String path = ((LocalFileDataProvider) this.getDataSource()).getListingPath();
		if (path == null) {
			path = "";
		}
		return path;
	}

	@Override
	public Drawable getThumb(String itemTag) {
		String path = itemTag;
		Drawable sourceBitmapdrawable = null;
		
		if (FileOperator.isApkPackage(path)) {
			sourceBitmapdrawable = getApkIcon(path);
		} else if (FileOperator.isImageFile(path)) {
			sourceBitmapdrawable = getImageThumb(path);
		} else if (FileOperator.isVideoFile(path)) {
			sourceBitmapdrawable = getVideoThumb(path);
		} else if (FileOperator.isAudioFile(path)) {
			sourceBitmapdrawable = getMusicThumb(path);
		}
		return sourceBitmapdrawable;
	}

	@Override
	public String getThumbTag(int index) {
		FePathDataProvider provider = (FePathDataProvider) this.getDataSource();
		return provider.getPath(index);
	}

	@Override
	public String getTabName() {
		LocalFileDataProvider lp = (LocalFileDataProvider) this.getDataSource();
		String path = lp.getListingPath();
		return ( path== null)? getLister().getString(R.string.file_dir) : DirTreeHelper.getNameFromPath(path);
	}
	
	/**
	 * Linear scan of menuArr; the array is small and fixed.
	 */
	private boolean needMenu(int id){
		for(int i = 0;i < menuArr.length;i++){
			if (menuArr[i] == id)
				return true;
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(id);
			if (needMenu(id)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
	}

	@Override
	public int getMenuBarId() {
		return R.id.toolbar_file_operate;
	}
	
}
