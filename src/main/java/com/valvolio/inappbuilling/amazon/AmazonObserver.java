/*
 * Receives Amazon in-app purchasing callbacks through the GeekPay observer base and turns them
 * into the app's purchase records and unlocked features. A purchase response becomes one
 * FePruchaseData handed to FeIAPUtil.purchaseByMarket, matched to a cached pending purchase
 * through the static payload string. Purchase-update responses arrive in pages: each receipt is
 * mapped by SKU substring to a function or user-level key and saved locally, subscriptions are
 * collected in queryResultTempList, and the static hasContinuOffset flag spans pages so tag data
 * is cleared only on the first page and the level is settled after the last.
 */
package com.valvolio.inappbuilling.amazon;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.functionswitchcenter.FeFunctionSwitch.FE_FUNCTION_NAME;
import com.valvolio.functionswitchcenter.FeFunctionSwitch.FE_USER_LEVEL;
import com.valvolio.inappbuilling.FeIAPUtil;
import com.valvolio.inappbuilling.FeIAPUtil.FE_JSON_KEY;
import com.valvolio.inappbuilling.FePruchaseData;
import com.valvolio.java.Logger;
import com.pay.geeksoftpay.amazon.GeekPayAmazonObserver;
import com.pay.geeksoftpay.model.PayInfo;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;

public class AmazonObserver extends  GeekPayAmazonObserver {

	/**
	 * Collects subscription records across update pages for the server report;
	 * handlePurchaseUpdates only adds to it, so it has to be non-null before a subscription
	 * receipt arrives.
	 */
	public static List<FePruchaseData> queryResultTempList = null;
	/**
	 * Payload of the purchase in progress, used as the key into FeIAPUtil.pruchaseCacheMap when
	 * the purchase response arrives; it must be set through setPayloadStr beforehand to be
	 * matched.
	 */
	private static String payloadStr;
	private Activity activity;
	/**
	 * True while further update pages are pending; it stops the first-page reset of tag data from
	 * repeating and postpones the level calculation until the last page.
	 */
	public static boolean hasContinuOffset = false;

	public static void setPayloadStr(String payloadStr) {
		AmazonObserver.payloadStr = payloadStr;
	}

	public AmazonObserver(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	/**
	 * Falls back to the FileLister instance when the constructing activity is null or finishing,
	 * so dialogs and purchase handling still receive an activity.
	 */
	public Activity getActivity() {
		if (activity == null || activity.isFinishing()) {
			return FileLister.getInstance();
		}
		return activity;
	}

	@Override
	public Object getPayInfo() {
		PayInfo payInfo = new PayInfo();

		String account = FeIAPUtil.getSetting(activity).getUsername();
		if(account==null){
			FeDialog.showLoginDialog(activity, null, null, null);
			return null;
		}else{
			payInfo.setUserData(account);
			payInfo.setUserData(FeUtil.getUniqueDeviceId(activity));
			payInfo.setOrderId(UUID.randomUUID().toString());
		}
		
		return payInfo;
	}

	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		super.onGetUserIdResponse(getUserIdResponse);
	}

	@Override
	public void onSdkAvailable(boolean bool) {

	}

	@Override
	public void handlePurchaseResponse(PurchaseResponse response) {
		if (response == null) {
			return;
		}

		switch (response.getPurchaseRequestStatus()) {
		case SUCCESSFUL:
			Receipt receipt = response.getReceipt();
			FePruchaseData record = new FePruchaseData(null);
			// A null receipt still passes an empty record on to purchaseByMarket.
			if (receipt != null) {
				record.setPurchaseState(0);
				record.setProductId(receipt.getSku());
				record.setPurchaseToken(receipt.getPurchaseToken());
				if (receipt.getSubscriptionPeriod() != null) {
					Date startDate = receipt.getSubscriptionPeriod().getStartDate();
					Date endDate = receipt.getSubscriptionPeriod().getEndDate();
					if (startDate != null) {
						record.setPurchaseTime(startDate.getTime());
					}
					if (endDate != null) {
						record.setPurchaseEndTime(endDate.getTime());
					}
				}
				// Payload and years are copied only when the stored payload has a cached entry, so
				// a purchase started without setPayloadStr carries neither.
				if (payloadStr != null) {
					FePruchaseData pr = FeIAPUtil.pruchaseCacheMap.get(payloadStr);
					if (pr != null) {
						record.setDeveloperPayload(payloadStr);
						record.setYears(pr.getYears());
					}
				}
			}
			FeIAPUtil.purchaseByMarket(getActivity(), record, "amazon");
			break;

		case INVALID_SKU:
			FeDialog.showTipDialog(getActivity(), R.string.tip, R.string.fe_purchase_not_exist);
			break;

		// When an item is already entitled, with an unexpired subscription
		case ALREADY_ENTITLED:
			FeDialog.showTipDialog(getActivity(), R.string.tip, R.string.fe_purchase_item_owned);
			break;

		// FAILED is returned
		default:
			break;
		}
	}

