/*
 * Handles a row click by taking the CopyViewHolder from the clicked view's tag. After 200 ms on
 * the Android main thread, it switches the fragment to that holder's account and posts a UI event
 * with the account's title and summary.
 */
package obbetra.filexpert.sqloperation;

import android.view.View;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.sqloperation.view.SqlOperationFragment;
import obbetra.filexpert.view.activity.copy.CopyViewHolder;

public class ItemClickListener implements View.OnClickListener {
	private SqlOperationFragment handler;
	
	public ItemClickListener(SqlOperationFragment handler) {
		this.handler = handler;
	}
	
    protected void handleItemClick(final CopyViewHolder holder) {
    	// The account is read from the holder when the delayed call runs, not at click time, so a
    	// holder rebound in between reports its new account; errors are only printed.
    	Observable.just(holder).delay(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
    			.subscribe(new Action1() {
					@Override
					public void call(Object object) {
						AccountInfo account = holder.getAccount();
						handler.switchAccount(account.getType(), account.getAccountId(), account.getSummary());
						UiEvents.controlCopyToView(true, account.getTitleRes(), account.getSummary());
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Expects the view's tag to be a CopyViewHolder; any other tag type throws
		// ClassCastException.
		CopyViewHolder holder2 = (CopyViewHolder) v.getTag();
		handleItemClick(holder2);
	}
}
