/*
 * Binds the same fields for every entry, whether or not it is a directory. The title and footer
 * are hidden, the subtitle shows size, the detail shows the full path, and the badge shows the a46
 * label with the modified time.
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

public class SimpleCell extends FileListAdapter {
    public SimpleCell(Context ctx, ItemClickHandler itemListener) {
        super(ctx,itemListener);
    }

    @Override
    protected void bindTitle(TextView titleView, FileInfo info) {
        titleView.setVisibility(View.GONE);
    }

    @Override
    protected void bindSubtitle(TextView subTitle, FileInfo info) {
        // Directories get a size string as well.
        subTitle.setText(StorageUtils.formatSize(info.getSize2()));
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        // The full path is shown, not just its parent folder.
        detail.setText(info.getPath3());
    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void bindBadgeText(TextView badgeText, FileInfo info) {
        String modifiedTimeDesc=context.getString(R.string.a46).concat(DateUtils.formatTime(info.getModifiedTime(),getDefaultTitle()));
        badgeText.setText(modifiedTimeDesc);
    }
}
