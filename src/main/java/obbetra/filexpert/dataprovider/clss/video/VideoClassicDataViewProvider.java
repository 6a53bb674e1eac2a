/*
 * Draws the video folder entries produced by VideoClassicDataProvider in list and grid layouts. It
 * takes names from the data source and reads file counts and first-file paths straight from the
 * provider's static mappingList, by the same position. Thumbnails are looked up by the first
 * video's path and cached in the lister's LRU cache.
 */
package obbetra.filexpert.dataprovider.clss.video;

import android.graphics.drawable.Drawable;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;

public class VideoClassicDataViewProvider extends ThumbDataViewProviderBase {
	
	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.video_local);
	}
	
	@Override
	public String getTabName(){
		return getLister().getString(R.string.video_local);
	}

	@Override
	public int getMenuBarId() {
		return 13;
	}

	@Override
	public boolean shouldShowPath() {
		return false;
	}
	
	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {

		vh.tv.setText(getDataSource().getName(position));
		processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_video_icon), vh.iv,  position);
	}
	
	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {

		String name = getDataSource().getName(position);
		try {
			int size = 0;
			if (name != null) {
				size = VideoClassicDataProvider.mappingList.get(position).getValue().childFile.size();
			}
			// A grid label joins the name and file count, for example "Camera (12)". The YouTube
			// entry later drops the count, because its list holds only a null placeholder.
			String textName = name + " (" + size + ")";
			if(name.equals(getLister().getString(R.string.all_video))){
				vh.iv.setImageResource(R.drawable.img_class_video_icon);
			}else{
				// YouTube is recognised by both its label and the "52" id, so a real bucket with
				// the same display name still gets a thumbnail.
				if(name.equals(FileLister.getInstance().getString(R.string.video_youtube)) && VideoClassicDataProvider.mappingList.get(position).getValue().forderId.equals("52")){
					vh.iv.setImageResource(R.drawable.img_sub_youtube_video_icon);
					textName = name;
				}else{ 
					processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_video_icon), vh.iv,  position); 
				}
			}
			vh.tv.setText(textName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public String getThumbTag(int position) {
    	String firstVideo = null;
    	
    	try {
        	// Uses the first file's path as the thumbnail key. For the YouTube entry the first
        	// element is null, the call throws, and the tag stays null.
        	firstVideo = VideoClassicDataProvider.mappingList.get(position).getValue().childFile.get(0).getPath();
		} catch (Exception e) {
		}
		
		return firstVideo;
	}
	
	@Override
	public Drawable getThumb(String path){
		Drawable mBitmap = getLister().getLruCache().get(path);
		if (mBitmap == null) {
			try{
				mBitmap = getVideoBitmap(path);
			}catch(Throwable t){
				mBitmap = getLister().getResources().getDrawable(R.drawable.img_class_video_icon);
			}
			
			// A null result from getVideoBitmap is not cached, so the next call tries to decode
			// again.
			if(mBitmap == null){
				mBitmap = null;
			}else{
				getLister().getLruCache().put(path, mBitmap);
			}
		}
		return mBitmap;
	}
	
}
