/*
 * Handles Amazon in-app purchasing callbacks. A purchase response is acted on only when getPayInfo
 * returns a PayInfo; in this class getPayInfo returns null, so nothing happens until it is
 * overridden. On a SUCCESSFUL status with a receipt, the order id, amount and currency from
 * PayInfo are sent to PaymentHandler.submitOrder together with the user id and purchase token. The
 * two handle methods are empty hooks; purchase updates are passed straight to
 * handlePurchaseUpdates.
 */
package com.pay.geeksoftpay.amazon;

import android.app.Activity;
import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.Receipt;
import com.pay.geeksoftpay.model.PayInfo;
import com.pay.geeksoftpay.payment.PaymentHandler;

public class GeekPayAmazonObserver extends BasePurchasingObserver {
	private Context context;
	private String orderId;
	private double amount;
	private String currency;
	/**
	 * Calls super constructor for BasePurchasingObserver. Additionally, saves a reference to the calling Activity for later use.
	 */
	public GeekPayAmazonObserver(Context mainActivityContext) {
		super(mainActivityContext);
		// Kept so onPurchaseResponse can cast it to Activity for submitOrder, so the context
		// passed here must be an Activity.
		context = mainActivityContext;
	}

	public void handlePurchaseResponse(PurchaseResponse response) {

	}

	public void handlePurchaseUpdates(PurchaseUpdatesResponse purchaseUpdatesResponse) {

	}

	public Object getPayInfo() {

		return null;
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {

		// The null check that follows gates the whole method: a null PayInfo skips both order
		// submission and the handlePurchaseResponse hook.
		PayInfo payInfo = (PayInfo) getPayInfo();
		if (payInfo != null) {
			orderId = payInfo.getOrderId();
			amount = payInfo.getAmount();
			currency = payInfo.getCurrency();
			if (response != null) {
				switch (response.getPurchaseRequestStatus()) {

				case SUCCESSFUL:
					Receipt receipt = response.getReceipt();
					if (receipt != null) {
						String userId = response.getUserId();
						String purchaseToken = receipt.getPurchaseToken();
						// The amount is narrowed from double to float, and the channel "amazon",
						// currency "USD" and the trailing 0, "" and 0L are fixed values.
						PaymentHandler.submitOrder((Activity) context,currency,orderId, (float) amount, "amazon", "USD", userId, purchaseToken,0,"",0L);
					}
					break;
				default:
					break;
				}
			}
			// Runs for every status, including failures and a null response, as long as PayInfo
			// was found.
			handlePurchaseResponse(response);
		}

	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		handlePurchaseUpdates(response);
	}

}
