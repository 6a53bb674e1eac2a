/*
 * Runs purchases through one static pipeline. startPurchase saves an order in the shared orders
 * map under a random UUID and passes that UUID to the billing flow as developer payload.
 * handlePurchaseJson later finds that order by payload and calls reportPurchaseOrder, which checks
 * the purchase with GoogleVerifier, unlocks features and sends the order to the backend on a new
 * thread. Tokens that fail to consume are put in the company cache for restorePendingPurchases to
 * retry. loadPrices fills the shared prices map and sets priceLoadState for the store screen.
 */
package obbetra.filexpert.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.RequestBody;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.UrlConfig;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.presenter.MainPresenter;
import obbetra.filexpert.stats.StatsRecorder;
import obbetra.filexpert.view.activity.store.ProductInfo;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpertcore.utils.http.ApiUrls;

/**
 * Purchase processing pipeline.
 *
 * Two-stage model:
 *   1. startPurchase() initiates the native billing flow
 *   2. reportPurchaseOrder() notifies the backend after local verification
 */
public class PurchaseManager {

    /** In-flight purchase orders, keyed by generated order token */
    public static Map orders = new HashMap();

    /** Cached product prices keyed by plan type or product ID */
    public static Map prices = new HashMap();

    /** Price load state: 0=unknown, 1=loaded, 2=failed, 3=loading */
    public static AtomicInteger priceLoadState = new AtomicInteger();

    /**
     * Releases only the billing connection; the orders and prices maps and priceLoadState keep
     * their contents.
     */
    public static void reset() {
        BillingManager.release();
    }

    /* --- Purchase result processing --- */

