/*
 * Turns a purchase request URL into either a points purchase or a market purchase, reports
 * finished purchases to the server, and fetches a signed license file that FeFunctionSwitch parses
 * to switch features on. A market purchase is tagged with a random payload string. That string
 * keys pruchaseCacheMap and funNameMap, so the later purchaseByMarket report can find the function
 * names chosen when the purchase started. Server calls run inside BackgroudTask callbacks: doWork
 * posts JSON and stores its outcome with setTag, then onEnd reads that tag to pick a dialog or
 * toast. Reports that do not succeed are kept in the settings as "&&"-joined JSON and replayed by
 * getPurchasedCacheData. A successful purchase or a changed server license version leads to
 * getAuthFileByServer, which downloads, saves, verifies and parses the license file.
 */
package com.valvolio.inappbuilling;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.inappbuilling.amazon.AmazonObserver;
import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.plugin.PluginManager;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.util.Des3;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FunctionSign;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

/**
 * An instance is bound to one Activity for dialogs and the purchase handle; all other members are
 * static and shared by every caller.
 */
public class FeIAPUtil {

	/**
	 * Used by preparaPurchase, purchaseByPoint and showPurchaseByPointDialog for strings, dialogs
	 * and the purchase handle.
	 */
	private Activity mContext;

	/**
	 * Name of the app-private file that saveAuthFile writes and readAuthFile reads.
	 */
	public static final String authFile = "itcast";

	/**
	 * Keyed by the random payload string made in preparaPurchase; each value holds the product id,
	 * consume type and years of one market purchase that was started.
	 */
	public static Map<String, FePruchaseData> pruchaseCacheMap = new HashMap<String, FePruchaseData>();

	/**
	 * Keyed by the same payload string; each value is the decoded function name list, which
	 * purchaseByMarket looks up through the purchase's developer payload.
	 */
	public static Map<String, String> funNameMap = new HashMap<String, String>();

	public FeIAPUtil(Activity context) {
		this.mContext = context;
	}

	/**
	 * Creates the market purchase handle for this Activity; preparaPurchase also does this on
	 * demand when no handle exists.
	 */
	public static void initPurchaseHandle(Activity context) {
		PurchaseFactroy.initPurchases(context);
	}

	public static void destroyPurchaseHandle() {
		PurchaseFactroy.destoryPurchase();
	}

	/**
	 * Each constant name is sent verbatim as a JSON key through toString(), and preparaPurchase
	 * lowercases it to get a query parameter name, e.g. ConsumeType becomes "consumetype";
	 * renaming a constant changes what is sent and read.
	 */
	public static enum FE_JSON_KEY {
		Account, RID, ProductID, Type, ConsumeType, St, Code, Data, Status, id, Channel, StartDate, EndDate, Paytype, ServerNO, ServerOther, Level, EndService, Version, Fun, FunName, Num, Token, Market, PID, Prokey, Signature, KeyContent, KeySign, Device, Subscribe, EndTime, SubType,FileUrl
	}

	/**
	 * Values of the Type field; TYPE_POINTS selects the points flow in preparaPurchase, any other
	 * type goes to the market branch.
	 */
	public static final String TYPE_INAPP = "inapp";
	public static final String TYPE_SUBS = "subs";
	public static final String TYPE_POINTS = "points";

	/**
	 * Compared with the server's Status field; RESP_POINT_SHORTAGE leads to the point-shortage
	 * dialog in purchaseByPoint, and RESP_UNAUTH to the login prompt in downloadLicenseFile.
	 */
	public static final String RESP_OK = "Success";
	public static final String RESP_POINT_SHORTAGE = "PNE";
	public static final String RESP_FAIL = "Fail";
	public static final String RESP_UNAUTH = "Unauthorized";

	/**
	 * Only the first two start a market purchase in preparaPurchase.
	 */
	public static final String MARKET_TYPE_GOOGLE = "google";
	public static final String MARKET_TYPE_AMAZON = "amazon";
	public static final String MARKET_TYPE_NONE = "NONE";

	/**
	 * Passed unchanged into FePruchaseData and requestPurchase.
	 */
	public static final String CONSUME_TYPE_ONE = "ONE";
	public static final String CONSUME_TYPE_MANY = "MANY";
	public static final String CONSUME_TYPE_SUB = "SUB";

