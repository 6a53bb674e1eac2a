/*
 * Binds rows that hide the title and show the size in the subtitle, the getPath3 value in the
 * detail and the modified time in the badge; the footer is hidden. All values are read
 * synchronously from the FileInfo.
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

public class SizeColumn extends FileListAdapter {

    public SizeColumn(Context context, ItemClickHandler clickHandler) {
        super(context, clickHandler);
    }

    @Override
    protected void bindTitle(TextView title, FileInfo info) {
        title.setVisibility(View.GONE);
    }

    @Override
    protected void bindSubtitle(TextView sub, FileInfo info) {

        // A negative getSize2 shows the ew string instead of a formatted size.
        long size = info.getSize2();
        if (size < 0) {
            sub.setText(R.string.ew);
        } else {
            sub.setText(StorageUtils.formatSize(size));
        }
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        // The detail line shows getPath3 as is.
        String parent = info.getPath3();
        detail.setText(parent);
    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void bindBadgeText(TextView badge, FileInfo info) {
        // The badge is the a46 string followed by this time formatted by DateUtils.formatTime.
        long lastModify = info.getModifiedTime();
        String text = context.getString(R.string.a46) + DateUtils.formatTime(lastModify, getDefaultTitle());
        badge.setText(text);
    }

}
