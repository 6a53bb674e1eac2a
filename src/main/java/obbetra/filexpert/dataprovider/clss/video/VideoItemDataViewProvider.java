/*
 * Renders rows and grid cells for VideoItemDataProvider and supplies video thumbnails. Names,
 * sizes and modification times are read from the provider by position. Thumbnails are keyed by
 * path through getThumbTag and kept in the lister's LRU cache. The readable path and the tab name
 * both come from the provider's mapping key.
 */
package obbetra.filexpert.dataprovider.clss.video;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;

public class VideoItemDataViewProvider extends ThumbDataViewProviderBase {
	@Override
	public String getReadablePath() {
		VideoItemDataProvider dataProvider = (VideoItemDataProvider) getDataSource();
		String result = dataProvider.getReadablePath();
		// A null path is shown as an empty string.
		if(result == null) result = "";
		return result;
	}
	@Override
	public String getTabName() {
		VideoItemDataProvider dataProvider = (VideoItemDataProvider) getDataSource();
		String result = dataProvider.getReadablePath();
		if(result == null) result = "";
		return result;
	}
	
	@Override
    public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
    	VideoItemDataProvider mdp = (VideoItemDataProvider) getDataSource();

		try {
			File file = mdp.getFile(position);
        	// A null file means the position is past the end or has no path: the info line is
        	// hidden, and the name and thumbnail are still set.
        	if(file != null) {
        		// Simple lists hide the size and date line.
        		if(!isSimpleList()) {
            		vh.tv_file_info.setVisibility(View.VISIBLE);
            		// Shows the pretty size and the last-modified date joined by " | ".
            		vh.tv_file_info.setText(FeUtil.getPrettyFileSize(file.length()) + " | " + 
            				FeUtil.getLastModifiedString(file.lastModified()));
        		}
            	else vh.tv_file_info.setVisibility(View.GONE);
            	vh.tv.setText(mdp.getName(position));
            	processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_video_icon), vh.iv, position);
        	} else {
        		vh.tv_file_info.setVisibility(View.GONE);
        		vh.tv.setText(mdp.getName(position));
        		processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_video_icon), vh.iv, position);
        	}
		} catch (FileNotFoundException e) {
			vh.tv_file_info.setVisibility(View.GONE);
			vh.tv.setText(mdp.getName(position));
			processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_video_icon), vh.iv, position);
			e.printStackTrace();
		}
    }
	
	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_video_icon), vh.iv, position);
	}
	
	@Override
	public Drawable getThumb(String path) {
		// A cache hit returns without decoding the video again.
		Drawable d = getLister().getLruCache().get(path);
		if(d == null) {
			try {
				d = getVideoBitmap(path);
			}
			catch(Throwable e) {
				d = getLister().getResources().getDrawable(R.drawable.img_class_video_icon);
			}
			// A null bitmap is not cached, so the next call tries again.
			if(d == null) return null;
			getLister().getLruCache().put(path, d);
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		VideoItemDataProvider dataProvider = (VideoItemDataProvider) getDataSource();
		return dataProvider.getPath(position);
	}

	@Override
	public int getMenuBarId() {
		return 12;
	}
}
