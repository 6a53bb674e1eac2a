/*
 * Renders music rows and grid cells with per-item thumbnails. Names and size and date text come
 * from the music provider, with the default music icon given to processThumbnails. getThumbTag
 * keys each item by its file path. getThumb resolves a tag first from the shared thumbnail cache,
 * then by building the music thumbnail, and caches whatever it produced. The options menu keeps
 * only sort, batch, search and more.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.music;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.thumbnail.ThumbHelper;

public class MusicDataViewProvider extends LegacyDataViewProviderBase implements DataThumbViewProvider{


	@Override
	public String getTitle() {
		return getLister().getString(R.string.music);
	}
	
	@Override
	public String getTabName() {
		return getLister().getString(R.string.music);
	}

	@Override
	public void fillListItemView(ListViewHolder vh,int position) {
		
		MusicDataProvider mdp = (MusicDataProvider) this.getDataSource();
		vh.tv.setText(mdp.getName(position));
		
		// The info line is hidden in simple mode, for a null file, or when the lookup throws, so
		// reused holders never show stale text.
		if(!this.isSimpleList()){
			vh.tv_file_info.setVisibility(View.VISIBLE);
			File file;
			try {
				file = mdp.getFile(position);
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
		// The class music icon is passed as the fallback image for this row's thumbnail.
		processThumbnails(SkinUtil.getDrawable(R.drawable.class_music),
			vh.iv, position);


	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		MusicDataProvider m = (MusicDataProvider) this.getDataSource();
		vh.tv.setText(m.getName(position));
		
		processThumbnails(SkinUtil.getDrawable(R.drawable.class_music), vh.iv, position);
	}
	
	/**
	 * Menu ids left visible; all others from the shared menu table are hidden.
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
	public Drawable getThumb(String itemTag) {
		// A cache hit returns at once; only a miss triggers a new thumbnail.
		Drawable d = ThumbHelper.getCachedThumb(itemTag);
		if(d==null){
			try{
				d = getMusicThumb(itemTag);
			}catch (Throwable e) {
				ThumbHelper.clear();
				d = getLister().getResources().getDrawable(R.drawable.class_music);
			}
			ThumbHelper.cacheThumbDrawable(itemTag, d);
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		MusicDataProvider mdp = (MusicDataProvider) this.getDataSource();
		// The tag is the file path. An out-of-range position gives "" as the tag.
		return mdp.getPath(position);
	}

	@Override
	public int getMenuBarId(){
		return 12;
	}


}
