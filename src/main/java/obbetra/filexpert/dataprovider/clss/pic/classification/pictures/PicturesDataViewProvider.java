/*
 * Fills the list rows and grid cells of a picture category and loads their thumbnails by file
 * path. Each row or cell gets the item's name, and passes the gallery icon plus the position to
 * processThumbnails. List rows also show size and modification time unless simple-list mode is on.
 * getThumb reads the lister's LRU cache first and stores newly loaded images there.
 */
package obbetra.filexpert.dataprovider.clss.pic.classification.pictures;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.thumbnail.ThumbnailUtils;
import obbetra.filexpert.util.FeUtil;

/**
 * 图片分类的数据视图提供者
 */
public class PicturesDataViewProvider extends ThumbDataViewProviderBase {

    @Override
    public String getReadablePath() {
        return getLister().getString(R.string.pic_other_pictures);
    }

    @Override
    public String getTabName() {
        return getLister().getString(R.string.pic_other_pictures);
    }

    @Override
    public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
        // The cast requires the data source to be a PicturesDataProvider, or it throws
        // ClassCastException.
        PicturesDataProvider dataProvider = (PicturesDataProvider) getDataSource();
        try {
            File file = dataProvider.getFile(position);
            if (file != null) {
                // Simple-list mode hides the info line so the row shows only the name.
                if (!isSimpleList()) {
                    // 文件大小和修改时间
                    vh.tv_file_info.setVisibility(View.VISIBLE);
                    vh.tv_file_info.setText(FeUtil.getPrettyFileSize(file.length()) + " | "
                            + FeUtil.getLastModifiedString(file.lastModified()));
                } else {
                    vh.tv_file_info.setVisibility(View.GONE);
                }

                vh.tv.setText(dataProvider.getName(position));
                processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_gallery_icon), vh.iv,
                        position);
            } else {
                vh.tv_file_info.setVisibility(View.GONE);
            }
        } catch (FileNotFoundException e) {
            vh.tv_file_info.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    @Override
    public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
        // Grid cells carry no size or date line, so no file lookup or cast is needed.
        vh.tv.setText(getDataSource().getName(position));
        processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_gallery_icon), vh.iv, position);
    }

    @Override
    public Drawable getThumb(String path) {
        Drawable result = null;
        // A null or empty path returns null without touching the cache.
        if (!TextUtils.isEmpty(path)) {
            result = getLister().getLruCache().get(path);
            if (result == null) {
                try {
                    result = ThumbnailUtils.getImageThumb(getLister(), path);
                } catch (Throwable t) {
                    result = getLister().getResources().getDrawable(R.drawable.img_class_gallery_icon);
                }
                // A null thumbnail is returned uncached, so a later call for the same path tries
                // loading again.
                if (result == null) {
                    return result;
                }
                getLister().getLruCache().put(path, result);
            }
        }
        return result;
    }

    @Override
    public String getThumbTag(int position) {
        // The item's file path serves as its thumbnail tag.
        PicturesDataProvider dataProvider = (PicturesDataProvider) getDataSource();
        return dataProvider.getPath(position);
    }

    @Override
    public int getMenuBarId() {
        return 12;
    }

}
