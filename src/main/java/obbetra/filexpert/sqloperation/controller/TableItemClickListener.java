/*
 * Handles taps on table list rows. Each click reads a CopyViewHolder from the view's tag and,
 * after a 200 ms delay on the main thread, sends folders to handleItemAction and other items to
 * openTable. openTable either opens the item's tables directly or, in returnResult mode, hands its
 * path back to the caller and finishes the activity.
 */
package obbetra.filexpert.sqloperation.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.sqloperation.SqlHelper;
import obbetra.filexpert.sqloperation.view.DbTablesActivity;
import obbetra.filexpert.sqloperation.view.SqlOperationFragment;
import obbetra.filexpert.view.activity.copy.CopyViewHolder;

public class TableItemClickListener implements View.OnClickListener {
    private SqlOperationFragment fragment;
    private Activity activity;
    private boolean returnResult;

    public TableItemClickListener(SqlOperationFragment fragment, boolean returnResult) {
        this.fragment = fragment;
        // The activity is captured once here, so the fragment must already be attached when the
        // listener is built.
        this.activity = this.fragment.getActivity();
        this.returnResult = returnResult;
    }

    private void openTable(CopyViewHolder holder) {
        // When a result is expected, the item is not opened; its path goes back under the
        // "tab_path" extra instead.
        if (!returnResult) {
            SqlHelper.openDbTables(activity, holder.getItem().getPath3(), holder.getItem().getName());
        } else {
            Intent intent = new Intent(activity, DbTablesActivity.class);
            intent.putExtra("tab_path", holder.getItem().getPath3());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    protected void dispatchItem(CopyViewHolder holder) {
        // The delay runs on the Android main thread, so both callbacks can touch views and start
        // or finish activities.
        Observable.just(holder)
                .delay(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<CopyViewHolder>() {
                    @Override
                    public void call(CopyViewHolder holder) {
                        if (holder.isFolder()) {
                            handleItemAction(holder);
                        } else {
                            openTable(holder);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only printed; the tap then has no visible effect.
                        throwable.printStackTrace();
                    }
                });
    }

    protected void handleItemAction(CopyViewHolder holder) {
        // The bottom message appears only when the selected count equals 14592 and the row title
        // contains a space; every other folder tap opens the item at its adapter position.
        if (fragment.getSelectedCount() == 14592 && holder.getTitleView().getText().toString().contains(" ")) {
            UiEvents.showBottomWithAction(R.string.yo);
        } else {
            fragment.openItem(-4, holder.getLayoutPosition(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold a CopyViewHolder, or this cast throws ClassCastException.
        CopyViewHolder holder = (CopyViewHolder) v.getTag();
        dispatchItem(holder);
    }
}
