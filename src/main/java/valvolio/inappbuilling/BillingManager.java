package valvolio.inappbuilling;

import android.app.Activity;
import android.content.Context;

import obbetra.filexpertcore.utils.CommonUtils;

/**
 * The tabbed screens' side of in-app billing. No store connection is built in: a purchase
 * cannot be started, and a purchase result cannot be verified, so none is recorded and every
 * feature stays unpaid.
 */
public class BillingManager {

	/** Starts buying productId; without a store the user is told it is not possible. */
	public static void purchase(Activity activity, String productId, String level) {
		CommonUtils.showToast(activity, obbetra.filexpert.R.string.purchase_unable_tip);
	}

	/** A purchase the store reported; unverifiable here, so it is refused and false returned. */
	public static boolean record(Context context, PurchaseData purchase, String store) {
		return false;
	}

	/** Closes the store connection; none is held here. */
	public static void release() {
	}
}
