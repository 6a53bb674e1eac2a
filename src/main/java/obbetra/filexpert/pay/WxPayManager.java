/*
 * Runs a WeChat in-app payment in two server steps and then hands a signed request to the WeChat
 * SDK object. startWxPay checks that WeChat is installed, makes a random order number and shows
 * the loading dialog. On an io thread it registers the order with a synchronous PUT, using as
 * token the remote id of the first cached FolderMapping. Only if that succeeds does it POST for a
 * prepay id asynchronously, then fillPayRequest signs payRequest and sendPayRequest passes it to
 * wxApi. With no cached token the login screen is opened; a failed request counts event 1225 (in
 * both network calls, except a non-2xx prepay reply), shows a toast on the main thread and hides
 * the dialog, except after a 404 from the prepay POST, which only opens the login screen.
 */
package obbetra.filexpert.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.h.a.b.g.c_2;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.NameValuePair;

import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.security.SecureRandom;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.common.UrlConfig;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.activity.login.LoginManager;
import obbetra.filexpert.view.activity.login.newlogin.NewLoginActivity;
import obbetra.filexpert.view.activity.store.ProductInfo;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.wxapi.WXPayEntryActivity;

public class WxPayManager{
	private Context context;
	private com.h.a.b.g.a_2 wxApi;
	private LoadingDialog loadingDialog;
	/**
	 * A single request object, created once in the constructor and refilled by fillPayRequest for
	 * each payment.
	 */
	private com.h.a.b.f.a_2 payRequest;
	public static boolean payInProgress = false;
	
	public WxPayManager(Context context){
		this.context = context;
		payRequest = new com.h.a.b.f.a_2();
		wxApi = c_2.a(context, null);
		initDialog();
	}
	
