/*
 * Binds rows that are either labels, marked by the is_label property, or ordinary files and
 * directories. Labels show a file count and an icon picked from the s array, while other items
 * show a child count or link state, a size and a modified time. The title and subtitle are filled
 * on a new thread and written on the main thread. Before starting, each bind records the item in
 * boundInfo for that view, and a callback writes only if the view still maps to that same FileInfo
 * object, so a view rebound meanwhile keeps its newer content.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;
import java.util.WeakHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.list.FileListAdapter;

public class LabelColumn extends FileListAdapter {
    /**
     * Field initializers run after the superclass constructor, which is when context is read here;
     * loadThumbnail indexes this array by the label_color property.
     */
    private final TypedArray labelIcons = this.context.getResources().obtainTypedArray(R.array.s);

    /**
     * The item each title/subtitle view was last bound to, so late background results for an
     * earlier item are not written into a reused view.
     */
    private final Map<View, FileInfo> boundInfo = new WeakHashMap<View, FileInfo>();

    public LabelColumn(Context context, ItemClickHandler clickHandler) {
        super(context, clickHandler);
    }

    @Override
    protected void bindTitle(final TextView title, final FileInfo info) {
        // Read on the calling thread and captured, so the worker and the callback agree on which
        // count to use and how to show it.
        final boolean isLabel = info.getProperties("is_label").getBoolean("is_label");
        // Recorded before the async work starts; the callback's identity check compares against
        // this entry.
        boundInfo.put(title, info);
        // Made visible up front; for plain files the final visibility is decided only when the
        // callback runs.
        title.setVisibility(View.VISIBLE);

        Observable.just(info)
                .observeOn(Schedulers.newThread())
                .map(new Func1<FileInfo, Integer>() {
                    @Override
                    public Integer call(FileInfo fileInfo) {
                        // Labels read label_file_count; every other item reads all_children_count.
                        if (isLabel) return fileInfo.getProperties("label_file_count").getInt("label_file_count");
                        else
                            return fileInfo.getProperties("all_children_count").getInt("all_children_count");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer num) {
                        // Reference comparison: a result is applied only if this exact FileInfo is
                        // still the one bound to the view.
                        if (boundInfo.get(title) != info) return;
                        // Every '&' in lb becomes the count, so 7 gives "7" where '&' stood;
                        // labels show it bare, directories add ", ".
                        String countText = context.getString(R.string.lb).replace("&", String.valueOf(num));
                        if (isLabel) {
                            title.setText(countText);
                        } else if (info.isDirectory()) {
                            // A negative directory count shows the ew string instead of the
                            // number.
                            if (num < 0) title.setText(R.string.ew);
                            else
                                title.setText(countText + ", ");
                        } else {
                            // Plain files show the ew string when linkType is set; otherwise the
                            // title is hidden.
                            if (info.getProperties("linkType").getBoolean("linkType")) {
                                title.setText(R.string.ew);
                            } else {
                                title.setVisibility(View.GONE); // hide so it takes no lines on the UI
                            }
                            if (info.getMimeType().equals("image/jpeg")) {
                                info.getProperties("image_jpeg");
                            }
                        }
                    }
                });
    }

    @Override
    protected void loadThumbnail(FileItemHolder holder, FileInfo info, ImageView thumbnail) {
        // Labels get the fc circle color and an icon from the s array; other items go to the
        // superclass thumbnail loader.
        if (info.getProperties("is_label").getBoolean("is_label")) {
            holder.getCircleLayout().setColor(context.getResources().getColor(R.color.fc));
            int colorIndex = info.getProperties("label_color").getInt("label_color");
            // A label_color of -1 uses the pf drawable without reading the array.
            if (colorIndex == -1) {
                thumbnail.setImageResource(R.drawable.pf);
                return;
            }
            // colorIndex 2 takes the third entry of s; an entry that is not a resource gives 0.
            int resId = labelIcons.getResourceId(colorIndex, 0);
            thumbnail.setImageResource(resId);
        } else {
            thumbnail.setVisibility(View.VISIBLE);
            super.loadThumbnail(holder, info, thumbnail);
        }
    }

    @Override
    protected void loadCachedThumbnail(final FileItemHolder holder, boolean cancelPotentialTask, final FileInfo info) {
        // Same visibility reset as in loadThumbnail, applied to the holder's thumbnail before the
        // cached path runs.
        holder.getThumbnail().setVisibility(View.VISIBLE);
        super.loadCachedThumbnail(holder, cancelPotentialTask, info);
    }

    @Override
    protected void bindSubtitle(final TextView subtitle, final FileInfo info) {
        boundInfo.put(subtitle, info);
        // Labels have no size line; the view is hidden but still recorded in boundInfo above, so a
        // pending size result for an earlier item is dropped.
        if (info.getProperties("is_label").getBoolean("is_label")) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            Observable.just(info)
                    .observeOn(Schedulers.newThread())
                    .map(new Func1<FileInfo, Long>() {
                        @Override
                        public Long call(FileInfo fileInfo) {
                            // Directories use all_children_size; files use getSize2.
                            if (fileInfo.isDirectory())
                                return fileInfo.getProperties("all_children_size").getLong("all_children_size");
                            else return fileInfo.getSize2();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long size) {
                            // Discards the result if the view has since been bound to another
                            // item; a negative size clears the text.
                            if (boundInfo.get(subtitle) != info) return;
                            if (size < 0) subtitle.setText("");
                            else
                                subtitle.setText(StorageUtils.formatSize(size));
                        }
                    });
        }
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        // Only visibility is set here; the text itself is not changed.
        if (info.isDirectory()) {
            detail.setVisibility(View.GONE);
        } else {
            detail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        footer.setVisibility(View.GONE);
    }

    @Override
    protected void bindBadgeText(TextView badge, FileInfo info) {
        // Falls back to the current time if reading the modified time throws, so the badge always
        // has a time to format.
        long lastModify = DateUtils.currentTimeMillis();
        try {
            lastModify = info.getModifiedTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The a46 string followed by the formatted time.
        String text = context.getString(R.string.a46) + DateUtils.formatTime(lastModify, getDefaultTitle());
        badge.setText(text);
    }

}
