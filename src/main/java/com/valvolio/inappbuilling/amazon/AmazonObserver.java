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
import com.valvolio.b.AccountUtils;
import com.valvolio.b.Feature;
import com.valvolio.b.ProductTier;
import com.valvolio.inappbuilling.IapResultHandler;
import com.valvolio.inappbuilling.PurchaseKey;
import com.valvolio.inappbuilling.PurchaseRecord;
import com.valvolio.java.Logger;
import com.pay.geeksoftpay.amazon.GeekPayAmazonObserver;
import com.pay.geeksoftpay.d.PayInfo;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.login.LoginManager;
import obbetra.filexpert.n.AppUtils;
import obbetra.filexpert.n.DialogHelper;

public class AmazonObserver extends  GeekPayAmazonObserver {

	public static List<PurchaseRecord> purchaseRecords = null;
	private static String pendingSku;
	private Activity activity;
	static boolean hasMore = false;

	public static void setPendingSku(String pendingSku) {
		AmazonObserver.pendingSku = pendingSku;
	}

	public AmazonObserver(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public Activity getActivity() {
		if (activity == null || activity.isFinishing()) {
			return FileLister.getInstance();
		}
		return activity;
	}

	@Override
	public Object getPayInfo() {
		PayInfo payInfo = new PayInfo();

		if(DialogHelper.userInfo[1]==null){
			DialogHelper.loadUserInfo(activity);
			IapResultHandler.requestLogin(activity);
			return null;
		}else{
			payInfo.setUserData(DialogHelper.userInfo[1]);
			payInfo.setUserData(DialogHelper.deviceInfo[2]);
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
			PurchaseRecord record = new PurchaseRecord();
			if (receipt != null) {
				record.setUserId(response.getUserId());
				record.setState(0);
				record.setPurchaserId(response.getUserId());
				record.setSku(receipt.getSku());
				record.setItemType(receipt.getItemType().name());
				record.setPurchaseToken(receipt.getPurchaseToken());
				if (receipt.getSubscriptionPeriod() != null) {
					Date startDate = receipt.getSubscriptionPeriod().getStartDate();
					Date endDate = receipt.getSubscriptionPeriod().getEndDate();
					if (startDate != null) {
						record.setUserId(AppUtils.dateToMillis(startDate)+"");
						record.setStartDate(AppUtils.dateToMillis(startDate));
					}
					if (endDate != null) {
						record.setEndDate(AppUtils.dateToMillis(endDate));
					}
				}
				if (pendingSku != null) {
					PurchaseRecord pr = IapResultHandler.skuRecords.get(pendingSku);
					if (pr != null) {
						record.setPayload(pr.getPayload());
						record.setRequestSku(pendingSku);
					}
				}
			}
			IapResultHandler.handlePurchase(getActivity(), record, "amazon");
			break;

		case INVALID_SKU:
			DialogHelper.showMessage(getActivity(), R.string.tip, R.string.fe_purchase_not_exist);
			break;

		// When an item is already entitled, with an unexpired subscription
		case ALREADY_ENTITLED:
			DialogHelper.showMessage(getActivity(), R.string.tip, R.string.fe_purchase_item_owned);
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
			if(!hasMore)IapResultHandler.getUserInfo(activity).setPurchaseInfo("");
			PurchaseRecord record = new PurchaseRecord();
			for (Receipt receipt : response.getReceipts()) {
				String skuId = receipt.getSku();
				String keyStr = "";
				switch (receipt.getItemType()) {
				case ENTITLED:
					if(skuId.contains("fe_amazon_memory_manager") || skuId.contains("hd_amazon_memory_manager")){
						keyStr = Feature.MEMORYMANAGER.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_recyle_bin") || skuId.contains("hd_amazon_recycle_bin")){
						keyStr = Feature.RECYLEBIN.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_root") || skuId.contains("hd_amazon_root")){
						keyStr = Feature.ROOT.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_safebox") || skuId.contains("hd_amazon_safebox")){
						keyStr = Feature.SAFEBOX.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_removeads") || skuId.contains("hd_amazon_removeads")){
						keyStr = Feature.REMOVEAD.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_shredder") || skuId.contains("hd_amazon_shredder")){
						keyStr = Feature.FILESHREDER.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_unlimited_tag") || skuId.contains("hd_amazon_unlimited_tag")){
						keyStr = Feature.UNLIMITEDTAG.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_prokey_discount") || skuId.contains("hd_amazon_prokey_discount")){
						keyStr = Feature.PROKEY.toString().toLowerCase();
					}else if(skuId.contains("fe_amazon_prokey") || skuId.contains("hd_amazon_prokey")){
						keyStr = Feature.PROKEY.toString().toLowerCase();
					}
					break;
				case SUBSCRIPTION:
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
						keyStr = ProductTier.PROFESSIONAL.toString().toLowerCase();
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
						keyStr = ProductTier.ULTIMATE.toString().toLowerCase();
					}
					record.setFunName(keyStr);
					record.setUserId(userId);
					record.setMarket("amazon");
					
					record.setSku(skuId);
					record.setEndDate(0L);
					record.setPurchaseToken(receipt.getPurchaseToken());
					
					if (receipt.getSubscriptionPeriod() != null) {
						Date startDate = receipt.getSubscriptionPeriod().getStartDate();
						if (startDate != null) {
							record.setStartDate(AppUtils.dateToMillis(startDate));
						}
						Date endDate = receipt.getSubscriptionPeriod().getEndDate();
						if (endDate != null) {
							long endD = AppUtils.dateToMillis(endDate);
							record.setEndDate(endD);
							// an expired subscription unlocks nothing
							if (endD < ChannelHelper.currentTimeMillis) {
								keyStr = "";
							}
						}
					}
					record.setItemType(receipt.getItemType().name());
					purchaseRecords.add(record);
					break;
				default:
					break;
				}
				if (!TextUtils.isEmpty(keyStr)) {
					JSONObject json = new JSONObject();
					try {
						json.put(PurchaseKey.ProductID.toString(), skuId);
						json.put(PurchaseKey.FunName.toString(), keyStr);
						IapResultHandler.savePurchase(activity, json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			hasMore = false;
			if (response.isMore()) {
				PurchasingManager.initiatePurchaseUpdatesRequest(response.getOffset());
				hasMore = true;
			}
			if (!hasMore) {
				String level = "";
				JSONArray array = IapResultHandler.getSavedPurchases();
				int md = 1;
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						if (json != null) {
							String fn = json.optString(PurchaseKey.FunName.toString());
							if (!TextUtils.isEmpty(fn)) {
								if (fn.contains(ProductTier.PROFESSIONAL.toString().toLowerCase())) {
									if (TextUtils.isEmpty(level)
											|| !level.equals(ProductTier.ULTIMATE.toString().toLowerCase())) {
										level = ProductTier.PROFESSIONAL.toString().toLowerCase();
										md = 2;
									} else {
										break;
									}
								} else if (fn.contains(ProductTier.ULTIMATE.toString().toLowerCase())) {
									level = ProductTier.ULTIMATE.toString().toLowerCase();
									md = 3;
								}
							}
						}
					}
				}
				if (!TextUtils.isEmpty(level)) {
					if (LoginManager.isLoggedIn(activity)) {
						JSONObject json = new JSONObject();
						JSONArray jsonA = new JSONArray();
						try {
							for (PurchaseRecord r : purchaseRecords) {
								JSONObject js = new JSONObject();
								js.put(PurchaseKey.EndDate.toString(), r.getEndDate() == 0 ? "" : r.getEndDate() + "");
								js.put(PurchaseKey.FunName.toString(), r.getFunName());
								js.put(PurchaseKey.ServerNO.toString(), r.getServerNo() + "");
								js.put(PurchaseKey.ServerOther.toString(), r.toString());
								js.put(PurchaseKey.ProductID.toString(), r.getSku());
								js.put(PurchaseKey.Market.toString(), "amazon");
								jsonA.put(js);
							}
							json.put(PurchaseKey.Data.toString(), jsonA);
							json.put(PurchaseKey.Account.toString(), IapResultHandler.getUserInfo(activity).getAccount());
							json.put(PurchaseKey.Token.toString(), IapResultHandler.getToken((Context)getActivity()));
							json.put(PurchaseKey.Channel.toString(), ChannelHelper.getChannel(activity));
							json.put(PurchaseKey.PID.toString(),"YOUR_APP_ID");
							json.put(PurchaseKey.Level.toString(), md);
							IapResultHandler.uploadPurchases(json);

						} catch (JSONException e) {

						}
					} else {
						// not logged in: apply the level locally
						AccountUtils.applyLevel(level);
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
