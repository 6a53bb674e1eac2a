package obbetra.filexpert.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.UrlConfig;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PackageUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpert.codec.TripleDesCrypto;
import obbetra.filexpert.donate.DonateAppInfo;
import obbetra.filexpert.donate.OperationDialogs;
import obbetra.filexpert.orm.dao.FolderMapping;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

/**
 * Google Play purchase verification and UI feedback.
 *
 * Handles local purchase verification via the Android Publisher API:
 *   - Access token management with automatic refresh
 *   - One-time and subscription purchase state queries
 *   - Subscription sync from the backend server
 *   - Purchase result UI feedback (dialogs, donate app check)
 */
public class GoogleVerifier {

    /**
     * Query a purchase state from the Google Play Publisher API.
     *
     * @return 2=purchased, 3=not purchased, 1=no access token or no response
     */
    public static int queryPurchaseState(Context context, String productId, String purchaseToken, boolean isSubscription) {
        int result;
        String encryptedToken = PreferenceUtils.getString2("cpat", "");
        long accessTokenExpireTime = PreferenceUtils.getLong2(context, "cptd", 0L);

        // Refresh access token if missing or older than one hour
        if (TextUtils.isEmpty(encryptedToken) || System.currentTimeMillis() >= accessTokenExpireTime + 3600000L) {
            String encryptedRefreshToken = PreferenceUtils.getString2("cprt", "");
            if (TextUtils.isEmpty(encryptedRefreshToken)) {
                fetchRefreshToken();
                encryptedRefreshToken = PreferenceUtils.getString2("cprt", "");
            }
            refreshAccessToken(TripleDesCrypto.decrypt(encryptedRefreshToken));
            encryptedToken = PreferenceUtils.getString2("cpat", "");
            if (TextUtils.isEmpty(encryptedToken)) {
                return 1;
            }
        }

        // Decrypt and build verification URL
        String accessToken = TripleDesCrypto.decrypt(encryptedToken);
        String verifyUrl = "https://www.googleapis.com/androidpublisher/v2/applications/" + context.getPackageName();
        if (isSubscription) {
            verifyUrl = verifyUrl + "/purchases/subscriptions/" + productId + "/tokens/" + purchaseToken + "?access_token=" + accessToken;
        } else {
            verifyUrl = verifyUrl + "/purchases/products/" + productId + "/tokens/" + purchaseToken + "?access_token=" + accessToken;
        }

        // Query Google Play
        Response response = HttpUtils.syncGetWithTimeout(verifyUrl, null, 60L);
        if (response != null) {
            JSONObject jsonObject = HttpUtils.streamToJson(response.body().byteStream());
            if (jsonObject == null) {
                result = 3;
            } else {
                FileUtils2.log("--google--verify--" + isSubscription, jsonObject.toString());
                if (isSubscription) {
                    if (!jsonObject.has("paymentState")) {
                        result = 3;
                    } else {
                        int paymentState = jsonObject.optInt("paymentState");
                        if (paymentState == 1 || paymentState == 0) {
                            result = 2;
                        } else {
                            result = 3;
                        }
                    }
                } else if (!jsonObject.has("purchaseState")) {
                    result = 3;
                } else {
                    result = jsonObject.optInt("purchaseState") == 0 ? 2 : 3;
                }
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Exchange a refresh token for a new access token.
     * Caches the result encrypted together with a timestamp.
     */
    public static String refreshAccessToken(String refreshToken) {
        String accessToken = null;
        String postBody = "client_id=" + "YOUR_CLIENT_ID.apps.googleusercontent.com"
                + "&client_secret=" + "YOUR_CLIENT_SECRET"
                + "&refresh_token=" + refreshToken
                + "&grant_type=refresh_token";
        Response response = HttpUtils.syncPut("https://accounts.google.com/o/oauth2/token", null,
                                        RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), postBody));
        if (response != null && response.isSuccessful()) {
            JSONObject jsonObject = HttpUtils.streamToJson(response.body().byteStream());
            if (jsonObject != null) {
                accessToken = jsonObject.optString("access_token");
                if (accessToken != null) {
                    PreferenceUtils.putString2("cpat", TripleDesCrypto.encrypt(accessToken));
                    PreferenceUtils.putLong2("cptd", System.currentTimeMillis());
                }
            }
        }
        return accessToken;
    }

    /** Fetch the encrypted refresh token from the backend server. */
    public static void fetchRefreshToken() {
        Response response = HttpUtils.syncGet(UrlConfig.getRefreshTokenUrl(), null);
        if (response != null && response.isSuccessful()) {
            JSONObject jsonObject = HttpUtils.streamToJson(response.body().byteStream());
            if (jsonObject != null) {
                String rt = jsonObject.optString("RT");
                if (!TextUtils.isEmpty(rt)) {
                    PreferenceUtils.putString2("cprt", rt);
                }
            }
        }
    }

    /**
     * Run the purchase checks on an IO thread:
     *   1. Initialize billing connection
     *   2. Restore pending purchases
     *   3. Send subscription info to server
     *   4. Sync subscriptions from server
     *   5. Show rating prompt
     * Steps 2 to 5 need a network connection; offline, the local state is reset.
     */
    public static void checkPurchases(final Activity activity) {
        Observable.just(activity).observeOn(Schedulers.io()).subscribe(new Action1<Activity>() {
            public void call(Activity activity) {
                PurchaseManager.initBilling(activity);
                if (HttpUtils.isNetworkConnected(activity)) {
                    PurchaseManager.restorePendingPurchases(activity);
                    PurchaseManager.sendSubscriptionInfo(activity);
                    GoogleVerifier.syncSubscriptions(activity);
                    GoogleVerifier.showRatingPrompt(activity);
                } else {
                    ProFeatureManager.markFeatureSeen("fecps");
                    PurchaseUtils.resetFecsState();
                }
            }
        });
    }

    /**
     * Sync purchase state from the backend server.
     * Queries the server for the purchased products, then updates
     * local purchase flags accordingly.
     */
    public static void syncSubscriptions(Context context) {
        boolean hasProKey = false;
        PreferenceUtils.putBoolean2("fecsfus", false);

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("Mcode", StreamUtils.getMachineCode(context));
            List<FolderMapping> dataCacheList = DaoManager.getCacheDao().queryAll();
            if (dataCacheList != null && dataCacheList.size() > 0) {
                requestBody.put("Token", dataCacheList.get(0).getRemoteId());
            } else {
                requestBody.put("Token", "");
            }
            FileUtils2.log("query--server--rq", requestBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response response = HttpUtils.syncPut(UrlConfig.getUserBuyUrl(), null,
                                        RequestBody.create(PurchaseUtils.getJsonMediaType(), requestBody.toString()));
        if (response != null && response.isSuccessful()) {
            JSONObject jsonObject = HttpUtils.streamToJson(response.body().byteStream());
            if (jsonObject == null) {
                PurchaseUtils.resetFecsState();
            } else if (jsonObject.optInt("Status") != 200) {
                PurchaseUtils.resetFecsState();
            } else {
                PurchaseUtils.clearPurchaseFlags();
                PurchaseUtils.clearSubscriptionFlags();

                JSONArray productIds = jsonObject.optJSONArray("Data");
                if (productIds == null) {
                    PurchaseUtils.resetFecsState();
                } else {
                    com.orhanobut.logger.Logger.d(productIds);
                    if (productIds.length() > 0) {
                        for (int i = 0; i < productIds.length(); i++) {
                            try {
                                PurchaseUtils.setProductPurchased(productIds.getString(i), true);
                                // Check for pro key variants
                                if (productIds.getString(i).equals("google_prokey")
                                        || productIds.getString(i).equals("google_prokey_discount")
                                        || productIds.getString(i).equals("prokey")) {
                                    hasProKey = true;
                                }
                            } catch (JSONException e2) {}
                        }
                    }
                    PurchaseUtils.uploadPurchaseData(hasProKey);
                    PurchaseUtils.resetFecsState();
                }
            }
        } else {
            PurchaseUtils.resetFecsState();
        }
    }

    /**
     * Show a purchase result dialog based on the billing response.
     *
     * @param specialCode 291 shows a separate message
     */
    public static void showPurchaseResult(Context context, boolean success, int specialCode) {
        if (success) {
            UiEvents.showBottomMessage(R.string.h2);
            PreferenceUtils.putBoolean2("fecps", true);
            PreferenceUtils.putBoolean2("fepls", true);
        } else if (specialCode == 291) {
            PreferenceUtils.putBoolean2("fecps", false);
            DialogHelper.showMessageWithButton(context, R.string.h4, R.string.nx);
        } else {
            PreferenceUtils.putBoolean2("fecps", true);
            PreferenceUtils.putBoolean2("fepls", false);
            DialogHelper.showMessageWithButton(context, R.string.h1, R.string.nx);
        }
        ProFeatureManager.markFeatureSeen("fecps");
        ProFeatureManager.refreshPurchaseState();
    }

    /**
     * Sync purchases from the server on an IO thread. If offline,
     * resets the local state.
     */
    public static void syncOnStart(final Activity activity) {
        Observable.just(activity).observeOn(Schedulers.io()).subscribe(new Action1<Activity>() {
            public void call(Activity activity) {
                if (HttpUtils.isNetworkConnected(activity)) {
                    GoogleVerifier.syncSubscriptions(activity);
                } else {
                    PurchaseUtils.resetFecsState();
                }
            }
        });
    }

    /**
     * Check the donate app while "fecps" is unset.
     * Logic:
     *   - Already set (fecps=true): skip
     *   - Donate app not verified: set flags
     *   - Signature already verified: set flags
     *   - PackageUtils2 check fails: set flags
     *   - Donate version >= 4: open the donate app's activity
     *   - Older donate version (and fecps still unset): show donate dialog, set flags
     */
    public static void showRatingPrompt(Activity activity) {
        if (!PreferenceUtils.getBoolean2("fecps", true)) {
            if (!DonateAppInfo.verifyDonateApp(activity, 1)) {
                // Donate app not verified
                PreferenceUtils.putBoolean2("fecps", true);
                PreferenceUtils.putBoolean2("fepls", true);
            } else if (DonateAppInfo.signatureVerified) {
                // Signature already verified
                PreferenceUtils.putBoolean2("fecps", true);
                PreferenceUtils.putBoolean2("fepls", true);
            } else if (!PackageUtils2.isGooglePlayInstalled(activity)) {
                PreferenceUtils.putBoolean2("fecps", true);
                PreferenceUtils.putBoolean2("fepls", true);
            } else if (DonateAppInfo.getDonateVersionCode(activity, 1) >= 4) {
                openRatingPage(activity);
                return;
            } else if (!PreferenceUtils.getBoolean2("fecps", true)) {
                // Older donate version, show donate dialog
                OperationDialogs.showDonateDialog(activity, 1);
                PreferenceUtils.putBoolean2("fecps", true);
                PreferenceUtils.putBoolean2("fepls", true);
            }
            ProFeatureManager.markFeatureSeen("fecps");
            ProFeatureManager.refreshPurchaseState();
        }
    }

    /**
     * Open the donate app's activity for a result.
     */
    private static void openRatingPage(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName(DonateAppInfo.donatePackageName, DonateAppInfo.donateActivityName);
        activity.startActivityForResult(intent, 5);
    }
}
