package com.pay.geeksoftpay.payment;

import android.app.Activity;

/**
 * Hands a store-confirmed order on to the payment service's order server. That billing service
 * is not part of this build: no order is submitted and nothing is unlocked from here.
 */
public class PaymentHandler {

	public static void submitOrder(Activity activity, String currency, String orderId, float amount, String payType,
			String priceCurrency, String userId, String purchaseToken, int count, String extra, long time) {
	}
}
