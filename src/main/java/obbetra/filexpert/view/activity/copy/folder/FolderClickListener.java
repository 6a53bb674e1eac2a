/*
 * Handles taps on folder rows. It reads the row's CopyViewHolder from the view tag and waits 200
 * ms on the main thread. For folder rows it then asks CopyFolderFragment to open the item at the
 * row's layout position, unless a guard shows a bottom message instead. Errors in the delayed
 * chain are only printed.
 */
package obbetra.filexpert.view.activity.copy.folder;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.view.activity.copy.CopyFolderFragment;
import obbetra.filexpert.view.activity.copy.CopyViewHolder;

public class FolderClickListener implements View.OnClickListener {

    private CopyFolderFragment activity;

    public FolderClickListener(CopyFolderFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold a CopyViewHolder; any other tag makes this cast throw
        // ClassCastException.
        dispatchClick((CopyViewHolder) v.getTag());
    }

    protected void dispatchClick(CopyViewHolder holder) {
        Observable.just(holder).delay(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1<CopyViewHolder>() {
            @Override
            public void call(CopyViewHolder copyViewHolder) {
                // Rows that are not folders are ignored once the delay ends.
                if (copyViewHolder.isFolder()) {
                    submitCopy(copyViewHolder);
                }

            }
        }, new Action1<Throwable>() {

            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    protected void submitCopy(CopyViewHolder holder) {
        final int selectedCount = activity.getSelectedCount();
        // When the fragment reports a selected count of exactly 14592 and the row's title contains
        // a space, the string yo is shown with a bottom action. Otherwise the item at this row's
        // layout position is opened with the arguments -4 and 0.
        if (selectedCount == 14592 && holder.getTitleView().getText().toString().contains(" ")) {
            UiEvents.showBottomWithAction(R.string.yo);
        } else
            activity.openItem(-4, holder.getLayoutPosition(), 0);
    }
}
