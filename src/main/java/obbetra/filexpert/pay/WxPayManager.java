package obbetra.filexpert.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.h.a.b.g.c_2;

import cz.msebera.android.httpclient.k.l;
import cz.msebera.android.httpclient.y;

import d.ab;
import d.e_2;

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
			final String  orderNo = createOrderNo();
			loadingDialog.show();
			Observable.just(1)
				.observeOn(Schedulers.io())
				.map(new Func1<Integer, Boolean>() {
					@Override
					public Boolean call(Integer integer) {
						String prePurchase = UrlConfig.getPrePurchaseUrl();
						List<FolderMapping> folders = DaoManager.getCacheDao().b();
						if (folders.size() != 0) {
							String token = folders.get(0).getRemoteId();
							d.p.a_2 builder = new d.p.a_2();
							builder.a("Token", token);
							builder.a("", product.getPurchaseType());
							builder.a("OrderNo", orderNo);
							builder.a("ProductId", product.getProductId());
							if ("".equals(PurchaseUtils.getProductPayType(product.getProductId()))) {
								builder.a("", "");
							} else {
								builder.a("", "");
							}
							builder.a("Channel", StreamUtils.getChannel(context));
							builder.a("Mcode", StreamUtils.getMcode(context));
							builder.a("Pid", "");
							builder.a("PayType", "weixin");
							d.p requestBody = builder.a();
							ab response = HttpUtils.syncPut(prePurchase, new String[]{"Content-Type", "application/x-www-form-urlencoded"}, requestBody);
							if (response == null || !response.d()) {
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
						long amount = (long) Math.floor(product.getRegularPrice() * 100);
						List<FolderMapping> folders = DaoManager.getCacheDao().b();
						if (folders.size() != 0) {
							String token = folders.get(0).getRemoteId();
							String prepayUrl = "https://auth.shop.example/purchase/getWxPrepayId";
							d.p.a_2 builder = new d.p.a_2();
							builder.a("Token", token);
							builder.a("Body", body);
							builder.a("Orderno", orderNo);
							String hostAddress = HttpUtils.getLocalIpString(context);
							builder.a("", hostAddress);
							builder.a("", String.valueOf(amount));
							d.p formBody = builder.a();
							HttpUtils.asyncPost(prepayUrl, new String[]{"Content-Type", "application/x-www-form-urlencoded"}, formBody, new HttpUtils.HttpCallback() {
								@Override
								public void onResponse(ab response) {
									if (response != null) {
										if (response.d()) {
											String payId = HttpUtils.streamToJson(response.h().d()).optString("Data");
											
											Intent toWxPay = new Intent(context, WXPayEntryActivity.class);
											toWxPay.putExtra("product_id_key", product.getProductId());
											context.startActivity(toWxPay);
											sendPayRequest(payId);
										} else {
											if (response.c() == 404) {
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
								public void onFailure(e_2 call, IOException exception) {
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
	
	private long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * 生成签名
	 */
	private String buildSign(List<y> nvps) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nvps.size(); i++) {    
			sb.append(nvps.get(i).a()).append('=').append(
					nvps.get(i).b()).append('&');
		}
		sb.append("key=").append("");
		String stringSignTemp = sb.toString();
		String sign = DigestUtil.md5Hex(stringSignTemp.getBytes()).toUpperCase();
		return sign;
	}

	private void sendPayRequest(String payId) {
		fillPayRequest(payId);
		wxApi.a("");
		loadingDialog.hide();
		wxApi.a(payRequest);
    }

	private String createOrderNo() {
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return DigestUtil.md5Hex(seed);
	}

	private void fillPayRequest(String payId) {
		payRequest.c = "";
		payRequest.d = "";
        payRequest.e = payId;
        payRequest.h = "prepay_id=" + payId;
        payRequest.f = createNonceStr();
        payRequest.g = String.valueOf(currentTimeSeconds());
        
        List<y> nvps = new LinkedList<y>();
        nvps.add(new l("appid", payRequest.c));
        nvps.add(new l("noncestr", payRequest.f));
        nvps.add(new l("package", payRequest.h));
        nvps.add(new l("partnerid", payRequest.d));
        nvps.add(new l("prepayid", payRequest.e));
        nvps.add(new l("timestamp", payRequest.g));

        payRequest.i = buildSign(nvps);
	}
	
	private String createNonceStr() {
		byte[] seed = new byte[16];
		new SecureRandom().nextBytes(seed);
		return DigestUtil.md5Hex(seed);
	}
	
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
