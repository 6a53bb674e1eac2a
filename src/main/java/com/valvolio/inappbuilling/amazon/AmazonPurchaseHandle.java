/*
 * Adapts the purchase interface to Amazon's PurchasingManager: startPreparations registers an
 * AmazonObserver built from the stored activity, and the query and purchase methods only start SDK
 * requests. Both list-returning methods return null, so results reach the app only through the
 * registered observer. queryPurchasedItems also resets static state on AmazonObserver before it
 * asks for purchase updates. Call startPreparations before any other method so that an observer
 * exists when responses come back.
 */
package com.valvolio.inappbuilling.amazon;

import android.app.Activity;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.valvolio.inappbuilling.BasePurchase;
import com.valvolio.inappbuilling.FePruchaseData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AmazonPurchaseHandle extends BasePurchase {

	private Activity mContext;

	public AmazonPurchaseHandle(Activity context) {
		mContext = context;
	}
	
	@Override
	public void startPreparations() {
		AmazonObserver observer = new AmazonObserver(mContext);
		PurchasingManager.registerObserver(observer);
	}

	@Override
	public void onDestroy() {

	}
	
	@Override
	public boolean isInappBillingSupport() {
		return true;
	}

	@Override
	public boolean isSubscriptionsSupport() {
		return true;
	}

	@Override
	public String queryUserId() {
		String userId = PurchasingManager.initiateGetUserIdRequest();
		return userId;
	}

	@Override
	public List<String> queryAblePurchaseItems(List<String> purchaseSkus) {
		// A null or empty list sends no request. Duplicate SKUs collapse in the set, so
		// ["a","a","b"] sends {"a","b"}.
		if (purchaseSkus != null && purchaseSkus.size() > 0) {
			Set<String> skuSet = new HashSet<>();
			for (String string : purchaseSkus) {
				skuSet.add(string);
			}
			PurchasingManager.initiateItemDataRequest(skuSet);
		}
		return null;
				
	}

	@Override
	public void requestPurchase(String sku, String itemType, String payLoad, String externalCompletetype) {
		// Only the SKU reaches Amazon, and itemType, payLoad and externalCompletetype are ignored.
		PurchasingManager.initiatePurchaseRequest(sku);
	}
	
	@Override
	public List<FePruchaseData> queryPurchasedItems() {
		// Clears the observer's paging flag and shared result buffer before requesting from
		// Offset.BEGINNING, so a new query does not add to the items of an earlier one.
		AmazonObserver.hasContinuOffset = false;
		if (AmazonObserver.queryResultTempList == null) {
			AmazonObserver.queryResultTempList = new ArrayList<FePruchaseData>();
		}else {
			AmazonObserver.queryResultTempList.clear();
		}
		
		PurchasingManager.initiatePurchaseUpdatesRequest(Offset.BEGINNING);
		return null;
	}

}
