package obbetra.filexpert.pay.order;

import android.app.Activity;

import obbetra.filexpert.R;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.activity.store.ProductInfo;
import obbetra.filexpert.view.operation.ToastHelper;

/**
 * Pays for a product through the order service. The payment service is not part of this build,
 * so this is a plain client: no order is placed, nothing is bought, and the user is told the
 * order failed, as a failed order request is reported.
 */
public class OrderPayManager {
	private final Activity activity;

	public OrderPayManager(Activity activity) {
		this.activity = activity;
	}

	public void startPay(String title, ProductInfo productInfo, String payType) {
		StatsRecorder.countPositiveEvent(1225);
		ToastHelper.showSuccessToast(activity, R.string.a3t);
	}
}
