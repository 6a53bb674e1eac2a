package obbetra.filexpert.pagertab.pagedata.webbrowser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvolio.downloader.Downloader;
import com.valvolio.inappbuilling.FeIAPUtil;
import com.valvolio.java.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.Des3;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.ServerAddress;
import obbetra.filexpert.util.ServerController;
import obbetra.filexpert.util.SysInfo;

public class WebBrowserPageData extends AbstractPageData {
	private String mUrlString;
	private WebView mWebView;
	/**
	 * Set in onCreate, so it holds the most recently created page and stays null until a page has
	 * been created.
	 */
	private static WebBrowserPageData webPage=null;
	private String mTitle;
	private View mView;
	private ViewGroup mParent;
	
	public WebBrowserPageData(String urlString) {
		this.mUrlString = urlString;
	}

	public static WebBrowserPageData getWebView(){
		return webPage;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		webPage = this; 
		// An empty or null URL falls back to the guide address, so the first load always has a
		// target.
		if (TextUtils.isEmpty(mUrlString)) {
			mUrlString = ServerAddress.getGuideAddress(mLister);
		}
		// The view is inflated here, not in onCreateView, so the WebView and its loaded page
		// survive each time the view is recreated.
		mView = mLister.getLayoutInflater().inflate(R.layout.webview, null);

		mWebView = (WebView) mView.findViewById(R.id.webview);

		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setVerticalScrollbarOverlay(true);

		// Plugin state only exists from API level 8, so older systems skip this setting.
		if (SysInfo.getSDKVersion() >= 8) {
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.getSettings().setSupportZoom(true);

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWebView.setDownloadListener(new Downloader(mLister));
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView the link was handled here and must not load.
				// Returning false lets normal navigation go on.
				boolean ret = false;
				String decodedUrl = url;
				try {
					decodedUrl = URLDecoder.decode(url, "utf-8");
				} catch (UnsupportedEncodingException e) {
					decodedUrl = URLDecoder.decode(url);
				}

				if (decodedUrl != null) {
					if (decodedUrl.contains("market://")) {
						if (!FePackage.isPackageInstalled(
								"com.android.vending", getLister()
										.getPackageManager())) {
							new AlertDialog.Builder(getLister())
									.setTitle(R.string.tip)
									.setMessage(R.string.install_market_app)
									.setPositiveButton(R.string.Okay, null)
									.create().show();
							ret = true;
						} else {
							addDownloadApp(decodedUrl);
							decodedUrl = decodedUrl.substring(decodedUrl
									.indexOf("market://"));
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(decodedUrl));
							mLister.startActivity(intent);
							ret = true;
						}
					} else {
						// From here on, the raw undecoded url is used, both for statistics and for
						// matching festore links.
						addDownloadApp(url);
						
						// Sign-in and sign-up links both open the login screen. Any other buy link
						// starts a purchase from the full link.
						if (url.contains("festore://buy")) {
							
							if (url.contains("type=signin")) {
								goToLogin();
							} else if (url.contains("type=signup")) {
								goToLogin();
							} else {
								FeIAPUtil iapUtil = new  FeIAPUtil(FileLister.getInstance());
								iapUtil.preparaPurchase(url);
							}

							ret = true;
						} else if (url.contains("festore://paysuccess")) {
							FeIAPUtil.getAuthFileByServer(FileLister.getInstance());
							String[] keyvalue = url.split("&");
							if(keyvalue!=null && keyvalue.length>1) {
								String tempFunName = keyvalue[1].substring(keyvalue[1].indexOf("=")+1);
								String funName = null;
								if(tempFunName!=null && !"".equals(tempFunName)) {
									funName = Des3.des3DecodeCBC(tempFunName);
								}
								if(funName!=null) {
									try{
										FeIAPUtil.parseAndOpenFun(tempFunName);
									}catch (Exception e) {
										e.printStackTrace();
									}
								}
							}	
							FeUtil.showToastSafeWay(R.string.fe_purchase_success);
							mLister.getCurrentFragment().popPageData();
							ret = true;
						}
					}
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				L.d("Dana", "view.getUrl()=" + view.getUrl());
				L.d("Dana", "view.getTitle()=" + view.getTitle());

				L.d("Dana", "url=" + url);

				// The title is kept for getTabName. The visible tab label only changes when this
				// page is the fragment's current page.
				mTitle = view.getTitle();
				L.d("Dana", "ServerAddress.getSuccessAddress="
						+ ServerAddress.getSuccessAddress(mLister));

				if (mFragment.getPageData() == WebBrowserPageData.this) {
					mFragment.doSetTabNameById(getTabId(), view.getTitle());
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// mUrlString follows the page being loaded. The tab shows the loading text until
				// onPageFinished replaces it with the page title.
				mUrlString = url;
				mTitle = view.getTitle();

				if (mFragment.getPageData() == WebBrowserPageData.this) {
					mFragment
							.doSetTabNameById(getTabId(), mLister
									.getString(R.string.loading));
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load, so no certificate problem is passed over.
				handler.cancel();
			}
		});

		mWebView.loadUrl(mUrlString);
	}

