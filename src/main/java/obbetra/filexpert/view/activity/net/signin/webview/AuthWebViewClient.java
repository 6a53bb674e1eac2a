/*
 * Drives the sign-in WebView and turns a finished sign-in page into a stored account. The loaded
 * flag is cleared when each page starts and set by a load or SSL error, so onPageFinished reveals
 * only a page that loaded without error. Each finished page feeds an Rx chain that checks, saves
 * and requests credentials through the authenticator. The chain then wraps the account through the
 * file provider, closes the page and starts sync setup.
 */
package obbetra.filexpert.view.activity.net.signin.webview;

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

import obbetra.filexpert.core.EventSender;
import obbetra.filexpert.model.ModelRegistry;
import obbetra.filexpert.model.implement.base.AccountInfo;
import obbetra.filexpert.model.implement.net.NetAuthenticator;
import obbetra.filexpert.model.implement.net.NetClientFactory;
import obbetra.filexpert.model.implement.net.NetFileProvider;
import obbetra.filexpert.model.implement.net.auth.model.AccountSource;

public class AuthWebViewClient extends WebViewClient {
  private Context context;
  private boolean loaded;
  private WebView webView;
  private NetAuthenticator authenticator;
  private NetFileProvider fileProvider;
  private int dataId;
  public AuthWebViewClient(Context context, WebView webView, int dataId) {
    this.context = context;
    this.webView = webView;
    this.dataId = dataId;
    authenticator = NetClientFactory.createClient(dataId);
  }

  @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    EventSender.showLoading();
    loaded = false;
  }

  /**
   * Keeps every navigation inside this WebView; returning true stops the system from handing the
   * URL elsewhere.
   */
  @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(url);
    return true;
  }

  @Override public void onPageFinished(final WebView view, final String url) {
    super.onPageFinished(view, url);
    EventSender.hideLoading();
    if (!loaded) {
      webView.setVisibility(View.VISIBLE);
    }
    final String title = view.getTitle();
    // Up to saveCredentials the steps run on the thread that calls onPageFinished; from observeOn
    // onward they run on the computation scheduler.
    Observable.just(url).map(new Func1<String, Boolean>() {
      @Override public Boolean call(String s) {
        return authenticator.checkCredentials(title, s);
      }
    }).filter(new Func1<Boolean, Boolean>() {
      @Override public Boolean call(Boolean checked) {
        // A true check closes the page and ends the chain for this URL, so only false values go on
        // to the save step.
        if (checked) {
          EventSender.closeAuthPage();
          return false;
        }
        else {
          return true;
        }
      }
    }).filter(new Func1<Boolean, Boolean>() {
      @Override public Boolean call(Boolean credentials) {
        // A false result from saving ends the chain for this page before any auth request is made.
        return authenticator.saveCredentials(title, url);
      }
    }).observeOn(Schedulers.computation())
        .map(new Func1<Boolean, AccountSource>() {
          @Override public AccountSource call(Boolean credentials) {
            return authenticator.requestAuth(title, url);
          }
        }).map(new Func1<AccountSource, AccountInfo>() {
      @Override public AccountInfo call(AccountSource account) {
        AccountInfo info = null;
        if (account != null) {
          EventSender.showLoading();
          fileProvider = (NetFileProvider)ModelRegistry.loadModel(dataId);
          info = fileProvider.wrapNode(account);
          if (info != null) {
            EventSender.refreshFragmentByPath(info.getType(), info.getName(), info.getPath());
            EventSender.hideLoading();
            CookieManager.getInstance().removeAllCookie();
          }
        }
        // Reached whether or not an account came back, so the page is closed even when requestAuth
        // or wrapNode returns null.
        EventSender.finishAccount();
        EventSender.closeAuthPage();
        return info;
      }
    }).filter(new Func1<AccountInfo, Boolean>() {
      @Override public Boolean call(AccountInfo accountInfo) {
        return accountInfo != null;
      }
    }).delay(1, TimeUnit.SECONDS).subscribe(new Action1<AccountInfo>() {
      @Override public void call(AccountInfo account) {
        EventSender.startSyncSetting(account.getType(), account.getName());
      }
    }, new Action1<Throwable>() {
      // Any exception in the chain, including one from requestAuth or wrapNode, only hides the
      // loading indicator.
      @Override public void call(Throwable throwable) {
        EventSender.hideLoading();
      }
    });
  }

  @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    onLoadFailed();
  }

  @Override public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
    // The base implementation cancels the load, and the view is then hidden as for any other load
    // error.
    super.onReceivedSslError(view, handler, error);
    onLoadFailed();
  }

  private void onLoadFailed() {
    webView.setVisibility(View.GONE);
    loaded = true;
  }
}
