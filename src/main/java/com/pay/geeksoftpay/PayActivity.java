/*
 * Sets up the payment screen. onCreate sets the layout and builds a loading dialog that cannot be
 * cancelled. It then runs initWebView, which finds the WebView, gets the PayProvider for this
 * activity, passes "aliweb" to GeekTools.saveAllPay and starts the provider's pay handler with an
 * empty argument. The WebView and dialog live in public static fields so other classes can reach
 * them. A receiver for the "closePayActivity" action is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.pay.geeksoftpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pay.geeksoftpay.utils.GeekTools;

public class PayActivity extends Activity {


	public static String payTip = "";

	/**
	 * Static, so it holds the view of the most recently created PayActivity; initWebView assigns
	 * it.
	 */
	public static WebView webView;

	public static Dialog loadingDialog;

	private PayProvider payProvider;
	private PayHandler paymentHandler;

	private CloseReceiver closeReceiver;

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView = (WebView) findViewById(R.id.pay_webview);
		payProvider = PayProvider.getInstance(this);
		GeekTools.saveAllPay(this, "aliweb");
		paymentHandler = payProvider.getPayHandler();
		// The handler is started only after the WebView field and the "aliweb" call are in place.
		paymentHandler.handle("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Built before initWebView runs, so the static dialog is already set when the pay handler
		// starts.
		loadingDialog = new Dialog(this, R.style.loading_dialog);
		View inflate = View.inflate(this, R.layout.dialog_loading, null);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(inflate);
		initWebView();
		closeReceiver = new CloseReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("closePayActivity");
		registerReceiver(closeReceiver, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; Android reports a leaked receiver if
		// an activity is destroyed while one is still registered.
		unregisterReceiver(closeReceiver);
	}

}
