/*
 * Shows a web page chosen by a help type code inside a WebView held by HelpFragment. The page is
 * app help, a changelog, a privacy page or a caller-supplied link. The activity reads the type,
 * title and URL from its intent in handleIntent and passes the type and URL to the fragment as
 * arguments. Back presses and the click handler step back through WebView history before finishing
 * the activity. The fragment checks connectivity, picks the page URL and loads it, while WebView
 * callbacks toggle a loading dialog and an offline view.
 */
package obbetra.filexpert.view.activity.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import obbetra.filexpert.R;
import obbetra.filexpert.common.UrlConfig;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.view.activity.BaseToolbarActivity;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;

public class HelpActivity extends BaseToolbarActivity {

    /**
     * Type codes: 2 is changelog, 3 a custom link and 4 the privacy page. The default 0, and any
     * other value, gets the default title here and the app help page in the fragment.
     */
    private int helpType = 0;
    private String title;
    private String url;

    @Override
    protected void handleIntent(Intent intent) {
        // With a null intent, title stays null and helpType stays 0.
        if (intent != null) {
            helpType = intent.getIntExtra("fe_help_type", 0);
            switch (helpType) {
                case 2:
                    title = getString(R.string.xx);
                    break;
                case 3:
                    // custom link: title and URL come from the intent
                    title = intent.getStringExtra("fe_help_titile");
                    // Either extra may be absent, leaving title or url null.
                    url = intent.getStringExtra("fe_help_url");
                    break;
                case 4:
                    title = getString(R.string.a0f);
                    break;

                default:
                    title = getString(R.string.kn);
                    break;
            }
        }
    }

