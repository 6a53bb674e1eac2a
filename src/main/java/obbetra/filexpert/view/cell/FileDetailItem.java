/*
 * Binds the detail-style row of a file list: a folder's child count, a size, the permission text,
 * a modified-time badge, and a thumbnail taken from a shared cache or queued for loading. The bind
 * methods override FileListAdapter hooks. bindTitle stores the entity's size in a field that
 * bindSubtitle reads later, so the two must run in that order for the same entity. Selection and
 * preview are allowed only while the listing is a FolderSizeTracker that is not syncing.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.cache.ThumbnailCache;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.core.util2.IconUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FolderSizeTracker;
import obbetra.filexpert.model.implement.archive.Archive2;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.list.FileListAdapter;
import obbetra.filexpert.view.list.ThumbnailLoader;

public class FileDetailItem extends FileListAdapter {
    /**
     * Size of the entity last passed to bindTitle. A negative value makes setSizeText show empty
     * text, e.g. -1 renders as "".
     */
    private long fileSize = 0;

    public FileDetailItem(Context context, ItemClickHandler itemActionListener) {
        super(context, itemActionListener);
    }

    /**
     * Reads the size left by the latest bindTitle call, so it shows that entity's size, not one
     * passed in.
     */
    private void setSizeText(TextView sizeView) {
        if (fileSize < 0) {
            sizeView.setText("");
        } else {
            sizeView.setText(StorageUtils.formatSize(fileSize));
        }
    }

    /**
     * Keys the thumbnail by the entity name with a leading slash, e.g. "a.jpg" becomes "/a.jpg",
     * and tags the badge view with that key. A cache hit shows the badge at once; a miss hands the
     * view to ThumbnailLoader's queue.
     */
    private void loadThumbnail(FileItemHolder viewHolder, FileInfo entity) {
        String path = "/".concat(entity.getName());
        ImageView thumbnail = viewHolder.getBadge();
        thumbnail.setTag(path);
        // Hiding first keeps a reused view from showing the previous row's image while nothing is
        // cached for this key.
        thumbnail.setVisibility(View.GONE);
        Bitmap bmp = ThumbnailCache.getInstance().getThumbnail(path);
        if (bmp != null) {
            thumbnail.setImageBitmap(bmp);
            thumbnail.setVisibility(View.VISIBLE);
            IconUtils.loadThumbnail(entity.getName(), thumbnail);
        } else {
            ThumbnailLoader.getInstance().queueDrawableLoad(path, viewHolder.getBadge());
        }
    }

    @Override
    protected void bindTitle(TextView fileName, FileInfo fileEntity) {
        // Stored for bindSubtitle, which receives the entity but takes the size from this field.
        fileSize = fileEntity.getSize2();
        // Read for every entity, but only the directory branch uses it.
        int childrenCount = fileEntity.getProperties("all_children_count").getInt("all_children_count");
        if (fileEntity.isDirectory()) {
            if (PreferenceUtils.getBoolean2("show_dir_info", false)) {
                fileName.setVisibility(View.VISIBLE);
                // For an Archive2 whose path changed, the ew text replaces the child count.
                if (fileEntity instanceof Archive2 && ((Archive2) fileEntity).isPathChanged()) {
                    fileName.setText(R.string.ew);
                } else {
                    // Replaces '&' in the lb text with the child count, clamping negatives to 0
                    // (-1 gives "0"), then appends ", ".
                    fileName.setText(context.getString(R.string.lb).replace("&", String.valueOf(childrenCount >= 0 ? childrenCount : 0)).concat(", "));
                }
            } else {
                fileName.setVisibility(View.GONE);
            }
        } else {
            fileName.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadThumbnail(FileItemHolder viewHolder, FileInfo fileEntity, ImageView thumbnail) {
        // Runs the base thumbnail logic first, then the cache-or-queue badge load above.
        super.loadThumbnail(viewHolder, fileEntity, thumbnail);
        loadThumbnail(viewHolder, fileEntity);
    }

    @Override
    protected void bindSubtitle(TextView sizeView, FileInfo fileEntity) {
        // Directories show the size only when show_dir_info is on and the ew text otherwise; files
        // always show the size.
        if (fileEntity.isDirectory()) {
            if (PreferenceUtils.getBoolean2("show_dir_info", false)) {
                setSizeText(sizeView);
            } else {
                sizeView.setText(R.string.ew);
            }
        } else {
            setSizeText(sizeView);
        }
    }

    @Override
    protected void bindDetail(TextView itemCount, FileInfo fileEntity) {
        itemCount.setVisibility(View.GONE);
    }

    @Override
    protected void bindFooter(TextView desc, FileInfo fileEntity) {
        // A null permission property hides the footer instead of showing blank text.
        String permission = fileEntity.getProperties("permission").getString("permission");
        if (permission == null) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(permission);
        }
    }

    @Override
    protected void bindBadgeText(TextView badgeText, FileInfo entity) {
        // Prefixes the a46 text to the modified time, formatted with getDefaultTitle() as the
        // second argument.
        String modifyTime = context.getString(R.string.a46).concat(DateUtils.formatTime(entity.getModifiedTime(), getDefaultTitle()));
        badgeText.setText(modifyTime);
    }

    @Override
    public boolean isSelectable() {
        // A null listing, a listing that is not a FolderSizeTracker, or a tracker that is syncing
        // all yield false; supportsPreview applies the same test.
        return listing != null && (listing instanceof FolderSizeTracker) && !((FolderSizeTracker) listing).isSyncing();
    }

    @Override
    public boolean supportsPreview() {
        return listing != null && (listing instanceof FolderSizeTracker) && !((FolderSizeTracker) listing).isSyncing();
    }

}
