/*
 * Watches the sign-in WebView's page loads, hiding it on load errors and, after each finished
 * page, running an Rx chain that asks the NetOperations for this dataId whether the page shows an
 * existing account, whether to go on, and finally for a token. A token becomes cached account info
 * through the registered NetDataSource, after which the client posts UI events to refresh the root
 * path, finish the account flow and, one second later, open sync settings. Progress and failure
 * are reported only through UiEvents calls.
 */
package obbetra.filexpert.view.activity.net.signin.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.NetDataSource;
import obbetra.filexpert.model.implement.net.NetOperations;
import obbetra.filexpert.model.implement.net.NetOperationsFactory;
import obbetra.filexpert.model.implement.net.auth.token.DropboxToken;

public class AuthWebViewClient extends WebViewClient {

    private WebView webView;
    private Context context;
    private int dataId;
    /**
     * Cleared when a page starts and set by either error callback; onPageFinished keeps the
     * WebView hidden while it is true.
     */
    private boolean hasError;
    private NetOperations authService;
    private NetDataSource authModel;

    public AuthWebViewClient(Context context, WebView webView, int dataId) {
        this.context = context;
        this.webView = webView;
        this.dataId = dataId;
        authService = NetOperationsFactory.create(dataId);
    }

    private void showErrorView() {
        webView.setVisibility(View.GONE);
        hasError = true;
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        UiEvents.postModeThree();
        if (!hasError) {
            webView.setVisibility(View.VISIBLE);
        }
        // The title is read here on the WebView's thread, because later steps run on a computation
        // thread where WebView methods must not be called.
        final String title = view.getTitle();

        Observable.just(url)
                .map(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String url) {
                        return authService.exists(title, url);
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean existing) {
                        // A true answer posts mode one and ends the chain for this page; nothing
                        // after this filter runs.
                        if (existing) {
                            UiEvents.postModeOne();
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean not_rename) {
                        // Continues only when rename returns true; that result is then ignored by
                        // lookup.
                        return authService.rename(title, url);
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<Boolean, DropboxToken>() {
                    @Override
                    public DropboxToken call(Boolean success) {
                        return authService.lookup(title, url);
                    }
                })
                .map(new Func1<DropboxToken, AccountInfo>() {
                    @Override
                    public AccountInfo call(DropboxToken token) {
                        AccountInfo accountInfo = null;
                        if (token != null) {
                            UiEvents.postModeTwo();
                            authModel = (NetDataSource) ModelRegistry.loadModel(dataId);
                            accountInfo = authModel.cacheNode(token);
                            if (accountInfo != null) {
                                UiEvents.refreshFragmentRootPath(accountInfo.getId(), accountInfo.getAccountId(), accountInfo.getPath());
                                UiEvents.postModeThree();
                                CookieManager.getInstance().removeAllCookie();
                            }
                        }
                        // Reached for any lookup result, so finishAccount and mode one are posted
                        // even when the token is null or caching returned null.
                        UiEvents.finishAccount();
                        UiEvents.postModeOne();
                        return accountInfo;
                    }
                })
                .filter(new Func1<AccountInfo, Boolean>() {
                    @Override
                    public Boolean call(AccountInfo accountInfo) {
                        return accountInfo != null;
                    }
                })
                .delay(1, TimeUnit.SECONDS)
                .subscribe(new Action1<AccountInfo>() {
                    @Override
                    public void call(AccountInfo accountInfo) {
                        UiEvents.startSyncSetting(accountInfo.getId(), accountInfo.getAccountId());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        UiEvents.postModeThree();
                    }
                });
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        UiEvents.postModeTwo();
        hasError = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        showErrorView();
    }

    @Override
    public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
        // The default handling cancels the load, and the view is then hidden.
        super.onReceivedSslError(view, handler, error);
        showErrorView();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link opens in this same WebView; returning true stops the system from handling it
        // elsewhere.
        view.loadUrl(url);
        return true;
    }

}
