/*
 * Keeps static Google and Amazon purchase handlers and picks one as the current store.
 * initPurchases must run first, since getPurchase only picks from handlers that already exist.
 * canUse decides whether a store is usable on this device or build, and destoryPurchase clears all
 * three references.
 */
package com.valvolio.inappbuilling;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.valvolio.inappbuilling.amazon.AmazonPurchaseHandle;
import com.valvolio.inappbuilling.google.GooglePurchaseHandle;

import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.util.FePackage;

/**
 * 
 * 类说明：购买工厂类，通过它的判断，来生成购买方式
 */
public class PurchaseFactroy {

	public static final String LOG_TAG = "FE-PURCHASE";

	private static boolean needGoogle = true;

	private static GooglePurchaseHandle googlePurchase = null;

	private static AmazonPurchaseHandle amazonPurchase = null;

	private static BasePurchase currentPurchase = null;

	public static void initPurchases(Activity context) {
		// Google的支付连接只会初始化一次
		if (needGoogle && googlePurchase == null){
			googlePurchase = new GooglePurchaseHandle(context);
			googlePurchase.startPreparations();
		}
		// Amazon的连接每次都重新初始化
		amazonPurchase = new AmazonPurchaseHandle(context);
		amazonPurchase.startPreparations();
	}

	public static BasePurchase getPurchase(Activity context) {
		// Once a store is chosen it is cached until destoryPurchase. If neither store is usable
		// the result stays null, and the check runs again on the next call.
		if (currentPurchase == null) {// 单例
			if (needGoogle && googlePurchase != null
					&& canUse("google", context))
				currentPurchase = googlePurchase;
			if (currentPurchase == null && amazonPurchase != null
					&& canUse("amazon", context)) {
				currentPurchase = amazonPurchase;
			}
		}
		return currentPurchase;
	}

	/**
	 * Google needs the Play Store package installed and both static billing flags set; Amazon
	 * needs only the Amazon distribution channel. Any other name returns false.
	 */
	public static boolean canUse(String distPlatform, Activity context) {
		boolean canUse = false; 
		PackageManager packageManager = context.getPackageManager();
		if ("google".equals(distPlatform)) {
			if (FePackage.isPackageInstalled("com.android.vending",packageManager)) {//判断是否是个可以使用google支付系统的手机
				if (GooglePurchaseHandle.mBillingSupported && GooglePurchaseHandle.mSubscriptionsSupport)
					canUse = true;
			}
		} else if ("amazon".equals(distPlatform)) {
			if (FeUpdater.isDisChannelAmazon()) //判断当前发布渠道是否是Amazon
				canUse = true;
		}
		return canUse;
	}

	/**
	 * Dropping googlePurchase lets the next initPurchases build and prepare a new Google
	 * connection.
	 */
	public static void destoryPurchase() {
		if (currentPurchase != null) {
			currentPurchase = null;
		}
		if (googlePurchase != null) {
			googlePurchase.onDestroy();
			googlePurchase = null;
		}
		if (amazonPurchase != null) {
			amazonPurchase.onDestroy();
			amazonPurchase = null;
		}
	}
}
