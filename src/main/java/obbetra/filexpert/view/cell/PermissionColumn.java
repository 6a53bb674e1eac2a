/*
 * Binds rows that put each item's permission string in the footer. The title shows the ew string
 * for directories, the link property for linked files, or the formatted size otherwise. Subtitle
 * and detail are blanked, the badge shows the modified time and preview is turned off. All values
 * are read synchronously.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.FileListAdapter;

public class PermissionColumn extends FileListAdapter {

    public PermissionColumn(Context context, ItemClickHandler clickHandler) {
        super(context, clickHandler);
    }

    @Override
    protected void bindTitle(TextView title, FileInfo info) {
        // Forced visible, since every branch below writes text into it.
        title.setVisibility(View.VISIBLE);
        if (info.isDirectory()) {
            title.setText(R.string.ew);
        } else {
            // The linkType flag chooses between the link property string and the formatted
            // getSize2 value.
            boolean supportLink = info.getProperties("linkType").getBoolean("linkType");
            if(supportLink){
                String link = info.getProperties("link").getString("link");
                title.setText(link);
            } else {
                title.setText(StorageUtils.formatSize(info.getSize2()));
            }
        }

    }

    @Override
    protected void bindSubtitle(TextView subtitle, FileInfo info) {
        subtitle.setText("");
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        detail.setVisibility(View.GONE);
    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        // The footer carries the permission string exactly as stored in the item's properties.
        String permission = info.getProperties("permission").getString("permission");
        footer.setText(permission);
    }

    @Override
    protected void bindBadgeText(TextView badge, FileInfo info) {
        long lastModify = info.getModifiedTime();

        String text = context.getString(R.string.a46) + DateUtils.formatTime(lastModify, getDefaultTitle());
        badge.setText(text);
    }

    @Override
    public boolean supportsPreview() {
        return false;
    }
}
