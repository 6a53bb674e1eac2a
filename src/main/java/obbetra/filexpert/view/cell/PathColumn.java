/*
 * Binds rows whose detail line is each item's getPath3 value, with child count and total size for
 * directories and size for files. Rows report that they cannot be selected or previewed. Directory
 * values are computed on a new thread and filtered there against the view's tag, so only a result
 * for the still-bound path goes on to the main thread to be written. Tags are set for files too,
 * so a reused view drops a directory result meant for its previous item.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import obbetra.filexpert.view.list.FileListAdapter;

public class PathColumn extends FileListAdapter {

    public PathColumn(Context context, ItemClickHandler clickHandler) {
        super(context, clickHandler);
    }


    @Override
    protected void bindTitle(final TextView title, final FileInfo info) {
        if (info.isDirectory()) {
            // Set before the async work so the filter below can detect a rebind.
            title.setTag(info.getPath3());
            Observable.just(info)
                    .observeOn(Schedulers.newThread())
                    .map(new Func1<FileInfo, Integer>() {
                        @Override
                        public Integer call(FileInfo fileInfo) {
                            Bundle properties = fileInfo.getProperties("all_children_count");
                            return properties.getInt("all_children_count");
                        }
                    }).filter(new Func1<Integer, Boolean>() {
                // Evaluated on the worker thread right after the count is read; nothing checks
                // again once the result reaches the main thread.
                @Override
                public Boolean call(Integer integer) {
                    return title.getTag().equals(info.getPath3());
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer num) {
                            // A negative count shows the ew string; VISIBLE is restored because
                            // the file branch hides this view.
                            if (num < 0) {
                                title.setVisibility(View.VISIBLE);
                                title.setText(R.string.ew);
                            } else {
                                title.setVisibility(View.VISIBLE);
                                // For a count of 5, every '&' in lb becomes "5", followed by ", ".
                                String countText = context.getString(R.string.lb).replace("&", String.valueOf(num));
                                title.setText(countText + ", ");
                            }
                        }
                    });
        } else {
            title.setTag(info.getPath3());
            title.setVisibility(View.GONE); // hide so it takes no lines on the UI
        }
    }

    @Override
    protected void bindSubtitle(final TextView subtitle, final FileInfo info) {
        if (info.isDirectory()) {
            subtitle.setTag(info.getPath3());
            Observable.just(info)
                    .observeOn(Schedulers.newThread())
                    .map(new Func1<FileInfo, Long>() {
                        @Override
                        public Long call(FileInfo fileInfo) {
                            // Directory size is the all_children_size property.
                            Bundle properties = fileInfo.getProperties("all_children_size");
                            return properties.getLong("all_children_size");
                        }
                    })
                    .filter(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long aLong) {
                            return subtitle.getTag().equals(info.getPath3());
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long size) {
                            // A negative size leaves an empty line.
                            if (size < 0) subtitle.setText("");
                            else
                                subtitle.setText(StorageUtils.formatSize(size));
                        }
                    });
        } else {
            subtitle.setTag(info.getPath3());
            // For files, the size comes from getSize2 and is formatted synchronously.
            subtitle.setText(StorageUtils.formatSize(info.getSize2()));
        }
    }

    @Override
    protected void bindDetail(TextView detail, FileInfo info) {
        // The detail line shows getPath3 unchanged.
        String parent = info.getPath3();
        detail.setText(parent);
    }

    @Override
    protected void bindFooter(TextView footer, FileInfo info) {
        footer.setVisibility(View.GONE);

    }

    @Override
    protected void bindBadgeText(TextView badge, FileInfo info) {
        long lastModify = info.getModifiedTime();
        String text = context.getString(R.string.a46) + DateUtils.formatTime(lastModify, getDefaultTitle());
        badge.setText(text);
    }

    @Override
    public boolean isSelectable() {
        // Rows in this list cannot be selected, and supportsPreview below also turns off preview.
        return false;
    }

    @Override
    public boolean supportsPreview() {
        return false;
    }
}
