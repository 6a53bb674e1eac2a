/*
 * Binds rows for entries that carry SMB properties. The title text depends on the "anonymous"
 * property and the thumbnail icon on "smb_is_scanner", while the subtitle, detail, footer and
 * badge views are hidden. The title text is set through an Observable delivered on the Android
 * main thread rather than directly in bindTitle.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.list.FileListAdapter;

public class SmbInfoItem extends FileListAdapter {

    public SmbInfoItem(Context context, ItemClickHandler itemActionListener) {
        super(context, itemActionListener);
    }

    @Override
    protected void bindTitle(final TextView title, FileInfo fileEntity) {
        title.setVisibility(View.VISIBLE);
        // Wraps the single entity so the text update goes through observeOn(mainThread). The view
        // is made visible immediately, before the text arrives.
        Observable<FileInfo> observable = Observable.just(fileEntity);
        observable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FileInfo>() {
            @Override
            public void call(FileInfo entity) {
                String isAnonymous = entity.getProperties("anonymous").getString("anonymous");
                // Only the exact string "true" selects be; any other value selects on.
                if (isAnonymous.equals("true")) {
                    title.setText(R.string.be);
                } else {
                    title.setText(R.string.on);
                }
            }

        });
    }

    @Override
    protected void loadCachedThumbnail(FileItemHolder holder, boolean ignored, FileInfo entity) {
        // Sets a fixed circle color and always shows the thumbnail, ignoring the boolean argument.
        holder.getCircleLayout().setColor(context.getResources().getColor(R.color.fc));
        holder.getThumbnail().setVisibility(View.VISIBLE);
        String isScanner = entity.getProperties("smb_is_scanner").getString("smb_is_scanner");
        // qs for scanner entries and qt for all others, matched against "true" the same way as the
        // title.
        if (isScanner.equals("true")) {
            holder.getThumbnail().setImageResource(R.drawable.qs);
        } else {
            holder.getThumbnail().setImageResource(R.drawable.qt);
        }
    }

    @Override
    protected void bindSubtitle(TextView subtitle, FileInfo entity) {
        subtitle.setVisibility(View.GONE);
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo entity) {
        detail.setVisibility(View.GONE);
    }

    @Override
    protected void bindFooter(TextView footer, FileInfo entity) {
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void bindBadgeText(TextView badgeText, FileInfo entity) {
        badgeText.setVisibility(View.GONE);
    }

}