    /**
     * Process a purchase JSON payload returned by the billing service.
     * Matches the developer payload against pending orders, reports to
     * the backend, and consumes purchases whose order was marked "MANY".
     */
    public static void handlePurchaseJson(final Activity activity, String purchaseJson) {
        // Malformed JSON is caught and printed here, so nothing is reported or consumed for that
        // payload.
        try {
            JSONObject root = new JSONObject(purchaseJson);
            PurchaseData currentPurchase = new PurchaseData(root);
            // The same "google" market is passed to reportPurchaseOrder, which makes it query
            // Google Play before unlocking.
            currentPurchase.setMarketType("google");

            // Match against pending orders
            if (currentPurchase.getDeveloperPayload() != null) {
                // The payload must be a UUID that startPurchase stored in this in-memory map; a
                // purchase whose payload is not in the map is ignored, which includes one made
                // before the app process restarted.
                PurchaseData matchedOrder = (PurchaseData)orders.get(currentPurchase.getDeveloperPayload());
                if (matchedOrder != null) {
                    // startPurchase left years blank, so it is filled here from the product ID's
                    // pay type.
                    currentPurchase.setYears(PurchaseUtils.getProductPayType(currentPurchase.getProductId()));
                    reportPurchaseOrder(activity, currentPurchase, "google");
                    StatsRecorder.countPositiveEvent(1215);
                    // Consume purchases whose order was marked "MANY"
                    if (!TextUtils.isEmpty(matchedOrder.getSignedData())
                            && "MANY".equals(matchedOrder.getSignedData())) {
                        // Consumption happens only when the saved order's signedData is exactly
                        // "MANY"; other purchases are reported but never consumed here, and
                        // consumption runs on its own thread, apart from the report.
                        List receipts = new ArrayList();
                        receipts.add(currentPurchase.getPurchaseToken());
                        consumePurchases(activity, receipts);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start the in-app purchase flow for the given product.
     */
    public static void startPurchase(Activity activity, String productId,
                                     String productType, String plan, String signedData) {
        // Without a billing listener for this activity a toast is shown and no order is saved.
        if (BillingManager.getBillingListener(activity) == null) {
            ToastHelper.showSuccessToast(activity, R.string.u7);
            return;
        }
        try {
            // Save order token
            String orderToken = UUID.randomUUID().toString();
            // signedData is kept so handlePurchaseJson can tell "MANY" orders apart, and
            // productVariant is later copied onto the purchase in reportPurchaseOrder.
            PurchaseData order = new PurchaseData();
            order.setProductId(productId);
            order.setYears("");
            order.setProductVariant(productType);
            order.setSignedData(signedData);
            // The order is stored before the flow starts, so the purchase callback can find it by
            // its payload.
            orders.put(orderToken, order);

            // Launch with the order token as developer payload
            BillingManager.getBillingListener(activity).launchPurchaseFlow(activity, productId, plan, orderToken, signedData);
        } catch (Exception e) {
            // Any exception is swallowed with no feedback; an order already put in the map stays
            // there.
            return;
        }
    }

    /**
     * Report a completed purchase to the backend. Performs local verification
     * first; if verified, posts to the server and unlocks the feature.
     */
    public static void reportPurchaseOrder(final Activity activity, final PurchaseData purchaseData, final String marketType) {
        // When offline nothing is verified, unlocked, reported or cached, and no dialog is shown.
        if (!HttpUtils.isNetworkConnected(activity)) {
            return;
        }
        // The dialog is shown on the calling thread and hidden on the main thread once the
        // background work returns.
        final LoadingDialog waitDialog = PurchaseUtils.showLoadingDialog(activity);
        Observable.just(activity).observeOn(Schedulers.newThread()).map(new Func1<Activity, Boolean>() {
            public Boolean call(Activity activity) {
                Response response;
                JSONObject rootJson;
                // Verify against Google Play for Google market
                boolean verified = true;
                if (marketType.equals("google")) {
                    // Non-empty subscription info selects the subscriptions endpoint in
                    // queryPurchaseState.
                    boolean isSubscription = !TextUtils.isEmpty(purchaseData.getSubscriptionInfo());
                    int purchaseState = GoogleVerifier.queryPurchaseState(activity, purchaseData.getProductId(),
                            purchaseData.getPurchaseToken(), isSubscription);
                    // State 3 means Google's reply had no paid state; the work ends with no
                    // unlock, no backend report and no caching, and returning true still hides the
                    // dialog.
                    if (purchaseState == 3) {
                        return true;
                    }
                    // State 1 (no access token or no response) leaves verified false, so the
                    // feature stays locked but the order is still reported; for markets other than
                    // "google" verified stays true without any remote check.
                    verified = purchaseState == 2;
                }
                // Unlock the feature locally once the purchase is confirmed
                if (verified) {
                    PurchaseManager.unlockFeature(purchaseData.getProductId(), true);
                }

                // Generate a test order ID if none assigned
                if (TextUtils.isEmpty(purchaseData.getOrderId())) {
                    // An empty order ID becomes "test_" followed by the first 16 characters of a
                    // generated ID.
                    purchaseData.setOrderId("test_" + StreamUtils.generateId().substring(0, 16));
                }

                // Looks the order up again by payload to copy its product variant, using "" when
                // no order is saved.
                PurchaseData savedOrder = (PurchaseData)orders.get(purchaseData.getDeveloperPayload());
                purchaseData.setProductVariant(savedOrder != null ? savedOrder.getProductVariant() : "");

                // Build and send the order payload
                JSONObject payload = PurchaseUtils.buildBuyRequest(activity, purchaseData, marketType, null);
                FileUtils2.log("----reportPurchaseOrder----", payload.toString());
                response = HttpUtils.syncPut(UrlConfig.getPurchaseOrderUrl(),
                                             null, RequestBody.create(PurchaseUtils.getJsonMediaType(), payload.toString()));
                // A missing or unsuccessful response appends the payload to the purchase cache;
                // sendSubscriptionInfo empties that cache after a Status of 200.
                if (response == null || !response.isSuccessful()) {
                    PurchaseUtils.appendPurchaseCache(payload.toString());
                } else {
                    rootJson = HttpUtils.streamToJson(response.body().byteStream());
                    FileUtils2.log("----reportPurchaseOrder---respone---", rootJson.toString());
                    // A reply that arrives but has a Status other than 200 is cached the same way
                    // as a failed request.
                    if (rootJson.optInt("Status") != 200) {
                        PurchaseUtils.appendPurchaseCache(payload.toString());
                    } else if (0 != 0) {
                        MainPresenter.updateModel(13824, ((Long) null).intValue());
                    }
                }
                // Always true; the value only triggers the dialog hide on the main thread.
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            public void call(Boolean aBoolean) {
                waitDialog.hide();
            }
        });
    }

    /* --- Billing lifecycle --- */

    public static void initBilling(Context context) {
        BillingManager.initialize(context);
    }

    /**
     * Acknowledge and consume the given purchase tokens on the
     * background thread.
     */
    public static void consumePurchases(final Context context, List pendingPurchases) {
        // Each token is consumed in turn on a new thread, off the caller's thread.
        Observable.just(pendingPurchases).observeOn(Schedulers.newThread()).subscribe(
                new Action1<List>() {
            public void call(List purchaseTokens) {
                for (String purchaseToken : (List<String>) purchaseTokens) {
                    FileUtils2.log("----requestConsumePurchase----", purchaseToken);
                    // A token whose consumption fails is appended to the company cache so
                    // restorePendingPurchases can retry it on a later check.
                    if (!BillingManager.getBillingListener(context).consumePurchase(purchaseToken)) {
                        PurchaseUtils.appendCompanyCache(purchaseToken);
                    }
                }
            }
        });
    }

    /* --- Feature unlock --- */

    /**
     * Unlock a feature locally after successful purchase.
     * Handles key products, unlimited tag, recycle bin, safe box,
     * SQL editor, and ad removal.
     */
    public static void unlockFeature(String productId, boolean enable) {
        // reportPurchaseOrder passes true, so the purchase flag is set before the UI refresh and
        // upload.
        PurchaseUtils.setProductPurchased(productId, enable);
        UiEvents.refreshStore();
        FileUtils2.log("----openFun---local----", productId);

        // Pro key unlocks everything
        boolean hasProKey = productId.equals("google_prokey")
                || productId.equals("google_prokey_discount")
                || productId.equals("prokey");
        // Runs on every unlock, whether or not the product is a pro key.
        PurchaseUtils.uploadPurchaseData(hasProKey);

        // Unlimited tag / pro key
        if (hasProKey || productId.equals("google_unlimited_tag")
                || productId.equals("unlimitedtag")) {
            // A pro key enters this branch and the recycle bin, safe box and SQL editor branches
            // below; for example "prokey" triggers all four, but not ad removal.
            UiEvents.controlFam(17152, true);
            UiEvents.refreshFragmentTypeTwo(17152);
        }

        // Recycle bin / pro key
        if (hasProKey || productId.equals("google_recylebin")
                || productId.equals("recylebin")) {
            UiEvents.refreshFragmentTypeTwo(16896);
        }

        // Safe box / pro key
        if (hasProKey || productId.equals("google_safebox")
                || productId.equals("safebox")) {
            UiEvents.refreshFragmentTypeTwo(17408);
        }

        // SQL editor / pro key
        if (hasProKey || productId.equals("google_sqleditor")
                || productId.equals("sqleditor")) {
            UiEvents.controlSqlPayTip();
        }

        // Ad removal
        if (productId.equals("google_removeads")) {
            Log.d("PurchaseLog", " 购买完广告隐藏广告布局");
            // Ads are hidden only for the exact ID "google_removeads"; pro keys do not reach this
            // branch.
            UiEvents.controlAdMob(false, false);
        }
    }

    /* --- Price data --- */

    public static void clearPrices() {
        // Clears only the map; priceLoadState keeps its last value.
        if (prices != null && !prices.isEmpty()) {
            prices.clear();
        }
    }

    /**
     * Fetch product prices from the backend server on a background thread.
     * Stores results in the prices map keyed by plan type or product ID.
     */
    public static void loadPrices(final Context context) {
        if (HttpUtils.isNetworkConnected(context)) {
            // State 3 is set before the request starts; when offline the state is left as it was.
            priceLoadState.set(3);
            Observable.just(0).observeOn(Schedulers.newThread()).map(new Func1<Integer, Map>() {
                public Map call(Integer integer) {
                    JSONArray jsonArray;
                    JSONObject jsonObject;
                    Response response = HttpUtils.syncGet(ApiUrls.getProductDataUrl(), null);
                    if (response != null && response.isSuccessful()) {
                        jsonObject = HttpUtils.streamToJson(response.body().byteStream());
                        if (jsonObject == null) {
                            return null;
                        }
                        Log.e("sg", "----price-------" + jsonObject.toString());
                        jsonArray = jsonObject.optJSONArray("Data");
                        // A missing or empty Data array returns null, which the subscriber turns
                        // into state 2.
                        if (jsonArray == null || jsonArray.length() <= 0) {
                            return null;
                        }

                        // Parse each entry
                        try {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = (JSONObject)jsonArray.get(i);
                                // FunName is lowercased, so type keys in the map are always
                                // lowercase.
                                String productType = jsonObject.optString("FunName").toLowerCase();
                                String productId = jsonObject.optString("ProductId");
                                // Non-numeric Price or DisPrice text throws NumberFormatException,
                                // caught below; the method then returns null and the state becomes
                                // 2, though entries parsed before the bad one stay in the map.
                                float originalPrice = Float.valueOf(jsonObject.optString("Price")).floatValue();
                                float salePrice = Float.valueOf(jsonObject.optString("DisPrice")).floatValue();
                                long priceMicros = jsonObject.optLong("Traffic");
                                ProductInfo productInfo = new ProductInfo();
                                productInfo.setPurchaseType(productType);
                                productInfo.setProductId(productId);
                                productInfo.setRegularPrice(originalPrice);
                                productInfo.setSalePrice(salePrice);
                                productInfo.setPriceMicros(priceMicros);
                                // Plan-based and traffic products use product ID as key;
                                // other product types use their product type as key
                                if (PurchaseUtils.isPlanName(productType)
                                        || PurchaseUtils.isTrafficProduct(productType)) {
                                    // Plan and traffic products are keyed by product ID and all
                                    // others by lowercase type; an entry with the same key as an
                                    // earlier one replaces it.
                                    prices.put(productId, productInfo);
                                } else {
                                    prices.put(productType, productInfo);
                                }
                            }
                            // Returns the shared map itself, not a copy, so the subscriber checks
                            // the same object the store reads.
                            return prices;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Map>() {
                public void call(Map map) {
                    // State 1 needs a non-empty map; null from any failure path, or an empty map,
                    // gives state 2.
                    if (map != null && !map.isEmpty()) {
                        priceLoadState.set(1);
                        UiEvents.refreshStore();
                    } else {
                        priceLoadState.set(2);
                    }
                }
            });
        }
    }

    /* --- Subscription sync --- */

    /**
     * Send cached subscription data to the backend for server-side
     * status sync.
     */
    public static void sendSubscriptionInfo(Context context) {
        // A null request means there is nothing cached to send.
        JSONObject request = PurchaseUtils.buildCachedPurchaseJson(context);
        if (request != null) {
            FileUtils2.log("----sendSubsInfoToServer----", request.toString());
            Response response = HttpUtils.syncPut(UrlConfig.getPurchaseReportUrl(), null,
                                            RequestBody.create(PurchaseUtils.getJsonMediaType(), request.toString()));
            if (response != null && response.isSuccessful()) {
                JSONObject rsp = HttpUtils.streamToJson(response.body().byteStream());
                FileUtils2.log("----sendSubsInfoToServer----", rsp.toString());
                // The cache is cleared only on Status 200; otherwise it is kept for the next call.
                if (rsp.optInt("Status") == 200) {
                    PurchaseUtils.setPurchaseCache("");
                }
            }
        }
    }

    /**
     * Consume the purchase tokens left in the cache.
     */
    public static void restorePendingPurchases(Context context) {
        List pendingList = PurchaseUtils.getCompanyCacheList();
        if (pendingList != null && !pendingList.isEmpty()) {
            // The cache is emptied before consuming; tokens that fail again are added back by
            // consumePurchases.
            PurchaseUtils.setCompanyCache("");
            consumePurchases(context, pendingList);
        }
    }
}
