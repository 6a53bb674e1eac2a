/*
 * Fills list rows for a network file session. Titles show size, image and APK files get thumbnails
 * through ThumbnailLoader and ThumbnailCache, the detail shows download status or package name,
 * and the badge shows modified time. When content changes at session level 11, it opens the login
 * screen and clears the account and related UI.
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
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.list.DetailedItemHolder;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.list.FileListAdapter;
import obbetra.filexpert.view.list.ThumbnailLoader;
import obbetra.filexpert.view.contextmenu.ThemeHelper;

public class FileCell extends FileListAdapter {

    public FileCell(Context context, ItemClickHandler itemListener) {
        super(context, itemListener);
    }

    @Override
    protected String buildItemTag(boolean isGrid, FileInfo info) {
        // The tag ignores isGrid and uses the file_id property: loaderId 3 and file_id "abc" give
        // "true3abc". The same tag is passed to the loader in queueThumbnail.
        return String.valueOf(true) + loaderId + info.getProperties("file_id").getString("file_id");
    }

    @Override
    protected void onContentChanged() {
        if(listing!=null){
            // The listing must be a NetSession, or the cast throws.
            NetSession netSession=(NetSession)this.listing;
            // Level 11: the login failed, so ask the user to log in again and drop the session
            if(netSession.getLevel()==11){
                // Starts the login screen first, then clears the stored account and removes the
                // session's fragment and drawer entry.
                context.startActivity(NewLoginActivity.createGcloudIntent(context));
                UiEvents.updateGCloudAccount((String) null);
                UiEvents.deleteFragment(13824,listing.getMode());
                UiEvents.controlLeftDrawerTwo(13824);
            }
        }
    }

    @Override
    protected void bindTitle(TextView titleView, FileInfo info) {
        if(info.isDirectory())
            titleView.setVisibility(View.GONE);
        else{
            // The size gets a trailing comma and space so the next field reads after it.
            String title= StorageUtils.formatSize(info.getSize2()).concat(", ");
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void queueThumbnail(FileItemHolder holder, FileInfo info, boolean isGrid) {
        ThumbnailLoader.getInstance().queueBitmapLoad(buildItemTag(isGrid, info),holder,info,isGrid);
    }

    @Override
    protected boolean isPreviewable(int viewType,String mimeType) {
        // Images and APK files are previewable whatever the view type, and the MIME type must be
        // non-null.
        return (mimeType.startsWith("image") || mimeType.equals("application/vnd.android.package-archive"));
    }

    @Override
    protected boolean applyCachedThumbnail(FileItemHolder holder, String path, boolean isGrid) {
        // Looks the cached bitmap up by path and returns whether applyThumbnail used it.
        return applyThumbnail(holder, ThumbnailCache.getInstance().getCachedBitmap(path, true), isGrid);
    }

    @Override
    protected void bindSubtitle(TextView subTitle, FileInfo info) {
        // The subtitle is made visible only for an APK with a version name, and its text is not
        // set here. An APK with no version leaves the visibility unchanged.
        if(info.getMimeType().equals("application/vnd.android.package-archive")){
            String version=info.getProperties("versionName").getString("versionName");
            if(version!=null)
                subTitle.setVisibility(View.VISIBLE);
        }else
            subTitle.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {

        boolean isApk=info.getMimeType().equals("application/vnd.android.package-archive");
        // The download-folder flag is checked first, so it wins over the APK branch.
        if(info.getProperties("is_download_forder").getBoolean("is_download_forder")){
            detail.setVisibility(View.VISIBLE);
            // 0: waiting, 1: in progress, 2: finished
            switch (info.getProperties("download_status").getInt("download_status")){
                case 0:
                    detail.setTextColor(context.getResources().getColor(R.color.by));
                    detail.setText(R.string.fr);
                    break;
                case 1:
                    detail.setTextColor(context.getResources().getColor(R.color.u));
                    detail.setText(R.string.fe);
                    break;
                case 2:
                    detail.setTextColor(context.getResources().getColor(R.color.dq));
                    detail.setText(R.string.fb);
                    break;
                default:
                    break;
            }
        }else if(isApk){
            String data = info.getProperties("packageName").getString("packageName");
            // Resolves the theme attribute ag to a color resource id, then loads that color.
            int color = ThemeHelper.resolveColorAttr(context, R.attr.ag);
            detail.setTextColor(context.getResources().getColor(color));
            detail.setText(data);
            detail.setVisibility(View.VISIBLE);
        }else{
            detail.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty, so no grid tag is bound.
     */
    @Override
    protected void bindGridTag(DetailedItemHolder holder, FileInfo info) {

    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void bindBadgeText(TextView badgeText, FileInfo info) {
        // Unlike the other cells, the badge has no a46 prefix and shows only the time.
        badgeText.setText(DateUtils.formatTime(info.getModifiedTime(),getDefaultTitle()));
    }
}