    @Override
    protected void hideOptionButton() {
        super.hideOptionButton();
        // This runs after the base method hides the button, and for type 3 shows it again as a
        // share action.
        if (helpType == 3) {
            optionButton.setText(R.string.rx);
            optionButton.setVisibility(View.VISIBLE);
            optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Shares the link's URL, not the page content, as plain text.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, url);
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
            });
        }
    }

    @Override
    public Fragment createContentFragment() {
        HelpFragment helpFragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt("fe_help_type", helpType);
        // url is null for every type but 3, and the fragment reads it only for type 3.
        args.putString("fe_help_url", url);
        helpFragment.setArguments(args);
        return helpFragment;
    }

    @Override
    public String getTitleText() {
        return title;
    }

    @Override
    public void onClick(View v) {
        // contentFragment is cast to the HelpFragment built by createContentFragment.
        WebView webView = ((HelpFragment) contentFragment).getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        boolean result;
        WebView webView = ((HelpFragment) contentFragment).getWebView();
        // Back first steps through the WebView's own history. Only when there is none left does
        // super handle it and close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            result = false;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    public static void startHelp(Context context) {
        Intent intent = new Intent(context, HelpActivity.class);
        // Type 4 gives the a0f title here and the privacy URL in the fragment.
        intent.putExtra("fe_help_type", 4);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Fragment for the activity.
     */
    public static class HelpFragment extends Fragment {
        @ViewInject(R.id.ga)
        private WebView webView;
        @ViewInject(R.id.a0d)
        private LinearLayout offlineView;

        private LoadingDialog loadingDialog;
        private Activity hostActivity;
        private boolean hasNetwork;
        private int helpType;
        /**
         * Set in onAttach for type 3, otherwise in onViewCreated just before loading.
         */
        private String pageUrl = null;
        /**
         * Set by showErrorView and cleared in onPageStarted, so onPageFinished leaves the offline
         * view up after a failed load.
         */
        private boolean showingError;

        public WebView getWebView () {
            return webView;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (getArguments() != null) {
                helpType = getArguments().getInt("fe_help_type", 0);
                if (helpType == 3) {
                    // If the argument is missing, the fallback value is the key string itself.
                    pageUrl = getArguments().getString("fe_help_url", "fe_help_url");
                }
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.gp, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Injection fills webView and offlineView from their annotations, so it must run
            // before either is touched below.
            ViewUtils.inject(this);
            hostActivity = getActivity();
            hasNetwork = HttpUtils.isNetworkConnected(getContext());
            // Without a network the page is never loaded and no loading dialog is built, so
            // loadingDialog stays null.
            if (!hasNetwork) {
                webView.setVisibility(View.GONE);
                offlineView.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                offlineView.setVisibility(View.GONE);

                buildLoadingDialog();

                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);

                settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                settings.setAppCacheEnabled(true);

                // setMixedContentMode only exists from API 21, so the call is skipped on older
                // devices.
                if (AppInfoUtils.isApi21OrAbove()) {
                    settings.setMixedContentMode(0);
                }

                // The client is set before loadUrl, so the first load already drives the loading
                // dialog and error view.
                webView.setWebViewClient(new HelpWebViewClient());
                switch (helpType) {
                    case 0:
                        pageUrl = "http://www.docs-site.example/Home/AppHelp?platform=android&product=fev8&language="
                                + LocaleUtils.getLanguage();
                        break;
                    case 2:
                        pageUrl = UrlConfig.getChangeLogUrl();
                        break;
                    case 1:
                        pageUrl = UrlConfig.getPrintHelpUrl(hostActivity);
                        break;
                    case 3:

                        // For type 3, pageUrl was already set in onAttach from the arguments.
                        break;
                    case 4:
                        pageUrl = "http://docs-site.example/privacy";
                        break;
                    default:
                        pageUrl = "http://www.docs-site.example/Home/AppHelp?platform=android&product=fev8&language="
                                + LocaleUtils.getLanguage();
                        break;
                }
                webView.loadUrl(pageUrl);
            }
        }

        private void buildLoadingDialog() {
            // Cancelling the loading dialog, by its action button or by any key, ends the host
            // activity rather than just the page load.
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(hostActivity).setMessage(getString(R.string.f6))
                    .setActionText(getString(R.string.c5)).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.hide();
                            hostActivity.finish();
                        }
                    }).setKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            loadingDialog.hide();
                            // The key handler hides the dialog at once and finishes the activity
                            // 300 ms later. Returning true consumes every key event that reaches
                            // the dialog.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hostActivity.finish();
                                }
                            }, 300);

                            return true;
                        }
                    }).build();
        }

        private class HelpWebViewClient extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps all navigation in this client. gsstore and
                // market links are dropped, mailto opens a mail app, and any other URL loads into
                // the same WebView.
                if (!url.startsWith("gsstore://app?")) {
                    if (url.startsWith("mailto:")) {
                        launchMailIntent(url);
                    } else if (!url.startsWith("market://")) {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            /**
             * Launches an intent to send a message.
             *
             * @param url mailto url.
             */
            private void launchMailIntent(final String url) {
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
                mailIntent.setData(Uri.parse(url));
                // Subject and body are empty strings; the recipient comes from the mailto URL.
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                mailIntent.putExtra(Intent.EXTRA_TEXT, "");
                try {
                    startActivity(mailIntent);
                } catch (ActivityNotFoundException e) {
                    // No installed app can send mail; the link is ignored.
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is shown only while the host activity exists and is not finishing.
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    loadingDialog.show();
                }
                // Each new load clears the error flag, so a later successful load can show the
                // page again.
                showingError = false;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!hostActivity.isFinishing()) {
                    loadingDialog.hide();
                }
                // An error reported during this load keeps the offline view up; otherwise the
                // WebView is shown again.
                if (!showingError) {
                    webView.setVisibility(View.VISIBLE);
                    offlineView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                showErrorView();
            }

            @Override
            public void onReceivedSslError(WebView view, @NonNull SslErrorHandler handler, SslError error) {
                // The default WebViewClient handling cancels the load, and the offline view
                // replaces the page.
                super.onReceivedSslError(view, handler, error);
                showErrorView();
            }
        }

        private void showErrorView() {
            webView.setVisibility(View.GONE);
            offlineView.setVisibility(View.VISIBLE);
            showingError = true;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // loadingDialog is null when the fragment started without a network, hence the check.
            if (loadingDialog != null) {
                loadingDialog.cancel2();
            }
        }
    }

}
