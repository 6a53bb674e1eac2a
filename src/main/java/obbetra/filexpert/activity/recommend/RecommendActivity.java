/*
 * Shows a web page inside a toolbar screen and sends back navigation through the page history
 * before leaving. initToolbar reads the launch extras and the network state into public fields
 * before handing off to the base class; the fragment copies these fields in onAttach. The back key
 * and the toolbar click both step back in the WebView first and only then fall through to the
 * default key handling or close the screen.
 */
package obbetra.filexpert.activity.recommend;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.download.DownloadUtils;
import obbetra.filexpert.activity.toolbarActivity.ToolbarActivityBase;
import obbetra.filexpert.activity.toolbarActivity.ToolbarFragmentBase;

public class RecommendActivity extends ToolbarActivityBase {

    public boolean fromDownload;
    public boolean isHelp1;
    public boolean isHelp2;
    public String url;
    private boolean notFormat;

    @Override
    protected void initToolbar() {
        // Despite its name, this holds whether the network is currently available; the fragment
        // uses it to choose between the remote url and the offline view.
        fromDownload = DownloadUtils.isNetworkAvailable(this);
        Intent itent = getIntent();
        isHelp1 = itent.getBooleanExtra("isHelp1", false);
        isHelp2 = itent.getBooleanExtra("isHelp2", false);
        url = itent.getStringExtra("url");
        notFormat = itent.getBooleanExtra("notFormat",false);
        super.initToolbar();
    }

    /**
     * Recomputed on every getTitleText call, not kept from an earlier call.
     */
    String title;

    @Override
    public String getTitleText() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("recommendTitle");
        }
        // Help pages use the "back" title unless a remote url is loaded
        if (!fromDownload || url == null) {
            if (isHelp1) {
                title = getString(R.string.back_return);
            }
            if (isHelp2) {
                title = getString(R.string.back_return);
            }
        }
        // Last fallback. For example, with the network up, a url set and no "recommendTitle"
        // extra, the help flags are skipped and the title becomes the generic file label.
        if (title == null) {
            title = getString(R.string.file);
        }
        if(notFormat == false){
        }
        return title;
    }

    @Override
    public ToolbarFragmentBase createFragment() {
        fragment = new RecommendFragment();
        return fragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // The cast relies on fragment being the RecommendFragment built in createFragment.
        WebView webview = ((RecommendFragment) fragment).getWebView();

        // Only the back key is taken over, and only while the page has history; other keys go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {

            webview.goBack();

            result = true;

        } else {

            result = super.onKeyDown(keyCode, event);

        }

        return result;
    }

    @Override
    public void onClick(View v) {
        WebView webview = ((RecommendFragment) fragment).getWebView();
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

}
