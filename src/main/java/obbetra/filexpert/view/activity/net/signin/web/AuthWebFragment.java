/*
 * Hosts the sign-in WebView for one dataId, passed in through the argument bundle by newInstance
 * and read back in onCreate. The view is injected in onViewCreated, configured with JavaScript on,
 * caching off and an AuthWebViewClient in onStart, loaded once in onResume with the URL
 * AuthProvider gives for the dataId, and stopped and destroyed in onDestroy.
 */
package obbetra.filexpert.view.activity.net.signin.web;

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
import obbetra.filexpert.model.implement.net.auth.AuthProvider;

public class AuthWebFragment extends Fragment {

    /**
     * Message string resources for five codes; AuthFlowActivity reads it with R.string.f6 as the
     * default for codes not listed.
     */
    private static SparseIntArray errorMessages = new SparseIntArray() {
        {
            put(12544, R.string.g5);
            put(13312, R.string.k4);
            put(13568, R.string.ny);
            put(14080, R.string.bz);
            put(14336, R.string.yu);
        }
    };

    @ViewInject(R.id.ga)
    private WebView webView;
    private Context context;
    private boolean urlLoaded;
    private int dataId;

    public static SparseIntArray getErrorMessages() {
        return errorMessages;
    }

    public static AuthWebFragment newInstance(int dataId) {
        Bundle args = new Bundle();
        args.putInt("data_id", dataId);
        AuthWebFragment fragment = new AuthWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the bundle that newInstance sets.
        dataId = getArguments().getInt("data_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.af, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag keeps later resumes from reloading the page; it is set even when the URL is
        // null, so a missing URL is never retried.
        if (!urlLoaded) {
            urlLoaded = true;
            String webUrl = AuthProvider.getWebUrl(dataId);
            if (webUrl != null) {
                webView.loadUrl(webUrl);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // webView is already injected here since onViewCreated runs before onStart; each start
        // installs a new client, so its error state begins fresh.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new AuthWebViewClient(context, webView, dataId));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.inject(this, view);
    }
}
