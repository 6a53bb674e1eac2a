/*
 * Shows a sign-in page in a WebView for the account source chosen by dataId. The id goes from
 * newInstance through the arguments bundle into onCreate. From there it feeds both the page client
 * built in onStart and the URL loaded in onResume. The WebView field is filled only once
 * onViewCreated injects it, so the settings in onStart depend on that order. A static table maps
 * some codes to message strings.
 */
package obbetra.filexpert.view.activity.net.signin.webview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.net.auth.AuthUrls;

public class AuthWebFragment extends Fragment {
  /**
   * Its five keys are all among the codes that NetErrorCodes maps to ACTION_ERROR. A code without
   * an entry reads as 0 from get(key).
   */
  private static SparseIntArray errorMessages = new SparseIntArray() {
    {
      put(12544, R.string.fr);
      put(13312, R.string.jb);
      put(13568, R.string.n0);
      put(14080, R.string.bz);
      put(14336, R.string.w9);
    }
  };
  public static SparseIntArray getErrorMessages() { return errorMessages; }
  @ViewInject(R.id.g9)  private WebView webView;
  private Context context;
  private boolean loaded;
  private int dataId;

  public static AuthWebFragment newInstance(int dataId) {
    Bundle args = new Bundle();
    args.putInt("data_id", dataId);
    AuthWebFragment fragment = new AuthWebFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override public void onAttach(final Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Fails if the fragment was built without the arguments that newInstance sets, because
    // getArguments() then has nothing to read.
    dataId = getArguments().getInt("data_id");
  }

  @Nullable@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.ae, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ViewUtils.inject(this);
  }

  @Override public void onStart() {
    super.onStart();
    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    webSettings.setPluginState(WebSettings.PluginState.ON);
    // A fresh client is attached on every start, so the one built last handles all later page
    // loads.
    webView.setWebViewClient(new AuthWebViewClient(context, webView, dataId));
  }

  @Override public void onResume() {
    super.onResume();
    // Load the sign-in page only once
    if (!loaded) {
      loaded = true;
      String url = AuthUrls.getAuthUrl(dataId);
      // A null URL for this id leaves the view blank, and because loaded is already true, no later
      // resume tries again.
      if (url != null) {
        webView.loadUrl(url);
      }
    }
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (webView != null) {
      webView.stopLoading();
      webView.destroy();
    }
  }
}
