package com.valvolio.inappbuilling.google;

import android.app.Activity;

import com.valvolio.inappbuilling.BasePurchase;

/**
 * The Google Play purchase handle. This build has no Play billing service to bind to, so
 * startPreparations finds billing and subscriptions unsupported and both flags stay false:
 * PurchaseFactroy then never picks this handle, and nothing is bought through it.
 */
public class GooglePurchaseHandle extends BasePurchase {
	public static boolean mBillingSupported = false;
	public static boolean mSubscriptionsSupport = false;

	private Activity mActivity;

	public GooglePurchaseHandle(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void startPreparations() {
		mBillingSupported = false;
		mSubscriptionsSupport = false;
	}

	@Override
	public void onDestroy() {
		mActivity = null;
	}
}
