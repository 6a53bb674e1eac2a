/*
 * Fills list rows for media listings. The title shows size, the subtitle, detail and footer are
 * hidden, and image, video and audio files get thumbnails queued by a tag built from loaderId and
 * path. For three data ids, a content change at level 9 shows a hint and resets the level.
 * ExpiredStatusCell and FileIdCell build on this class.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.cache.ThumbnailCache;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.DetailedItemHolder;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.list.FileListAdapter;
import obbetra.filexpert.view.list.ThumbnailLoader;

public class MediaCell extends FileListAdapter {

    public MediaCell(Context ctx, ItemClickHandler itemListener) {
        super(ctx, itemListener);
    }

    @Override
    protected void onContentChanged() {
        // For these sessions, a listing at level 9 shows a hint and falls back to level 1
        if(dataId==14592 || dataId==12800 || dataId==13056){
            // For these ids the listing must be a NetListing, or the cast throws.
            NetListing listing=(NetListing)this.listing;
            if (listing.getLevel()==9){
                UiEvents.showBottomMessage(R.string.xl);
                // Resetting to 1 means the hint shows once, not on every later content change.
                listing.setLevel(1);
            }
        }
    }

    @Override
    protected void bindTitle(TextView titleView, FileInfo info) {
        if(info.isDirectory())
            titleView.setVisibility(View.GONE);
        else{
            long size=info.getSize2();
            titleView.setText(StorageUtils.formatSize(size));
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void queueThumbnail(FileItemHolder holder, FileInfo info, boolean isGrid) {
        // The loader gets the same tag that buildItemTag produces, so a subclass that changes the
        // tag changes the loader key too.
        ThumbnailLoader.getInstance().queueBitmapLoad(buildItemTag(isGrid, info),holder,info,isGrid);
    }

    @Override
    protected boolean isPreviewable(int viewType,String mimeType) {
        // The view type is ignored, and the MIME type must be non-null.
        return (mimeType.startsWith("image")|| mimeType.startsWith("video")|| mimeType.startsWith("audio"));
    }

    @Override
    protected boolean applyCachedThumbnail(FileItemHolder holder, String path, boolean isGrid) {
        // Looks the cached bitmap up by path and returns whether applyThumbnail used it.
        return applyThumbnail(holder, ThumbnailCache.getInstance().getCachedBitmap(path, true), isGrid);
    }

    @Override
    public boolean supportsPreview() {
        return false;
    }

    @Override
    protected void bindSubtitle(TextView subTitle, FileInfo info) {
        subTitle.setVisibility(View.GONE);
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        detail.setVisibility(View.GONE);
    }

    @Override
    protected void bindGridTag(DetailedItemHolder holder, FileInfo info) {

    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void bindBadgeText(TextView badgeText, FileInfo info) {
        // Directories show the bare time, and files put the a46 label before it.
        if(info.isDirectory()){
            badgeText.setText(DateUtils.formatTime(info.getModifiedTime(),getDefaultTitle()));
        }else{
            String modifiedTimeDesc=context.getString(R.string.a46).concat(DateUtils.formatTime(info.getModifiedTime(),getDefaultTitle()));
            badgeText.setText(modifiedTimeDesc);
        }
    }

    @Override
    protected String buildItemTag(boolean isGrid, FileInfo info) {
        // The tag ignores isGrid, so grid and list rows of the same path share one tag: "true" +
        // loaderId + path.
        return String.valueOf(true) + loaderId + info.getPath3();
    }
}
