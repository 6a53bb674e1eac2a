/*
 * Shows a remote page, a bundled help or writings page, or a no-network view, and routes link and
 * download URLs to the download manager, the Play Store or the WebView. onAttach copies the launch
 * flags from the host activity, and onCreateView uses them to choose which view is visible and
 * which page to load first. The web client and the download listener are both built with this
 * fragment, and reportAndLoad and handleUrl are package-level entry points for routing a URL.
 */
package obbetra.filexpert.activity.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.net.URLDecoder;
import java.util.Map;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.download.DownloadMain;
import obbetra.filexpert.activity.download.DownloadUtils;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;
import obbetra.filexpert.helper.PackageUtils;
import obbetra.filexpertcore.dialog.DialogBuilder;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.VersionUtils;
import obbetra.filexpertcore.utils.statistics.StatisticsReporter;

public class RecommendFragment extends ToolbarFragmentBase {

    WebView webView;
    RecommendActivity activity;
    boolean loaded;
    private String url;
    public boolean fromDownload;
    public boolean isHelp1;
    public boolean isHelp2;
    LinearLayout noNetView;
    private DialogBuilder dialogBuilder;
    Dialog progressDialog;
    public boolean isChinese;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (RecommendActivity) activity;
        url = this.activity.url;
        fromDownload = this.activity.fromDownload;
        isHelp1 = this.activity.isHelp1;
        isHelp2 = this.activity.isHelp2;
        // The locale is read once, at attach, and decides between the _cn and _en asset pages.
        isChinese = CommonUtils.isChineseLocale();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        dialogBuilder = new DialogBuilder(activity);
        progressDialog = dialogBuilder.create();
        progressDialog.setCanceledOnTouchOutside(false);

        View view = inflater.inflate(R.layout.recommend_webview_layout, container, false);
        webView = (WebView) view.findViewById(R.id.webView);

        noNetView = (LinearLayout) view.findViewById(R.id.no_net);
        // The offline view appears only when there is no network and neither help flag is set,
        // because the help pages are local assets that load without a network.
        if (fromDownload == false && isHelp1 == false && isHelp2 == false) {
            webView.setVisibility(View.GONE);
            noNetView.setVisibility(View.VISIBLE);
        } else {
            webView.setVisibility(View.VISIBLE);
            noNetView.setVisibility(View.GONE);
        }

        webView = (WebView) view.findViewById(R.id.webView);
        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        setting.setAppCacheEnabled(true);
        if (VersionUtils.isLollipopOrLater()) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new RecommendWebViewClient(this));
        webView.setDownloadListener(new RecommendDownloadListener(this));
        // The remote url is used only when the network is up and a url extra was passed. Otherwise
        // a bundled page is used, and if neither help flag is set no page loads at all.
        if (fromDownload && url != null) {
            webView.loadUrl(url);
        } else {
            // This local variable shadows the url field. If both help flags are set, isHelp1 wins.
            String url = null;
            if (isHelp1) {
                if (isChinese) {
                    url = "file:///android_asset/help_cn.html";
                } else {
                    url = "file:///android_asset/help_en.html";
                }
            } else if (isHelp2) {
                if (isChinese) {
                    url = "file:///android_asset/writings_cn.html";
                } else {
                    url = "file:///android_asset/writings_en.html";
                }
            }
            if (url != null) {
                webView.loadUrl(url);
            }
        }
        return view;
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        progressDialog.cancel();
    }

    /**
     * Expects the map to hold pkgname, appid and downurl. appid must parse as an int, or
     * Integer.parseInt throws before any routing happens. After reporting, downurl is routed with
     * finishOnMarket false, so a store link opened here never closes the screen.
     */
    final void reportAndLoad(Context context, WebView webView,
                             Map<String, String> headerMap) {

        String pkgname = headerMap.get("pkgname");
        String appid = headerMap.get("appid");
        String downurl = headerMap.get("downurl");
        StatisticsReporter.reportAppDownload(Integer.parseInt(appid), pkgname);
        handleUrl(context, webView, downurl, false);

    }

    final void handleUrl(Context context, WebView webView, String url, boolean finishOnMarket) {
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (Exception e) {
            e.getStackTrace();
        }
        if (url.startsWith("http")) {
            if (url.endsWith(".apk")) {
                // .apk links go to the download manager, using the thread count from settings or 3
                // if none is stored.
                int threadnum = SettingsStore.getInstance().getInt(
                        "downloadThreadNums", 3);
                DownloadMain downloadMain = new DownloadMain(
                        null, url);
                downloadMain.setThreadCount(threadnum);
                DownloadUtils.startDownload(context, downloadMain);
            } else {
                webView.loadUrl(url);
            }
        } else if (url.startsWith("market://")) {
            boolean marketInstalled = PackageUtils.isPackageInstalled("com.android.vending", context.getPackageManager());
            if (marketInstalled) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setPackage("com.android.vending");
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
                //	真的进入了商店
                if (finishOnMarket) {
                    getActivity().finish();
                }
            } else {
                url = url.replace("market://",
                        "https://play.google.com/store/apps/");
                webView.loadUrl(url);
            }
        }
    }
}
