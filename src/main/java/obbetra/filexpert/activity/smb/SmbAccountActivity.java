/*
 * Shows a one-tab screen for creating SMB client accounts, using the pager that FeMainActivityBase
 * provides. onCreate reads three string extras from the launching Intent. initTabs then adds one
 * SmbAccountFragment whose tab URI carries the package name, sets up the pager and titles the
 * toolbar. initHelper and initFooter return the stored package and activity names, and the two
 * footer factories build SMB views bound to a given fragment.
 */
package obbetra.filexpert.activity.smb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.SmbFooterView;
import obbetra.filexpert.header.SmbHeaderView;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

public class SmbAccountActivity extends FeMainActivityBase  {
    /**
     * All three fields start empty and are then replaced from the Intent. getStringExtra returns
     * null for an absent extra, so any of them can become null.
     */
    private String plugName = "";
    private String pkgName = "";
    private String plugActivityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent==null){
            finish();
        } else {
            plugName = intent.getStringExtra("plugName");
            pkgName = intent.getStringExtra("pkgName");
            plugActivityName = intent.getStringExtra("plugActivityName");
            initTabs();
            // Runs only after the tab and pager exist, and is skipped when the activity finishes
            // for lack of an Intent.
            FeApplication.onAccountCreated();
        }
    }
    @Override
    public boolean pushActivityToStack(){
        return false;
    }

    private void initTabs() {
        // The loader id is fixed at 1. The URI ends in '#' plus pkgName: "p" gives
        // ...smb.searchaccount#p, and a null pkgName gives ...#null.
        fragments.add(newTabFragment(plugName,
                "content://obbetra.filexpertcore.contentprovider.smb.searchaccount#" + pkgName, 1));
        pageTitles.add(plugName);
        // By this point fragments and pageTitles each hold the one tab, in matching order.
        setupPagerAdapter();
        toolbar.setTitle(R.string.create_smb_client);
    }

    public String initHelper() {
        return pkgName;
    }

    public String initFooter() {
        return plugActivityName;
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return SmbAccountActivity.class;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public boolean hasSlideHeader() {
        return false;
    }
    private ContentListFragmentBase newTabFragment(
            String tabName, String tabUri, int ldrId) {
        SmbAccountFragment fragment = new SmbAccountFragment();
        Bundle args = new Bundle();
        args.putString("tab_name", tabName);
        args.putString("tab_uri", tabUri);
        args.putInt("loader_id", ldrId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the visible account list when the user returns to this screen.
        getCurrentFragment().reloadContent();
    }

    @Override
    protected void resetHeaderPosition() {

    }

    @Override
    protected void setBottomMarginLarge() {
        // The cast requires viewPager to sit in a RelativeLayout. 56 dp is converted to pixels for
        // the screen density.
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        lps.bottomMargin = CommonUtils.dpToPx(56, this);
        viewPager.setLayoutParams(lps);
    }

    @Override
    public View createDefaultFooter(ContentListFragmentBase fragment) {
        SmbHeaderView smbHeaderView = new SmbHeaderView(this, fragment);
        return smbHeaderView.getView();
    }

    @Override
    public View createCompactFooter(ContentListFragmentBase fragment) {
        SmbFooterView smbFooterView = new SmbFooterView(this, fragment);
        return smbFooterView.getView();
    }

    @Override
    public boolean usesFooterList() {
        return false;
    }

}
