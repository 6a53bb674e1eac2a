/*
 * Shows one cloud storage tab. onCreate reads the tab name and URI from the intent and adds a
 * single root fragment to the pager. It then derives the content provider id and account id from
 * that URI, and those two ids drive the rest of the class. When they are 4099 and 1, initHelper
 * swaps in the sync menu. The sync item checks the license, then the plugin package and its
 * version, and then opens either a local-folder picker or a sync progress screen. The activity
 * stack reference is saved in onPause and put back in onRestart.
 */
package obbetra.filexpert.activity.cloud;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.List;
import java.util.Stack;

import valvolio.inappbuilling.LicenseChecker;
import obbetra.filexpert.MainClassActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpert.helper.FileShareHelper;
import obbetra.filexpert.sync.SelectFolderActivity;
import obbetra.filexpert.sync.SyncController;
import obbetra.filexpert.footer.ContentListViewFactory;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.dialog.FeDialog;
import obbetra.filexpertcore.sync.SyncExtras;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class CloudActivity extends FeMainActivityBase {

    private String tabName;
    private String tabUri;
    private int contentProviderId;
    private int accountId;
    /**
     * Holds the activityStack reference taken in onPause, so onRestart can put the same stack
     * back.
     */
    private Stack<BaseActivity> mActivityStack2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabName = getIntent().getStringExtra("tab_name");
        tabUri = getIntent().getStringExtra("tab_uri");
        // The loader id is the list size before adding, so this first fragment gets loader 0 and
        // the pager title is the path separator.
        fragments.add(createFragment(File.separator, tabUri, fragments.size()));
        pageTitles.add(File.separator);
        // The pager adapter is set up only after the root fragment and its title are in both
        // lists.
        setupPagerAdapter();
        toolbar.setTitle(tabName);
        // Both ids are parsed from the same tab URI, and initHelper reads them, so these two lines
        // must run before it.
        contentProviderId = getContentProviderClient().getContentProviderId(Uri.parse(tabUri));
        accountId = getContentProviderClient().getAccountId(Uri.parse(tabUri));
        initHelper();
    }

    private void initHelper() {
        // For any other provider or account, the menu from the base class is left as it is.
        if (contentProviderId == 4099 && accountId == 1) {
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.toolbar_sync_cloud_menu);
        }

    }

    /**
     * The bundle keys match the ones onCreate reads from the intent, plus the loader id, which is
     * the fragment's pager index.
     */
    public CloudFragment createFragment(String file, String uri, int index) {
        CloudFragment fragment = new CloudFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tab_name", file);
        bundle.putString("tab_uri", uri);
        bundle.putInt("loader_id", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return CloudActivity.class;
    }

    @Override
    public boolean handleMenuItemClick(MenuItem item) {
        int i = item.getItemId();

        if (i == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            // Search runs on the URI the current fragment is showing, while the provider URI is
            // the tab URI with "?search" added.
            intent.putExtra("?searchuri", getCurrentFragment().getDataManager().getUri().toString());
            intent.putExtra("contentprovider_uri", tabUri+"?search");
            startActivity(intent);
            return true;
        } else if (i == R.id.action_sync) {
            EventStatistics.recordEvent(1251);
            boolean state = LicenseChecker.isLicensed(
                    getPreferences());
            // A licensed user goes on to the plugin check, and an unlicensed one gets the upgrade
            // dialog from initFooter.
            if (state) {
                PackageManager packageManager = getPackageManager();
                PackageInfo pkgInfo;
                try {
                    // If the plugin package is not installed, the stack trace is logged and the
                    // market page for the plugin is opened.
                    pkgInfo = packageManager.getPackageInfo("com.valvolio.filexpert.plugins.dropbox", 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    FileShareHelper.openMarket(this, "com.valvolio.filexpert.plugins.dropbox");
                    return false;
                }
                // Plugin versionCode 17 opens the market page, and 18 or higher goes on to sync.
                if (pkgInfo.versionCode < 18) {
                    FileShareHelper.openMarket(this, "com.valvolio.filexpert.plugins.dropbox");
                } else {
                    SyncController syncController = new SyncController(contentProviderId, accountId);
                    // If no syncLocalFile value is stored, syncFirstSelect is set to 1 and the
                    // folder picker opens. Otherwise the progress screen opens.
                    if (TextUtils.isEmpty(syncController.getString("syncLocalFile", ""))) {
                        syncController.putInt("syncFirstSelect", 1);
                        initTabs();
                    } else {
                        initDrawer();
                    }
                }
            } else {
                initFooter();
            }

        }
        // Only the search branch reports the click as handled. Sync and unknown items return
        // false.
        return false;
    }

    @Override
    public View createCompactFooter(ContentListFragmentBase base) {
        ContentListViewFactory viewFactory = new ContentListViewFactory(this, base);
        return viewFactory.createView();
    }

    @Override
    public boolean hasSlideHeader() {
        return false;
    }

    @Override
    protected void resetHeaderPosition() {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart always follows onStop, which comes after onPause, so mActivityStack2 is
        // already set here. peek needs the stack to be non-empty.
        activityStack = mActivityStack2;
        // drop the main activity left on top of the saved stack
        if (activityStack.peek() instanceof MainClassActivity) {
            activityStack.pop();
        }
        clearSelection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the reference is stored, so later changes to the stack are seen through both
        // fields.
        mActivityStack2 = activityStack;
    }

    @Override
    protected void setBottomMarginLarge(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
        // The 56dp margin is turned into pixels for the current screen density.
        layoutParams.bottomMargin =CommonUtils.dpToPx(56,this);
        viewPager.setLayoutParams(layoutParams);
    }

    @Override
    protected void refreshToolbarMenu() {
        // initHelper clears the menu before inflating, and only for the sync provider and account.
        // Toolbar.inflateMenu adds to the items already present.
        initHelper();
        // Rebuilds the options menu after initHelper may have replaced the toolbar items.
        invalidateOptionsMenu();
    }


    @Override
    public boolean usesFooterList() {
        // Only the first entry in the paste list is compared. An empty list gives false.
        List<String> files = getPasteList();
        boolean show = false;
        if (files.size() > 0) {
            Uri uri1 = Uri.parse(files.get(0));
            Uri uri2 = Uri.parse(tabUri);
            // The footer list is used when the pasted item is on another provider or on another
            // account of the same provider. Provider 4099 with account 2 against a tab of 4099
            // with account 1 gives true.
            show = getContentProviderClient().getContentProviderId(uri1) != getContentProviderClient().getContentProviderId(uri2) ||
                    getContentProviderClient().getAccountId(uri1) != getContentProviderClient().getAccountId(uri2);
        }
        return show;
    }

    private void initFooter() {
        FeDialog.Builder builder = new FeDialog.Builder(this);
        // Both listeners get this activity. The positive button starts the upgrade and the
        // negative one cancels.
        builder.setTitle(R.string.upgrade_account).setMessage(R.string.upgrade_account_content)
                .setNegativeButton(R.string.cancel, new CancelClickListener(this))
                .setPositiveButton(R.string.upgrade_now, new UpgradeClickListener(this));
        builder.create().show();
    }

    private void initTabs() {
        Intent intent = new Intent(this,
                SelectFolderActivity.class);
        String syncSelectRoot = MimeUtils.getStorageRoot();
        // If there is no storage root, nothing is started and the sync click does nothing.
        if (!TextUtils.isEmpty(syncSelectRoot)) {
            intent.putExtra("syncSelectUri",
                    FeContentProviderContractBase.buildLocalFileString(syncSelectRoot));
            intent.putExtra("syncSelectRoot", syncSelectRoot);
            intent.putExtra(SyncExtras.EXTRA_CONTENT_PROVIDER_ID, contentProviderId);
            intent.putExtra(SyncExtras.EXTRA_ACCOUNT_ID, accountId);
            startActivity(intent);
        }
    }


    private void initDrawer() {
        EventStatistics.recordEvent(1251);
        Intent intent = new Intent();
        // Starts a progress activity by explicit component inside the plugin package, so it works
        // only if that plugin is installed. Only the account id is passed.
        ComponentName componentName = new ComponentName(
                "com.valvolio.filexpert.plugins.dropbox",
                "obbetra.filexpertcore.sync.view.SyncProgressActivity");
        intent.putExtra(SyncExtras.EXTRA_ACCOUNT_ID, accountId);
        intent.setComponent(componentName);
        startActivity(intent);
    }


}
