/*
 * Implements the purchase interface with do-nothing defaults: support checks return false, queries
 * return null, and request and lifecycle methods do nothing, so a store-specific subclass
 * overrides only what it supports.
 */
package com.valvolio.inappbuilling;

import java.util.List;

public class BasePurchase implements BasePurchaseInterface {

	public boolean isInappBillingSupport() {
		return false;
	}

	public boolean isSubscriptionsSupport() {
		return false;
	}

	public void startPreparations() {
	}

	public String queryUserId() {
		return null;
	}

	public List<String> queryAblePurchaseItems(List<String> skus) {
		return null;
	}

	public void requestPurchase(String sku,String type,String uuid,String consumeType) {
	}

	public List<FePruchaseData> queryPurchasedItems() {
		return null;
	}
	
	public boolean consumeSupport(){
		
		return false;
	}
	
	public boolean requestConsumePurchase(String token){
		
		return false;
	}

	public void onDestroy() {
	}

}