	@Override
	public void handlePurchaseUpdates(PurchaseUpdatesResponse response) {
		if (null == response) {
			Logger.log("FE-PURCHASE", "PurchaseUpdatesResponse  == null");
			return;
		}
		PurchaseUpdatesRequestStatus reqStatus = response.getPurchaseUpdatesRequestStatus();
		String userId = response.getUserId();
		if (!TextUtils.isEmpty(userId)) {
			FileLister.amazonUserId = userId;
		}
		
		switch (reqStatus) {
		case SUCCESSFUL:
			// Clearing tag data only on the first page lets the local data written for every page
			// accumulate until the last one.
			if(!hasContinuOffset)FeIAPUtil.getSetting(activity).setPurchaseTagData("");
			FePruchaseData record = new FePruchaseData(null);
			for (Receipt receipt : response.getReceipts()) {
				String skuId = receipt.getSku();
				String keyStr = "";
				switch (receipt.getItemType()) {
				// Function names are chosen by substring in order; the prokey_discount test sits
				// before the plain prokey test, though both give PROKEY. An unmatched SKU keeps an
				// empty key and stores nothing locally.
				case ENTITLED:
					if(skuId.contains("fe_amazon_memory_manager") || skuId.contains("hd_amazon_memory_manager")){
						keyStr = FE_FUNCTION_NAME.MEMORYMANAGER.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_recyle_bin") || skuId.contains("hd_amazon_recycle_bin")){
						keyStr = FE_FUNCTION_NAME.RECYLEBIN.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_root") || skuId.contains("hd_amazon_root")){
						keyStr = FE_FUNCTION_NAME.ROOT.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_safebox") || skuId.contains("hd_amazon_safebox")){
						keyStr = FE_FUNCTION_NAME.SAFEBOX.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_removeads") || skuId.contains("hd_amazon_removeads")){
						keyStr = FE_FUNCTION_NAME.REMOVEAD.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_shredder") || skuId.contains("hd_amazon_shredder")){
						keyStr = FE_FUNCTION_NAME.FILESHREDER.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_unlimited_tag") || skuId.contains("hd_amazon_unlimited_tag")){
						keyStr = FE_FUNCTION_NAME.UNLIMITEDTAG.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_prokey_discount") || skuId.contains("hd_amazon_prokey_discount")){
						keyStr = FE_FUNCTION_NAME.PROKEY.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_prokey") || skuId.contains("hd_amazon_prokey")){
						keyStr = FE_FUNCTION_NAME.PROKEY.toString().toLowerCase();
					}
					break;
				case SUBSCRIPTION:
					// Subscriptions map to the professional or ultimate level, for example
					// fe_amazon_subscribe_pro_y matches the professional list; an unmatched
					// subscription still gets a record, with an empty function name.
					if (skuId.contains("fe_a_advanced_account")
							|| skuId.contains("fe_a_advanced_account_sub")
							|| skuId.contains("fe_a_advanced_account_y")
							|| skuId.contains("hd_a_advanced_account")
							|| skuId.contains("hd_a_advanced_account_sub")
							|| skuId.contains("hd_a_advanced_account_y")
							|| skuId.contains("fe_amazon_sub_pro") || skuId.contains( "fe_amazon_subscribe_pro") 
									|| skuId.contains("fe_amazon_subscribe_pro_y")
							|| skuId.contains("hd_amazon_sub_pro")|| skuId.contains( "hd_amazon_subscribe_pro") 
							|| skuId.contains("hd_amazon_subscribe_pro_y")) {
						keyStr = FE_USER_LEVEL.PROFESSIONAL.toString().toLowerCase();
					} else if (skuId.contains( "fe_a_ultimate_account") 
							|| skuId.contains("fe_amazon_ultimate_account_subscription")
							|| skuId.contains("fe_a_ultimate_account_y")
							|| skuId.contains("hd_a_ultimate_account")
							|| skuId.contains("hd_amazon_ultimate_account_subscription")
							|| skuId.contains("hd_a_ultimate_account_y")
							|| skuId.contains("fe_amazon_sub_unltimate") 
							|| skuId.contains("fe_amazon_subscribe_ultimate") 
							|| skuId.contains( "fe_amazon_subscribe_ultimate_y")
							|| skuId.contains("hd_amazon_sub_ultimate") 
							|| skuId.contains("hd_amazon_subscribe_ultimate")
							|| skuId.contains( "hd_amazon_subscribe_ultimate_y")) {
						keyStr = FE_USER_LEVEL.ULTIMATE.toString().toLowerCase();
					}
					record.setFunName(keyStr);
					record.setMarketType("amazon");
					
					record.setProductId(skuId);
					// End time defaults to 0, which the server report later sends as an empty
					// EndDate.
					record.setPurchaseEndTime(0L);
					record.setPurchaseToken(receipt.getPurchaseToken());
					
					if (receipt.getSubscriptionPeriod() != null) {
						Date startDate = receipt.getSubscriptionPeriod().getStartDate();
						if (startDate != null) {
							record.setPurchaseTime(startDate.getTime());
						}
						Date endDate = receipt.getSubscriptionPeriod().getEndDate();
						if (endDate != null) {
							long endD = endDate.getTime();
							record.setPurchaseEndTime(endD);
							// an expired subscription unlocks nothing
							if (endD < ChannelHelper.currentTimeMillis) {
								keyStr = "";
							}
						}
					}
					queryResultTempList.add(record);
					break;
				default:
					break;
				}
				// Writes a ProductID and FunName pair through FeIAPUtil.setPurchasedataToLocal for
				// each receipt that kept a key.
				if (!TextUtils.isEmpty(keyStr)) {
					JSONObject json = new JSONObject();
					try {
						json.put(FE_JSON_KEY.ProductID.toString(), skuId);
						json.put(FE_JSON_KEY.FunName.toString(), keyStr);
						FeIAPUtil.setPurchasedataToLocal(activity, json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// Reset, then set again when more pages exist, so the next request uses this page's
			// offset and the level calculation below waits for the final page.
			hasContinuOffset = false;
			if (response.isMore()) {
				PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
				hasContinuOffset = true;
			}
			// Derives the level from all stored purchase data: md stays 1 with no level, 2 for
			// professional, 3 for ultimate; for example stored names professional then ultimate
			// end with level ultimate and md 3.
			if (!hasContinuOffset) {
				String level = "";
				JSONArray array = FeIAPUtil.getPurchasedata();
				int md = 1;
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						if (json != null) {
							String fn = json.optString(FE_JSON_KEY.FunName.toString());
							if (!TextUtils.isEmpty(fn)) {
								if (fn.contains(FE_USER_LEVEL.PROFESSIONAL.toString().toLowerCase())) {
									if (TextUtils.isEmpty(level)
											|| !level.equals(FE_USER_LEVEL.ULTIMATE.toString().toLowerCase())) {
										level = FE_USER_LEVEL.PROFESSIONAL.toString().toLowerCase();
										md = 2;
									} else {
										break;
									}
								} else if (fn.contains(FE_USER_LEVEL.ULTIMATE.toString().toLowerCase())) {
									level = FE_USER_LEVEL.ULTIMATE.toString().toLowerCase();
									md = 3;
								}
							}
						}
					}
				}
				if (!TextUtils.isEmpty(level)) {
					// Signed-in users send every collected subscription record with account,
					// token, channel and md to the server rather than setting the level locally; a
					// JSONException drops the whole report.
					if (FeLoginProcess.isUserSignIn(activity)) {
						JSONObject json = new JSONObject();
						JSONArray jsonA = new JSONArray();
						try {
							for (FePruchaseData r : queryResultTempList) {
								JSONObject js = new JSONObject();
								js.put(FE_JSON_KEY.EndDate.toString(), r.getPurchaseEndTime() == 0 ? "" : r.getPurchaseEndTime() + "");
								js.put(FE_JSON_KEY.FunName.toString(), r.getFunName());
								js.put(FE_JSON_KEY.ServerNO.toString(), r.getOrderId() + "");
								js.put(FE_JSON_KEY.ServerOther.toString(), r.toString());
								js.put(FE_JSON_KEY.ProductID.toString(), r.getProductId());
								js.put(FE_JSON_KEY.Market.toString(), "amazon");
								jsonA.put(js);
							}
							json.put(FE_JSON_KEY.Data.toString(), jsonA);
							json.put(FE_JSON_KEY.Account.toString(), FeIAPUtil.getSetting(activity).getUsername());
							json.put(FE_JSON_KEY.Token.toString(), FeIAPUtil.getToken((Context)getActivity()));
							json.put(FE_JSON_KEY.Channel.toString(), ChannelHelper.getChannel(activity));
							json.put(FE_JSON_KEY.PID.toString(),"YOUR_APP_ID");
							json.put(FE_JSON_KEY.Level.toString(), md);
							FeIAPUtil.sendSubsinfoToServer(json);

						} catch (JSONException e) {

						}
					} else {
						// not logged in: apply the level locally
						FeFunctionSwitch.setUserRating(level);
					}
				}
			}
			break;
		case FAILED:
			Logger.log("FE-PURCHASE", "onPurchaseUpdatesResponse---->FAILED");
			break;
		default:
			break;
		}
	}

}
