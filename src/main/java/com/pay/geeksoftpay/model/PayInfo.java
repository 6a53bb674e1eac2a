package com.pay.geeksoftpay.model;

/**
 * One payment as the pay screens hand it on: the order, its amount and currency, and the
 * user data the payer is known by.
 */
public class PayInfo {
	private String orderId;
	private double amount;
	private String currency;
	private String userData;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public double getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}
}