	private void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(mLister, FeLoginActiviy.class);
		
		Bundle b = new Bundle();
		b.putInt(FeLoginActiviy.KEY_FLAG, 3); 
		intent.putExtras(b);
		
		// The login result returns to the lister's activity-result handling under request code
		// 321.
		mLister.startActivityForResult(intent, 321);
	}  
	
	private HashMap<String, String> parseQueryString(String qstr){
		HashMap<String, String> mQueryMap = new HashMap<String, String>();
		
		String[] keyvalue = qstr.split("&");
		for(String s:keyvalue){
			String[] data = s.split("=");
			if(data.length==2)
				mQueryMap.put(data[0], data[1]);
		}	
		return mQueryMap;
	}
	
	public void reloadWeb() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}
	
	public void refreshWeb(String newUrl) {
		if (mWebView != null) {
			mWebView.loadUrl(newUrl);
			// Dropping the history here keeps backProcess from walking back into pages seen before
			// the new URL.
			mWebView.clearHistory();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(
				R.layout.fragment_base, container, false);
		// mView can only have one parent, so it is detached from the previous container before
		// being added to the new one.
		if (mParent != null) {
			mParent.removeView(mView);
		}
		viewGroup.addView(mView);
		mParent = viewGroup;
		// Each time the view is created, the download service is started if it is not already
		// running.
		if (!ServerController.isDownloadServerStarted()) {
			ServerController.startDownloadService(FileLister.getInstance(),
					null, null, 0l, 2, "");
		}
		return viewGroup;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mToolbar.refresh(this);
	}

	@Override
	public void onResume() {
		mWebView.requestFocus();
	}

	@Override
	public boolean backProcess() {
		boolean b = false;
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			b = true;
		}
		return b;
	}

	@Override
	public String getTabName() {
		return mTitle;
	}
	
	/**
	 * Only links whose query has filexpert=1 are counted. Their pkg, f and fn values go to the
	 * install-time statistics. A new settings object is built when the app-wide one is null.
	 */
	public void addDownloadApp(String url){

		HashMap<String, String> mQueryMap=parseQueryString(url);
		String lastDownloadedApkName=mQueryMap.get("pkg");
		if (mQueryMap.containsKey("filexpert") && mQueryMap.get("filexpert").equals("1")) {
			if (FeApp.getSettings() != null) {
				StatisticsHelper.addAppInstallTime(FeApp.getSettings(), lastDownloadedApkName, FeUpdater.DIS_CHANNEL, mQueryMap.get("f"), "441428047", mQueryMap.get("fn"));
			} else {
				StatisticsHelper.addAppInstallTime(new FileExpertSettings(mLister), lastDownloadedApkName, FeUpdater.DIS_CHANNEL, mQueryMap.get("f"), "441428047", mQueryMap.get("fn"));
			}	
		}	
	}
}
