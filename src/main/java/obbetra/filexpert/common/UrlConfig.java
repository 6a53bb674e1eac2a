/*
 * Centralises the web endpoints the app calls, as constants or small builders that join a fixed
 * host to a path. Several builders add the current language from LocaleUtils as a query value or
 * path segment, so their result depends on the device locale at call time.
 */
package obbetra.filexpert.common;

import android.content.Context;

import java.io.File;

import obbetra.filexpert.util2.LocaleUtils;

public class UrlConfig {

    /**
     * The empty-string prefix changes nothing; the contact, actions and feedback URLs each extend
     * this base with a trailing slash.
     */
    public static final String APPS_URL = "" + "https://api.filehost.example" + "/apps";

    public static final String CONTACT_URL = APPS_URL + "/contact/";

    public static final String ACTIONS_URL = APPS_URL + "/actions/";

    public static final String FEEDBACK_URL = APPS_URL + "/feedback/";

    private static final String ACCOUNTS_URL = "" + "https://accounts.cloudvendor.example" + "/gcloud";

    public static String getAccountsUrl() {
        return ACCOUNTS_URL;
    }

    public static String getPrintHelpUrl(Context context) {
        // The context argument is not used; the last path segment is cn for Chinese locales and en
        // for all others.
        return "http://www.filehost.example/help/fe/print/".concat(LocaleUtils.isChinese() ? "cn" : "en");
    }

    public static String getPushUrl(boolean isBeta) {
        // The push, push-registration and error-log URLs share the host returned by getGaBaseUrl.
        return getGaBaseUrl(isBeta).concat("/apps/push/");
    }

    public static String getStorageUrl() {
        return ACCOUNTS_URL.concat("/storage");
    }

    public static String getPushRegUrl(boolean isBeta) {
        return getGaBaseUrl(isBeta).concat("/apps/pushreg/");
    }

    public static String getQuickSendUrl() {
        return "https://accounts.cloudvendor.example" + "/quicksend";
    }

    public static String getErrorLogsUrl(boolean isBeta) {
        return getGaBaseUrl(isBeta).concat("/error/logs");
    }

    public static String getConvertUrl() {
        return "" + "https://accounts.cloudvendor.example" + "/GCloud/Convert";
    }

    private static String getGaBaseUrl(boolean isBeta) {
        // Returns the same host whatever isBeta is, so beta and release callers get identical
        // URLs.
        return "https://api.filehost.example";
    }

    public static String getChangeLogUrl() {
        return "http://www.filehost.example/Home/ChangeLog?pid=fe&language=" + LocaleUtils.getLanguage();
    }

    public static String getPurchaseReportUrl() {
        // File.separator is '/' on Android, so these join the host and path segments into a URL
        // path.
        return "" + "https://auth.cloudvendor.example" + File.separator + "purchase" + File.separator + "report";
    }

    public static String getPurchaseOrderUrl() {
        return "https://auth.cloudvendor.example" + File.separator + "purchase" + File.separator + "order";
    }

    public static String getUserBuyUrl() {
        return "https://auth.cloudvendor.example" + File.separator + "service" + File.separator + "userBuy";
    }

    public static String getPrePurchaseUrl() {
        return "https://auth.cloudvendor.example" + File.separator + "purchase" + File.separator + "prepruchase";
    }

    public static String getProductDataUrl() {
        // The language is read again on every call and sent as the lang query value, alongside the
        // fixed pid=fe.
        String language = LocaleUtils.getLanguage();
        return "https://auth.cloudvendor.example" + File.separator + "service" + File.separator
                + "getProductData?lang=" + language + "&pid=fe";
    }

    public static String getRefreshTokenUrl() {
        return "https://accounts.cloudvendor.example" + File.separator + "v7" + File.separator + "getRT";
    }

    public static String getDownloadCreateUrl() {
        return "" + "https://accounts.cloudvendor.example" + "/gcloud/download/create";
    }

    public static String getTrafficUrl() {
        // Like the changelog and print-help URLs, this one uses plain http instead of https.
        return "" + "http://storage.filehost.example" + File.separator + "service" + File.separator + "gettraffic";
    }

    public static String getCommunityUrl() {
        return "https://plus.google.com/u/0/communities/000000000000000000000";
    }
}