	/**
	 * Splits the part after "?" on "&" and each pair at its first "=", e.g.
	 * "x?rid=9&type=points&id=p1" gives {rid=9, type=points, id=p1}; values are not URL-decoded. A
	 * URL without "?" does nothing, and each pair must contain "=", since substring(0, -1) throws
	 * otherwise.
	 */
	public void preparaPurchase(String url) {
		HashMap<String, String> mQueryMap = new HashMap<String, String>();
		if (url.contains("?")) {
			String qstr = url.substring(url.indexOf("?") + 1);
			String[] keyvalue = qstr.split("&");
			if (keyvalue != null && keyvalue.length > 0) {
				for (String string : keyvalue) {
					String key = string.substring(0, string.indexOf("="));
					String value = string.substring(string.indexOf("=") + 1);
					mQueryMap.put(key, value);
				}
			} else {
				return;
			}
		} else {
			return;
		}
		// Lookups use the lowercased enum names; an absent parameter gives null.
		String rid = mQueryMap.get(FE_JSON_KEY.RID.toString().toLowerCase());
		String tempFunName = mQueryMap.get(FE_JSON_KEY.FunName.toString().toLowerCase());
		String market = mQueryMap.get(FE_JSON_KEY.Market.toString().toLowerCase());
		String id = mQueryMap.get(FE_JSON_KEY.id.toString().toLowerCase());
		String type = mQueryMap.get(FE_JSON_KEY.Type.toString().toLowerCase());
		String token = mQueryMap.get(FE_JSON_KEY.Token.toString().toLowerCase());
		String consumeType = mQueryMap.get(FE_JSON_KEY.ConsumeType.toString().toLowerCase());
		String year = mQueryMap.get(FE_JSON_KEY.St.toString().toLowerCase());

		// The funname parameter arrives Des3-encoded; funName stays null when it is missing or
		// empty.
		String funName = null;
		if (!TextUtils.isEmpty(tempFunName)) {
			funName = Des3.des3DecodeCBC(tempFunName);
		}

		// The type parameter must be present, because equals is called on it directly.
		if (type.equals(TYPE_POINTS)) {
			showPurchaseByPointDialog(url, id, rid, funName, year);
		} else {
			if (MARKET_TYPE_GOOGLE.equals(market) || MARKET_TYPE_AMAZON.equals(market)) {
				// A fresh UUID ties this purchase to its cached entries; the same string goes to
				// requestPurchase as the payload and, for the amazon market, to AmazonObserver, so
				// the purchase result can find those entries again.
				String payloadStr = UUID.randomUUID().toString();
				FePruchaseData data = new FePruchaseData(null);
				data.setProductId(id);
				data.setConsumeType(consumeType);
				data.setYears(year);
				pruchaseCacheMap.put(payloadStr, data);
				funNameMap.put(payloadStr, funName);
				if (MARKET_TYPE_AMAZON.equals(market)) {
					AmazonObserver.setPayloadStr(payloadStr);
				}
				// When no handle exists, one is created and given half a second on the calling
				// thread; if there is still none, the purchase is dropped without a message.
				if (PurchaseFactroy.getPurchase(mContext) == null) {
					PurchaseFactroy.initPurchases(mContext);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (PurchaseFactroy.getPurchase(mContext) == null) {
						return;
					}
				}
				// Exceptions from requestPurchase are swallowed, and the entries already put in
				// both maps remain.
				try {
					PurchaseFactroy.getPurchase(mContext).requestPurchase(id, type, payloadStr, consumeType);
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Spends account points on a product. The network warning is shown but does not stop the task.
	 * doWork stores the server response as the tag, which is null when the post gets no result.
	 */
	protected void purchaseByPoint(final String url, final String productID, final String tag, final String funName, final String purchaseYears) {
		NetworkUtil.showNetworkWarningIfPossibile(FileLister.getInstance(), mContext.getString(R.string.network_no_connection), null, null);
		BackgroudTask task = new BackgroudTask(new BackgroudCallbacks() {
			@Override
			public void onStart(BackgroudTask task) {
				task.setDlgTitle(mContext.getString(R.string.tip), mContext);
				task.setText(mContext.getString(R.string.fe_purchase_point_holdon), mContext);
			}

			@Override
			public void doWork(BackgroudTask task) {
				String serverAds = ServerAddress.getPurchaseSuccessAds();
				JSONObject data = null;
				JSONObject dataJson = null;
				try {
					data = new JSONObject();
					data.put(FE_JSON_KEY.Account.toString(), FeApp.getSettings().getUsername());
					// RID is filled from the rid query parameter that preparaPurchase passed in as
					// tag.
					data.put(FE_JSON_KEY.RID.toString(), tag);
					data.put(FE_JSON_KEY.ProductID.toString(), productID);

					dataJson = new JSONObject();
					dataJson.put(FE_JSON_KEY.Type.toString(), TYPE_POINTS);
					dataJson.put(FE_JSON_KEY.Code.toString(), "");
					dataJson.put(FE_JSON_KEY.Data.toString(), data);
					// Years are sent as an empty string when absent; FunName is added only when
					// the URL carried one.
					dataJson.put(FE_JSON_KEY.St.toString(), purchaseYears == null ? "" : purchaseYears);
					dataJson.put(FE_JSON_KEY.Token.toString(), getToken(mContext));
					if (funName != null) {
						dataJson.put(FE_JSON_KEY.FunName.toString(), funName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				JSONObject responseJson = NetworkUtil.postJsonThenGetResultJson(serverAds, null, dataJson, true);
				task.setTag(responseJson);
				// On Success the bought functions are switched on locally at once and nothing is
				// cached. Any other status, or no response, appends the request to the replay
				// cache that getPurchasedCacheData resends later.
				if (responseJson != null) {
					String status = responseJson.optString(FE_JSON_KEY.Status.toString());
					if (RESP_OK.equals(status)) {
						if (!TextUtils.isEmpty(funName)) {
							try {
								parseAndOpenFun(funName);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return;
					}
				}
				setPurchasedCacheData(dataJson.toString());
			}

			@Override
			public void onEnd(BackgroudTask task) {
				// A null tag means the post returned nothing, so only a network-failure toast is
				// shown.
				if (task.getTag() == null) {
					FeUtil.showToastSafeWay(R.string.fe_pursh_netfail_tip);
				} else {
					JSONObject responseJson = (JSONObject) task.getTag();
					if (responseJson != null) {
						String status = responseJson.optString(FE_JSON_KEY.Status.toString());
						if (RESP_OK.equals(status)) {
							// On success the web page is reloaded if one exists, and the license
							// file is fetched again so the purchase takes effect through
							// parseAuth.
							WebBrowserPageData webPage = WebBrowserPageData.getWebView();
							if (webPage != null) {
								webPage.reloadWeb();
							}
							getAuthFileByServer(mContext);
							FeDialog.showTipDialog(mContext, R.string.tip, R.string.fe_purchase_success);
						} else if (RESP_POINT_SHORTAGE.equals(status)) {
							FeDialog.showTipDialog(mContext, R.string.tip, R.string.fe_purchase_point_shortage);
						} else {
							FeDialog.showTipDialog(mContext, R.string.tip, R.string.fe_purchase_failed);
						}
					}
				}
			}

			@Override
			public void onCancel(BackgroudTask task) {

			}
		});
		task.start(mContext);
	}

	/**
	 * Reports a completed market purchase to the server; it returns at once when offline. Without
	 * a signed-in user the task runs with no progress dialog, and onEnd shows nothing.
	 */
	public static void purchaseByMarket(final Activity context, final FePruchaseData pruchaseData, final String marketType) {
		if (!NetworkUtil.isConnectedToNetwork(context)) {
			return;
		}
		boolean showDialog = true;
		if (!FeLoginProcess.isUserSignIn(context)) {
			showDialog = false;
		}
		BackgroudTask task = new BackgroudTask(new BackgroudCallbacks() {
			@Override
			public void onStart(BackgroudTask task) {
				task.setDlgTitle(context.getString(R.string.tip), context);
				task.setText(context.getString(R.string.fe_purshed_communicate_server), context);
			}

			@Override
			public void doWork(BackgroudTask task) {

				String serverAds = ServerAddress.getPurchaseSuccessAds();

				JSONObject data = null;
				JSONObject dataJson = null;
				String funName = null;
				try {

					data = new JSONObject();

					data.put(FE_JSON_KEY.Channel.toString(), FeUpdater.DIS_CHANNEL);
					data.put(FE_JSON_KEY.ProductID.toString(), pruchaseData.getProductId());
					// StartDate and EndDate fall back to the current time in milliseconds when the
					// purchase data holds 0.
					data.put(FE_JSON_KEY.StartDate.toString(), pruchaseData.getPurchaseStartTime() == 0 ? System.currentTimeMillis() : pruchaseData.getPurchaseStartTime());
					data.put(FE_JSON_KEY.EndDate.toString(), pruchaseData.getPurchaseEndTime() == 0 ? System.currentTimeMillis() : pruchaseData.getPurchaseEndTime());
					data.put(FE_JSON_KEY.Paytype.toString(), marketType);
					data.put(FE_JSON_KEY.ServerNO.toString(), pruchaseData.getOrderId());
					data.put(FE_JSON_KEY.ServerOther.toString(), pruchaseData.toString());
					data.put(FE_JSON_KEY.PID.toString(), "441428047");

					dataJson = new JSONObject();
					dataJson.put(FE_JSON_KEY.Type.toString(), "buy");
					dataJson.put(FE_JSON_KEY.Code.toString(), FeUtil.getUniqueDeviceId(context));
					dataJson.put(FE_JSON_KEY.Data.toString(), data);
					dataJson.put(FE_JSON_KEY.St.toString(), pruchaseData.getYears() == null ? "" : pruchaseData.getYears());
					
					// The developer payload is the UUID made in preparaPurchase; it recovers the
					// function names chosen at that time.
					String payId = pruchaseData.getDeveloperPayload();
					if (payId!=null) {
						funName = funNameMap.get(payId);
						if (!TextUtils.isEmpty(funName)) {
							dataJson.put(FE_JSON_KEY.FunName.toString(), funName);
						}
					}

					// A signed-in user reports with the stored name and token. Otherwise Account
					// and Token each get their own new temporary id from two separate calls, and
					// the product and function names are appended to the local list that
					// getPurchasedata reads.
					if (FeLoginProcess.isUserSignIn(context)) {
						data.put(FE_JSON_KEY.Account.toString(), getSetting(context).getUsername());
						dataJson.put(FE_JSON_KEY.Token.toString(), getToken(context));
					} else {
						data.put(FE_JSON_KEY.Account.toString(), getTmpAccout());
						dataJson.put(FE_JSON_KEY.Token.toString(), getTmpAccout());
						JSONObject localItemData = new JSONObject();
						localItemData.put(FE_JSON_KEY.ProductID.toString(), pruchaseData.getProductId());
						localItemData.put(FE_JSON_KEY.FunName.toString(), funName);
						setPurchasedataToLocal(context, localItemData);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject responseJson = NetworkUtil.postJsonThenGetResultJson(serverAds, null, dataJson, true);
				// The tag starts as false and becomes true only on Success, where doWork returns
				// at once. On any other result the functions are switched on locally, the request
				// is cached for replay, and the payload's entry in funNameMap is removed.
				task.setTag(false);
				if (responseJson != null) {
					String status = responseJson.optString(FE_JSON_KEY.Status.toString());
					if (RESP_OK.equals(status)) {
						task.setTag(true);
						return;
					}
				} 
				if (!TextUtils.isEmpty(funName)) {
					try {
						parseAndOpenFun(funName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				setPurchasedCacheData(dataJson.toString());
				funNameMap.remove(pruchaseData.getDeveloperPayload());
			}

			@Override
			public void onEnd(BackgroudTask task) {
				// Dialogs appear only for signed-in users; on success the web page is also
				// reloaded and the license file fetched again.
				boolean result = (Boolean) task.getTag();
				if (result) {
					if (FeLoginProcess.isUserSignIn(context)) {
						WebBrowserPageData webPage = WebBrowserPageData.getWebView();
						if (webPage != null) {
							webPage.reloadWeb();
						}
						getAuthFileByServer(context);
						FeDialog.showTipDialog(context, R.string.tip, R.string.fe_purchase_success);
					}
				} else {
					if (FeLoginProcess.isUserSignIn(context)) {
						FeDialog.showTipDialog(context, R.string.tip, R.string.fe_purchase_failed);
					}
				}
			}

			@Override
			public void onCancel(BackgroudTask task) {
			}
		}, showDialog, false);
		task.start(context);
	}

	/**
	 * Returns "Tmp_" followed by the 32 hex digits of a random UUID with its dashes removed, so
	 * each call gives a new value.
	 */
	public static String getTmpAccout() {
		return "Tmp_" + UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Appends one object to the JSON array stored as text in the settings. If the stored text is
	 * empty or not a JSON array, a new array is started and the old text is replaced. A null
	 * object changes nothing.
	 */
	public static void setPurchasedataToLocal(Context context, JSONObject object) {
		if (object != null) {
			JSONArray array;
			String localData = getSetting(context).getPurchaseTagData();
			try {
				array = new JSONArray(localData);
			} catch (JSONException e) {
				e.printStackTrace();
				array = new JSONArray();
			}
			array.put(object);
			getSetting(context).setPurchaseTagData(array.toString());
		}
	}

	/**
	 * Returns null when nothing is stored or the stored text is not a JSON array.
	 */
	public static JSONArray getPurchasedata() {
		JSONArray array = null;
		try {
			String localData = FeApp.getSettings().getPurchaseTagData();
			if (!TextUtils.isEmpty(localData)) {
				array = new JSONArray(localData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * Sends the account, market and key state to the server and compares the server's license
	 * version with fileVerson. Prokey is PluginManager.getPluginVersion(context, 1) as text when
	 * hasProkey is set, otherwise "NONE".
	 */
	public static void reportPorkey(final Activity context, final boolean hasProkey, final int fileVerson) {
		if (!NetworkUtil.isConnectedToNetwork(context)) {
			return;
		}
		BackgroudTask task = new BackgroudTask(new BackgroudCallbacks() {
			@Override
			public void onStart(BackgroudTask task) {
			}

			@Override
			public void doWork(BackgroudTask task) {
				String serverAds = ServerAddress.getRegProKeyAds();
				JSONObject data = null;
				try {
					data = new JSONObject();
					data.put(FE_JSON_KEY.Account.toString(), FeApp.getSettings().getUsername());
					data.put(FE_JSON_KEY.Prokey.toString(), hasProkey ? "" + PluginManager.getPluginVersion(context, 1) : "NONE");
					data.put(FE_JSON_KEY.PID.toString(), "441428047");
					data.put(FE_JSON_KEY.Market.toString(), ServerAddress.getMarketStr(context));
					data.put(FE_JSON_KEY.Channel.toString(), FeUpdater.DIS_CHANNEL);
					data.put(FE_JSON_KEY.Code.toString(), "");
					data.put(FE_JSON_KEY.Token.toString(), getToken(context));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				JSONObject responseJson = null;
				task.setTag(false);
				// up to three attempts, half a second apart
				for (int i = 0; i < 3; i++) {
					responseJson = NetworkUtil.postJsonThenGetResultJson(serverAds, null, data, true);
					if (responseJson != null) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
				// The tag becomes true only when the server Version is positive and differs from
				// fileVerson. Server 5 with file 3 leads to a license download; server 0, a
				// missing Version (optInt gives 0) or an equal version leads to reportNestowSubs
				// instead.
				if (responseJson != null) {
					Integer serVersion = responseJson.optInt(FE_JSON_KEY.Version.toString());
					if (serVersion != null && serVersion > 0) {
						if (serVersion != fileVerson) {
							task.setTag(true);
						}
					}
				}
			}

			@Override
			public void onEnd(BackgroudTask task) {
				boolean result = (Boolean) task.getTag();
				if (result) {
					getAuthFileByServer(context);
				} else {
					reportNestowSubs(context);
				}
			}

			@Override
			public void onCancel(BackgroudTask task) {
			}
		}, false);
		task.start(context);
	}

	/**
	 * Returns at once when offline. The first Runnable given to the warning downloads the file if
	 * the network is connected when it runs; the second does nothing. When the warning call
	 * returns true, the download starts directly.
	 */
	public static void getAuthFileByServer(Activity context) {
		if (!NetworkUtil.isConnectedToNetwork(context)) {
			return;
		}
		final Activity final_context = context;
		boolean isConnect = NetworkUtil.showNetworkWarningIfPossibile(FileLister.getInstance(), FileLister.getInstance().getString(R.string.ajaxerror), new Runnable() {
			@Override
			public void run() {
				if (NetworkUtil.isConnectedToNetwork(final_context)) {
					downloadLicenseFile(final_context);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {

			}
		});
		if (isConnect) {
			downloadLicenseFile(context);
		}
	}

	/**
	 * Shows a cancellable progress dialog, asks the server for a license file URL using the token,
	 * then downloads, saves and parses that file. Cancelling the dialog marks the task as
	 * cancelled by the user, and onEnd then only dismisses the dialog.
	 */
	private static void downloadLicenseFile(final Activity context) {
		BackgroudTask task = new BackgroudTask(new BackgroudCallbacks() {
			// Kept in the callback object so that onEnd can dismiss the dialog created in onStart.
			AlertDialog dialog = null;

			@Override
			public void onStart(final BackgroudTask task) {
				LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View progressView = inflate.inflate(R.layout.progressbar_dialog_view, null);
				TextView loadingTextView = (TextView) progressView.findViewById(R.id.progress_text);
				loadingTextView.setText(R.string.fe_download_authfile_tip);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setView(progressView);
				dialog = builder.create();
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						task.CancelByUser();
					}
				});
				dialog.show();
			}

			@Override
			public void doWork(BackgroudTask task) {
				String serverAds = ServerAddress.getPurshaseAuthAds();
				JSONObject data = null;
				try {
					data = new JSONObject();
					data.put(FE_JSON_KEY.Token.toString(), getToken(context));
					data.put(FE_JSON_KEY.Code.toString(), "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject response = NetworkUtil.postJsonThenGetResultJson(serverAds, null, data, true);
				// tag codes: 200 file url received, 400 request failed, 403 unauthorized
				task.setTag(400);
				if(response!=null){
					String statuStr = response.optString(FE_JSON_KEY.Status.toString());
					String fileUrl = response.optString(FE_JSON_KEY.FileUrl.toString());
					if (RESP_OK.equals(statuStr)&& !TextUtils.isEmpty((fileUrl))) {
						task.setTag(200);
						// The file is parsed only after saveAuthFile reports a completed write; a
						// failed save or an exception ends doWork before parsing.
						String filecontent = NetworkUtil.getThenGetResultString(fileUrl, null, true);
						if (!TextUtils.isEmpty(filecontent)) {
							try {
								if (!FeIAPUtil.saveAuthFile(context, filecontent)) {
									return;
								}
							} catch (Exception e) {
								return;
							}
							// Parses without the device-lag dialog, since this runs in doWork.
							FeIAPUtil.checkAndParseAuthFile(context, false);
						}
					} else if (RESP_UNAUTH.equals(statuStr)) {
						task.setTag(403);
					} else {
						task.setTag(400);
					}
				}

			}

			@Override
			public void onEnd(BackgroudTask task) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (task.isCancelByUser()) {
					return;
				}
				if (task.getTag() == null) {
					FeDialog.showTipDialog(context, R.string.tip, R.string.fe_download_authfile_fail_tip);
				}
				// 200 toasts success, 400 shows a network tip, and 403 shows the user-not-exist
				// tip whose action opens the login screen.
				int result = (Integer) task.getTag();
				switch (result) {
				case 200:
					FeUtil.showToast(context, R.string.fe_get_authfile_ok);
					break;
				case 400:
					FeDialog.showTipDialog(context, R.string.tip, R.string.sevencbox_network_info);
					break;
				case 403:
					FeDialog.showTipDialog(context, R.string.tip, R.string.user_not_exist, new Runnable() {
						@Override
						public void run() {
							// The request code is 321 when the context is FileLister and 322 for
							// any other Activity.
							int req = 322;
							if (context instanceof FileLister) {
								req = 321;
							}
							Intent intent = new Intent(context, FeLoginActiviy.class);
							context.startActivityForResult(intent, req);
						}
					}, null);
					break;
				default:
					break;
				}
			}

			@Override
			public void onCancel(BackgroudTask task) {
			}
		}, false, false);
		task.start(context);
	}

	/**
	 * Replaces the private file with the content's bytes in the platform default charset and
	 * returns true only once the write has finished. Exceptions, including any from close, are
	 * logged and not thrown.
	 */
	public static boolean saveAuthFile(Context context, String content) {
		boolean result = false;
		FileOutputStream outStream = null;
		try {
			outStream = context.openFileOutput(authFile, Context.MODE_PRIVATE);
			outStream.write(content.getBytes());
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				outStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns "" when the file is missing or cannot be read, which checkAndParseAuthFile treats as
	 * having no license.
	 */
	public static String readAuthFile(Context context) {
		String content = "";
		FileInputStream inStream = null;
		try {
			inStream = context.openFileInput(authFile);
			content = FeUtil.convertStreamToString(inStream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * Returns -1 when the context is null, the file is empty, KeyContent or KeySign is missing or
	 * empty, the signature check fails, or any step throws. Otherwise the result of
	 * FeFunctionSwitch.parseAuth is returned.
	 */
	public static int checkAndParseAuthFile(final Activity context, boolean isShowDeviceLagDialog) {
		int version = -1;
		if (context != null) {
			String fileContent = readAuthFile(context);
			if (!TextUtils.isEmpty(fileContent)) {
				try {
					JsonParser jp = new JsonParser();
					JsonElement je = jp.parse(fileContent);
					JsonObject jo = je.getAsJsonObject();
					String tempContent = jo.get(FE_JSON_KEY.KeyContent.toString()).getAsString();
					String sign = jo.get(FE_JSON_KEY.KeySign.toString()).getAsString();
					if (!TextUtils.isEmpty(tempContent) && !TextUtils.isEmpty(sign)) {
						// verify the signed content against the RSA public key (modulus, exponent)
						if (FunctionSign.verifySignature("vMxpOq28cJ8SrkRCsO9yqkl4Ae0yXUFUFaIjCRUmjHnCm8+L8QyVhTnKyIcUQ45/wkhverOal0UDTzB3xKXvtjGZHyKFOzphFR7jsiQ4Dzt7kDVlm68rhJP736I8UJPuFEdkFx7amoD7eQp/i0M5EfkdPshHzTax8VDWwyPfI28=", "AQAB", tempContent.trim(), sign.trim())) {
							// The signature covers the trimmed Base64 text; only after it matches
							// is that text Base64-decoded and then Des3-decoded into the content
							// parseAuth reads.
							byte[] bytes = Base64.decode(tempContent.trim(), Base64.DEFAULT);
							String content = Des3.des3DecodeCBC(new String(bytes));
							version = FeFunctionSwitch.parseAuth(context, content, isShowDeviceLagDialog);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return version;
	}

	/**
	 * Appends to an "&&"-separated list: a stored "A" plus "B" gives "A&&B", and the first entry
	 * is stored alone. Exceptions from the settings are swallowed, so the entry is then not
	 * stored.
	 */
	public static void setPurchasedCacheData(String cacheData) {
		try {
			String cData = FeApp.getSettings().getPurchasedCacheData();
			if (!TextUtils.isEmpty(cData)) {
				cData += ("&&" + cacheData);
			} else {
				cData = cacheData;
			}
			FeApp.getSettings().setPurchasedCacheData(cData);
		} catch (Exception e) {

		}
	}

	/**
	 * A null argument clears the cache to "".
	 */
	public static void reSetCacheData(String cacheData) {
		String content = "";
		if (cacheData != null) {
			content = cacheData;
		}
		FeApp.getSettings().setPurchasedCacheData(content);
	}

	/**
	 * Shared by addDataToBuilder and the worker thread in getPurchasedCacheData; it collects the
	 * entries that still need sending.
	 */
	private static StringBuilder cDataBuilder = null;

	/**
	 * Each entry gets a trailing "&&", e.g. "A&&B&&"; split drops the trailing empty piece when
	 * the text is read back.
	 */
	private static void addDataToBuilder(String cacheData) {
		if (cDataBuilder == null) {
			cDataBuilder = new StringBuilder();
		}
		cDataBuilder.append(cacheData + "&&");
	}

	/**
	 * Splits on "|", escaped because split takes a regex: "a|b||c" switches on a, b and c and
	 * skips the empty piece. Each name is passed to openFun with "on" and 1.
	 */
	public static void parseAndOpenFun(String tFunName) throws Exception {
		String[] funList;
		if (tFunName.contains("|")) {
			funList = tFunName.split("\\|");
		} else {
			funList = new String[] { tFunName };
		}
		for (String string : funList) {
			if (!TextUtils.isEmpty(string)) {
				FeFunctionSwitch.openFun(string, "on", 1);
			}
		}

	}

	/**
	 * Replays cached reports. The stored text is split on "&&" and empty pieces are dropped. A new
	 * thread then switches on the functions of each parseable entry and posts it again; entries
	 * that get no response or a status other than Success are collected, and the cache is replaced
	 * with them. Unparsable entries are skipped and not kept.
	 */
	public static void getPurchasedCacheData(Context context) {
		// A builder left from an earlier run is replaced, so its entries are not written out
		// twice; while null it is created on demand by addDataToBuilder.
		if (cDataBuilder != null) {
			cDataBuilder = new StringBuilder();
		}
		final String cacheData = getSetting(context).getPurchasedCacheData();
		if (!TextUtils.isEmpty(cacheData)) {
			String userValue = null;
			if (!cacheData.contains("&&")) {
				userValue = cacheData + "&&";
			}else{
				userValue = cacheData;
			}

			String[] value = userValue.split("&&");
			final List<String> valueList = new ArrayList<String>();
			for (String string : value) {
				if (!TextUtils.isEmpty(string)) {
					valueList.add(string);
				}
			}
			if (valueList != null && valueList.size() > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String serverAds = ServerAddress.getPurchaseSuccessAds();
						for (int i = 0; i < valueList.size(); i++) {
							String item = valueList.get(i);
							JSONObject dataJson = null;
							try {
								dataJson = new JSONObject(item);
							} catch (JSONException e) {
								e.printStackTrace();
								continue;
							}
							String tFunName = dataJson.optString(FE_JSON_KEY.FunName.toString());
							if (TextUtils.isEmpty(tFunName)) {
								break;
							}
							try {
								parseAndOpenFun(tFunName);
							} catch (Exception e) {
								e.printStackTrace();
							}
							JSONObject responseJson = NetworkUtil.postJsonThenGetResultJson(serverAds, null, dataJson, true);
							if (responseJson != null) {
								String status = responseJson.optString(FE_JSON_KEY.Status.toString());
								if (!RESP_OK.equals(status)) {
									addDataToBuilder(dataJson.toString());
								}
							} else {
								addDataToBuilder(dataJson.toString());
							}
						}
						// When every entry succeeded the builder can still be null, so one is made
						// and the cache is reset to "".
						if (cDataBuilder == null) {
							cDataBuilder = new StringBuilder();
						}
						reSetCacheData(cDataBuilder.toString());
					}
				}).start();
			}
		}
	}

	/**
	 * Asks the purchase handle, from a background task, to consume the purchase with this token.
	 * Nothing happens when offline, when the token is empty, or when no handle exists.
	 */
	public static void consumPurchase(final Activity context, final String token) {
		if (!NetworkUtil.isConnectedToNetwork(context)) {
			return;
		}
		if (TextUtils.isEmpty(token)) {
			return;
		}
		BackgroudTask task = new BackgroudTask(new BackgroudCallbacks() {
			@Override
			public void onStart(BackgroudTask task) {
			}

			@Override
			public void doWork(BackgroudTask task) {
				if (PurchaseFactroy.getPurchase(context) != null) {
					PurchaseFactroy.getPurchase(context).requestConsumePurchase(token);
				}
			}

			@Override
			public void onEnd(BackgroudTask task) {
			}

			@Override
			public void onCancel(BackgroudTask task) {
			}
		}, false);
		task.start(context);
	}

	/**
	 * Falls back to a new FileExpertSettings when the app has none yet, and returns "" instead of
	 * null.
	 */
	public static String getToken(Context context) {
		FileExpertSettings setting = FeApp.getSettings();
		if (setting == null) {
			setting = new FileExpertSettings(context);
		}
		return setting.getFeToken() == null ? "" : setting.getFeToken();
	}

	/**
	 * Asks before spending points. The negative button calls purchaseByPoint with these values,
	 * and the positive button has no listener.
	 */
	public void showPurchaseByPointDialog(final String url, final String id, final String rid, final String funName, final String year) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.tip);
		builder.setMessage(R.string.fe_purchase_bypoint_tip);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				purchaseByPoint(url, id, rid, funName, year);
			}
		});
		builder.setPositiveButton(R.string.Okay, null);
		builder.show();
	}

	/**
	 * Waits up to four rounds of 500 ms, about 2 s in all, for the purchase handle, then asks it
	 * for purchased items and calls FeFunctionSwitch.getBuyNum. Without a handle nothing is
	 * queried.
	 */
	public static void queryPurchasedByGoogle(final Activity context) {
		if (!NetworkUtil.isConnectedToNetwork(context)) {
			return;
		}
		BackgroudTask task = new BackgroudTask(new BackgroudCallbacks() {
			@Override
			public void onStart(BackgroudTask task) {
			}

			@Override
			public void onCancel(BackgroudTask task) {

			}

			@Override
			public void doWork(BackgroudTask task) {
				for (int i = 0; i < 4; i++) {
					if (PurchaseFactroy.getPurchase(context) != null) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (PurchaseFactroy.getPurchase(context) != null) {
						break;
					}
				}
				if (PurchaseFactroy.getPurchase(context) != null) {
					PurchaseFactroy.getPurchase(context).queryPurchasedItems();
					FeFunctionSwitch.getBuyNum();
				}
			}

			@Override
			public void onEnd(BackgroudTask task) {
				FileExpertSettings mSettings = getSetting(context);
				// The buy dialog needs a known server time (nonzero), settings, a stored next-show
				// time not later than that server time, and FeFunctionSwitch.showBuyProkey to
				// agree.
				if (FeUpdater.serverTime != 0 && mSettings != null && mSettings.ifShowBuyProkey() <= FeUpdater.serverTime) {
					if (FeFunctionSwitch.showBuyProkey(context)) {
						FeDialog.showBuyProkeyDialog(context);
						// show again no earlier than 20 days from now
						long overTime = 20 * 24 * 60 * 60 * 1000 + FeUpdater.serverTime;
						// The int product is 1,728,000,000, which fits in an int before it is
						// widened for the long addition.
						mSettings.ifShowBuyProkey(overTime);
					}
				}
			}
		}, false);
		task.start(context);
	}

	/**
	 * Posts the object on a new thread and ignores the response; a null object does nothing.
	 */
	public static void sendSubsinfoToServer(final JSONObject requestObj) {
		if (requestObj != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String serverAds = ServerAddress.getSendSubsinfoAds();
					NetworkUtil.postJsonThenGetResultJson(serverAds, null, requestObj, true);
				}
			}).start();
		}
	}

	/**
	 * Runs on a plain thread and only when FeFunctionSwitch.showgiveFreeSubscription allows. It
	 * sends the account, PID and token, and returns early when the username or token is null.
	 * Success fetches the license again and shows a toast; Fail and Bestow each show their own
	 * toast. Any other status, and any exception such as a response without Status, shows nothing.
	 */
	public static void reportNestowSubs(final Activity context) {
		if (!NetworkUtil.isConnectedToNetwork(context)) {
			return;
		}
		Thread task = new Thread() {
			@Override
			public void run() {
				if (FeFunctionSwitch.showgiveFreeSubscription(context)) {
					try {
						String userName = getSetting(context).getUsername();
						String token = getSetting(context).getFeToken();
						if (userName == null || token == null) {
							return;
						}
						JSONObject msg = new JSONObject();
						msg.put("Account", userName);
						msg.put("PID", "441428047");
						msg.put("Token", token);
						JSONObject resultObject = NetworkUtil.postJsonThenGetResultJson(ServerAddress.getReportBestowSubscribe(), null, msg, true);
						if (resultObject != null) {
							if (resultObject.getString("Status").equals("Success")) {// Success,Fail,Bestow
								getAuthFileByServer(context);
								FeUtil.showToastSafeWay(R.string.bestown_ok);
							} else if (resultObject.getString("Status").equals("Fail")) {
								FeUtil.showToastSafeWay(R.string.send_subs_fail);
							} else if (resultObject.getString("Status").equals("Bestow")) {
								FeUtil.showToastSafeWay(R.string.sended_pro_subs);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		task.start();
	}

	/**
	 * Uses the same fallback as getToken: a new FileExpertSettings when the app holds none.
	 */
	public static FileExpertSettings getSetting(Context context) {
		FileExpertSettings mSettings = FeApp.getSettings();
		if (mSettings == null) {
			mSettings = new FileExpertSettings(context);
		}
		return mSettings;
	}
}
