/*
 * Opens items only when their permission property allows it, sends linked entries to preview like
 * directories, and saves no item record after opening.
 */
package obbetra.filexpert.view.action;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class RestrictedItemHandler extends ItemClickHandler {

    public RestrictedItemHandler(HomeFragment fragment) {
        super(fragment);
    }

    @Override
    protected void saveItemRecord(FileInfo fi, int position) {
        /* Do nothing */
    }

    @Override
    protected void openEntry(FileItemHolder holder) {
        // Without a permission property the value defaults to "111", which opens directly. Any
        // other value must be at least eight characters long, because substring(7, 8) is read; for
        // "drwxr-xr-x" index 7 is 'r', so it opens, while a value with another character there
        // shows a message instead.
        String permission = holder.getFileInfo().getProperties("permission").getString("permission", "111");
        if (permission.equals("111")) {
            super.openEntry(holder);
        } else if (permission.substring(5 + 2, 5 + 3).equals("r")) {
            super.openEntry(holder);
        } else {
            Context c = home.getContext();
            DialogHelper.showMessage(c, c.getString(R.string.m9));
        }
    }

    @Override
    protected void handleDelayedClick(final FileItemHolder holder) {
        // Unlike the base version, a file with a non-empty link property goes to previewItem, and
        // no error handler is attached to the timer.
        Observable.timer(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {

                        FileInfo fi = holder.getFileInfo();
                        if (!fi.isDirectory() && TextUtils.isEmpty(
                                fi.getProperties("link").getString("link"))) {
                            openEntry(holder);
                        } else {
                            previewItem(holder);
                        }
                    }
                });
    }
}
