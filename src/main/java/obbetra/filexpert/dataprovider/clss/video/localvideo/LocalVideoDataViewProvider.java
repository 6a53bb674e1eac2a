/*
 * Draws local video rows for list and grid layouts, reading names and files by position from
 * LocalVideoDataProvider and loading thumbnails through the base class. getThumb serves thumbnails
 * from the activity's LRU cache and builds and caches one on a miss; the generic video icon is the
 * default image and also the result when building a thumbnail throws.
 */
package obbetra.filexpert.dataprovider.clss.video.localvideo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;

public class LocalVideoDataViewProvider extends ThumbDataViewProviderBase {

    public LocalVideoDataViewProvider() {

    }

    @Override
    public String getReadablePath() {
        return getLister().getString(R.string.video_local);
    }

    @Override
    public String getTabName() {
        return getLister().getString(R.string.video_local);
    }

    @Override
    public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
        final LocalVideoDataProvider mdp = (LocalVideoDataProvider) getDataSource();
        try {
            File file;
            file = mdp.getFile(position);
            if ( file != null ) {
                // The info line appears only outside simple list mode and reads the pretty file
                // size, then " | ", then the last-modified time.
                if (!isSimpleList()) {
                    vh.tv_file_info.setVisibility(View.VISIBLE);
                    vh.tv_file_info.setText(FeUtil.getPrettyFileSize(file.length()) + " | " + FeUtil.getLastModifiedString(file.lastModified()));
                } else {
                    vh.tv_file_info.setVisibility(View.GONE);
                }
                vh.tv.setText(mdp.getName(position));
                setItemImageView(vh.iv, position);
            } else {
                vh.tv_file_info.setVisibility(View.GONE);
                vh.tv.setText(mdp.getName(position));
                setItemImageView(vh.iv, position);
            }
        } catch (FileNotFoundException e) {
            vh.tv_file_info.setVisibility(View.GONE);
            vh.tv.setText(mdp.getName(position));
            setItemImageView(vh.iv, position);
            e.printStackTrace();
        }
    }

    @Override
    public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
        LocalVideoDataProvider v = (LocalVideoDataProvider)getDataSource();
        vh.tv.setText(v.getName(position));
        setItemImageView(vh.iv, position);
    }

    private void setItemImageView(ImageView iv, int position) {
        // The generic video icon is passed to processThumbnails as the default image.
        processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_video_icon), iv, position);
    }

    @Override
    public Drawable getThumb(String itemTag) {

        // itemTag is the cache key, and a hit skips building the thumbnail.
        Drawable d = getLister().getLruCache().get(itemTag);

        if (null == d) {
            try {
                d = getVideoThumb(itemTag);
            } catch (Throwable t) {
                d = getLister().getResources().getDrawable(R.drawable.img_class_video_icon);
            }
            // A null thumbnail is returned without caching, so the next call for the tag tries
            // again.
            if (null == d) {
                d = null;
            } else
                getLister().getLruCache().put(itemTag, d);
        }
        return d;
    }

    @Override
    public int getMenuBarId() {
        return 12;
    }

}
