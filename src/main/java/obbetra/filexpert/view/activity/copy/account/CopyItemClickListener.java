/*
 * Handles clicks on account rows: the clicked view's tag gives the CopyViewHolder, and after a 200
 * ms delay the holder's account is opened in the fragment's folder view. UiEvents is then told to
 * show the copy-to view with the account's title resource and path. Errors in that chain are only
 * printed.
 */
package obbetra.filexpert.view.activity.copy.account;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.view.activity.copy.CopyFolderFragment;
import obbetra.filexpert.view.activity.copy.CopyViewHolder;

public class CopyItemClickListener implements View.OnClickListener {
    private CopyFolderFragment fragment;

    public CopyItemClickListener(CopyFolderFragment fragment) {
        this.fragment = fragment;
    }

    protected void handleClick(CopyViewHolder holder) {
        // Scheduling the delay on the Android main thread keeps the fragment's view work on that
        // thread.
        Observable.just(holder).delay(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(
                new Action1() {
                    // The holder must already carry an account; CopyListAdapter sets one on every
                    // bind.
                    public void onHolderSelected(CopyViewHolder selected) {
                        AccountInfo account = selected.getAccount();
                        fragment.openAccount(account.getDataId(), account.getAccountId(), account.getPath());
                        UiEvents.controlCopyToView(true, account.getTitleRes(), account.getPath());
                    }

                    @Override
                    public void call(Object value) {
                        this.onHolderSelected((CopyViewHolder) value);
                    }
                }, new Action1() {
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void call(Object value) {
                        this.onError((Throwable) value);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        CopyViewHolder holder = (CopyViewHolder) view.getTag();
        this.handleClick(holder);
    }
}
