/*
 * Binds one row of a file list in which each name has the current query highlighted, on top of
 * FileDetailItem. bindItemInfo styles the name through highlightMatches, while bindTitle and
 * bindSubtitle fill the count and size lines. For directories those values are read on a new
 * thread and written back on the main thread. Both of those methods first store the item's
 * getPath3 value as the view's tag, and a late result is written only if the tag still equals that
 * path, so a view rebound to another item keeps its newer text.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.action.ItemClickHandler;
import obbetra.filexpert.view.list.FileItemHolder;

public class HighlightColumn extends FileDetailItem {

    public HighlightColumn(Context context, ItemClickHandler clickHandler) {
        super(context, clickHandler);
    }

    /**
     * Builds a copy of the name in which every case-insensitive match of keyword is drawn red on
     * yellow. The keyword is compiled as a regular expression, so characters such as '.' or '*'
     * keep their regex meaning. Example: name "Photo_photo.jpg" with keyword "photo" gives matches
     * 0–5 and 6–11, and both are styled. If keyword is null or not a valid pattern, the exception
     * is caught and the name comes back with no spans.
     */
    private SpannableStringBuilder highlightMatches(String fileName, String keyword) {
        SpannableStringBuilder span = new SpannableStringBuilder(fileName);
        try {
            Pattern pattern = Pattern.compile(keyword, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(fileName);
            while (matcher.find()) {
                ForegroundColorSpan fgSpan = new ForegroundColorSpan(Color.RED);
                BackgroundColorSpan bgSpan = new BackgroundColorSpan(Color.YELLOW);
                // Matcher reports start as inclusive and end as exclusive, which matches the span
                // range setSpan expects.
                span.setSpan(fgSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(bgSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return span;
    }

    @Override
    protected void bindTitle(final TextView title, final FileInfo info) {
        // Directories get their child count asynchronously; other items are resolved at once on
        // the calling thread.
        if (info.isDirectory()) {
            // The tag is set before the lookup starts, so the callback can tell whether this view
            // still shows the same item.
            title.setTag(info.getPath3());
            Observable.just(info)
                    .observeOn(Schedulers.newThread())
                    .map(new Func1<FileInfo, Integer>() {
                        @Override
                        public Integer call(FileInfo fileInfo) {
                            // Runs on the new thread, so the property read stays off the main
                            // thread.
                            Bundle properties = fileInfo.getProperties("all_children_count");
                            return properties.getInt("all_children_count");
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer num) {
                            // Drops the result if the view was rebound to a different path while
                            // the count was loading.
                            if (title.getTag().equals(info.getPath3())) {
                                // A negative count is shown with the ew string instead of a
                                // number. Both branches set VISIBLE because the non-directory
                                // branch may have hidden this view for an earlier item.
                                if (num < 0) {
                                    title.setVisibility(View.VISIBLE);
                                    title.setText(R.string.ew);
                                } else {
                                    title.setVisibility(View.VISIBLE);
                                    // Every '&' in the lb string is replaced by the count and ", "
                                    // is appended; a count of 12 puts "12" where '&' stood.
                                    String countText = context.getString(R.string.lb).replace("&", String.valueOf(num));
                                    title.setText(countText + ", ");
                                }
                            }
                        }
                    });
        } else {
            // Retagged here too, so a directory lookup started for this view's previous item is
            // discarded when it arrives.
            title.setTag(info.getPath3());
            if (info.getProperties("linkType").getBoolean("linkType")) {
                title.setVisibility(View.VISIBLE);
                title.setText(R.string.ew);
            } else {
                title.setVisibility(View.GONE); // hide so it takes no lines on the UI
            }
        }
    }

    @Override
    protected void bindItemInfo(FileItemHolder holder, FileInfo info) {
        // getCurrentQuery supplies the keyword; highlightMatches handles a null or invalid one by
        // returning the plain name.
        SpannableStringBuilder span = highlightMatches(info.getName(), getCurrentQuery());
        holder.getNameText().setText(span);
        holder.setFileInfo(info);
    }

    @Override
    protected void bindSubtitle(final TextView subtitle, final FileInfo info) {
        // Directory size comes from getSize2 on a new thread and is written only if the tag still
        // matches; a negative size clears the line.
        if (info.isDirectory()) {
            subtitle.setTag(info.getPath3());
            Observable.just(info)
                    .observeOn(Schedulers.newThread())
                    .map(new Func1<FileInfo, Long>() {
                        @Override
                        public Long call(FileInfo fileInfo) {
                            return fileInfo.getSize2();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long size) {
                            if (subtitle.getTag().equals(info.getPath3())) {
                                if (size < 0) subtitle.setText("");
                                else
                                    subtitle.setText(StorageUtils.formatSize(size));
                            }
                        }
                    });
        } else {
            subtitle.setTag(info.getPath3());
            // Files are formatted synchronously on the calling thread.
            subtitle.setText(StorageUtils.formatSize(info.getSize2()));
        }
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