	public void startWxPay(final String body, final ProductInfo product){
		if (!LoginManager.isWeChatInstalled(context)) {
			ToastHelper.showSuccessToast((Activity)context, R.string.a0q);
		} else {
			// The same order number goes into both the pre-purchase and the prepay request.
			final String  orderNo = createOrderNo();
			loadingDialog.show();
			// The emitted 1 is only a trigger: observeOn(Schedulers.io()) moves map, filter and
			// subscribe off the calling thread, so the synchronous PUT never runs on the UI
			// thread.
			Observable.just(1)
				.observeOn(Schedulers.io())
				.map(new Func1<Integer, Boolean>() {
					@Override
					public Boolean call(Integer integer) {
						String prePurchase = UrlConfig.getPrePurchaseUrl();
						List<FolderMapping> folders = DaoManager.getCacheDao().queryAll();
						// An empty cache means there is no token: the dialog is hidden on the main
						// thread, the login screen is opened, and false stops the chain at the
						// filter.
						if (folders.size() != 0) {
							String token = folders.get(0).getRemoteId();
							okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
							builder.add("Token", token);
							builder.add("", product.getPurchaseType());
							builder.add("OrderNo", orderNo);
							builder.add("ProductId", product.getProductId());
							if ("".equals(PurchaseUtils.getProductPayType(product.getProductId()))) {
								builder.add("", "");
							} else {
								builder.add("", "");
							}
							builder.add("Channel", StreamUtils.getChannel(context));
							builder.add("Mcode", StreamUtils.getMcode(context));
							builder.add("Pid", "");
							builder.add("PayType", "weixin");
							okhttp3.FormBody requestBody = builder.build();
							Response response = HttpUtils.syncPut(prePurchase, new String[]{"Content-Type", "application/x-www-form-urlencoded"}, requestBody);
							// A null or non-2xx response counts event 1225, shows the failure
							// toast and hides the dialog on the main thread, and returns false.
							if (response == null || !response.isSuccessful()) {
								StatsRecorder.countPositiveEvent(1225);
								Observable.just(1)
									.observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Action1<Integer>() {
										@Override
										public void call(Integer integer) {
											ToastHelper.showSuccessToast((Activity)context, R.string.a3t);
											loadingDialog.hide();
										}
									});
								return false;
							}
							return true;
						} else {
							Observable.just(1)
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action1<Integer>() {
									@Override
									public void call(Integer integer) {
										loadingDialog.hide();
									}
								});
							Intent loginIntent = new Intent(context, NewLoginActivity.class);
							context.startActivity(loginIntent);
							return false;
						}
					}
				})
				.filter(new Func1<Boolean, Boolean>() {
					@Override
					public Boolean call(Boolean success) {
						return (success) ? true : false;
					}
				})
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean success) {
						// The price is turned into whole hundredths by flooring price × 100; a
						// price of 12.5 gives 1250.
						long amount = (long) Math.floor(product.getRegularPrice() * 100);
						// The token is read from the cache again here, so an empty cache at this
						// point also leads to the login screen.
						List<FolderMapping> folders = DaoManager.getCacheDao().queryAll();
						if (folders.size() != 0) {
							String token = folders.get(0).getRemoteId();
							String prepayUrl = "https://auth.shop.example/purchase/getWxPrepayId";
							okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
							builder.add("Token", token);
							builder.add("Body", body);
							builder.add("Orderno", orderNo);
							String hostAddress = HttpUtils.getLocalIpString(context);
							builder.add("", hostAddress);
							builder.add("", String.valueOf(amount));
							okhttp3.FormBody formBody = builder.build();
							// On a 2xx reply the "Data" field of the JSON body is taken as the
							// prepay id, WXPayEntryActivity is started with the product id, and
							// then the request is signed and sent; a 404 opens login, and other
							// codes or a null response show the failure toast.
							HttpUtils.asyncPost(prepayUrl, new String[]{"Content-Type", "application/x-www-form-urlencoded"}, formBody, new HttpUtils.HttpCallback() {
								@Override
								public void onResponse(Response response) {
									if (response != null) {
										if (response.isSuccessful()) {
											String payId = HttpUtils.streamToJson(response.body().byteStream()).optString("Data");
											
											Intent toWxPay = new Intent(context, WXPayEntryActivity.class);
											toWxPay.putExtra("product_id_key", product.getProductId());
											context.startActivity(toWxPay);
											sendPayRequest(payId);
										} else {
											if (response.code() == 404) {
												Intent loginIntent = new Intent(context, NewLoginActivity.class);
												context.startActivity(loginIntent);
											} else {
												Observable.just(1)
													.observeOn(AndroidSchedulers.mainThread())
													.subscribe(new Action1<Integer>() {
														@Override
														public void call(Integer integer) {
															ToastHelper.showSuccessToast((Activity)context, R.string.a3t);
															loadingDialog.hide();
														}
													});
											}
										}
									} else {
										Observable.just(1)
											.observeOn(AndroidSchedulers.mainThread())
											.subscribe(new Action1<Integer>() {
												@Override
												public void call(Integer integer) {
													ToastHelper.showSuccessToast((Activity)context, R.string.a3t);
													loadingDialog.hide();
												}
											});
									}
								}
								@Override
								public void onFailure(Call call, IOException exception) {
									StatsRecorder.countPositiveEvent(1225);
									Observable.just(1)
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new Action1<Integer>() {
											@Override
											public void call(Integer integer) {
												ToastHelper.showSuccessToast((Activity)context, R.string.a3t);
												loadingDialog.hide();
											}
										});
								}
							});
						} else {
							Observable.just(1)
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Action1<Integer>() {
									@Override
									public void call(Integer integer) {
										loadingDialog.hide();
									}
								});
							Intent loginIntent = new Intent(context, NewLoginActivity.class);
							context.startActivity(loginIntent);
						}
					}
				});
		}
	}
	
	/**
	 * Whole seconds since the epoch, used as the request's timestamp field.
	 */
	private long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * 生成签名
	 */
	private String buildSign(List<NameValuePair> nvps) {
		// Joins the pairs as name=value& in list order and then appends "key=" with the key text,
		// so the pairs' order fixes the signed string; for example,
		// "appid=…&noncestr=…&…&timestamp=…&key=". The hex digest of that string is upper-cased.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nvps.size(); i++) {    
			sb.append(nvps.get(i).getName()).append('=').append(
					nvps.get(i).getValue()).append('&');
		}
		sb.append("key=").append("");
		String stringSignTemp = sb.toString();
		String sign = DigestUtil.md5Hex(stringSignTemp.getBytes()).toUpperCase();
		return sign;
	}

	private void sendPayRequest(String payId) {
		// The request must be filled and signed before it is handed to wxApi, since the signature
		// covers the fields set there.
		fillPayRequest(payId);
		wxApi.a("");
		loadingDialog.hide();
		wxApi.a(payRequest);
    }

	/**
	 * Sixteen bytes from SecureRandom are hashed to hex, so every payment gets a new order number.
	 */
	private String createOrderNo() {
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return DigestUtil.md5Hex(seed);
	}

	/**
	 * Sets payRequest's fields, then builds the signed pairs by reading those same fields back, so
	 * the signature matches what is sent; buildSign's result is stored in payRequest.i.
	 */
	private void fillPayRequest(String payId) {
		payRequest.c = "";
		payRequest.d = "";
        payRequest.e = payId;
        payRequest.h = "prepay_id=" + payId;
        payRequest.f = createNonceStr();
        payRequest.g = String.valueOf(currentTimeSeconds());
        
        // The pair names are added in alphabetical order (appid, noncestr, package, partnerid,
        // prepayid, timestamp), which buildSign keeps in the string it hashes.
        List<NameValuePair> nvps = new LinkedList<NameValuePair>();
        nvps.add(new BasicNameValuePair("appid", payRequest.c));
        nvps.add(new BasicNameValuePair("noncestr", payRequest.f));
        nvps.add(new BasicNameValuePair("package", payRequest.h));
        nvps.add(new BasicNameValuePair("partnerid", payRequest.d));
        nvps.add(new BasicNameValuePair("prepayid", payRequest.e));
        nvps.add(new BasicNameValuePair("timestamp", payRequest.g));

        payRequest.i = buildSign(nvps);
	}
	
	/**
	 * A fresh random nonce for each request, made the same way as the order number.
	 */
	private String createNonceStr() {
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return DigestUtil.md5Hex(seed);
	}
	
	/**
	 * The key listener hides the dialog on any key event and returns true, consuming it; the back
	 * key, for instance, only hides the dialog.
	 */
	private void initDialog() {
		loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
		.setMessage(context.getResources().getString(R.string.f6))
		.setActionVisibility(View.GONE)
		.setKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				loadingDialog.hide();
				return true;
			}
		}).build();
	}
}
