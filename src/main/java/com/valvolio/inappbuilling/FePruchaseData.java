package com.valvolio.inappbuilling;

import org.json.JSONObject;

import obbetra.filexpert.billing.PurchaseData;

/**
 * A purchase as the G1 purchase code keeps it: the billing PurchaseData, with the consume type
 * ("ONE", "MANY", "SUB") it was asked for, and the start of its time (the purchase time).
 */
public class FePruchaseData extends PurchaseData {
	private String consumeType;
	private String funName;

	public FePruchaseData(JSONObject jsonObject) {
		super(jsonObject);
	}

	public void setConsumeType(String consumeType) {
		this.consumeType = consumeType;
	}

	public String getConsumeType() {
		return consumeType;
	}

	public void setFunName(String funName) {
		this.funName = funName;
	}

	public String getFunName() {
		return funName;
	}

	public long getPurchaseStartTime() {
		return getPurchaseTime();
	}
}
