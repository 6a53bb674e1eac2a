/*
 * Shows an FTP location in one "catalog" tab; the tab URI and toolbar title come from intent
 * extras. Search opens SearchActivity with the current fragment's URI and the tab URI plus
 * "?search". onPause saves the shared activity stack, and onRestart restores it and drops a
 * MainClassActivity found on top. usesFooterList is true when the first pasted item comes from a
 * different provider or account than this tab.
 */
package obbetra.filexpert.activity.ftp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import java.util.List;
import java.util.Stack;

import obbetra.filexpert.MainClassActivity;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpert.footer.ContentListViewFactory;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.BaseActivity;

public class FtpShowActivity extends FeMainActivityBase {
    private String tabName;
    private String tabUri;
    /**
     * Holds the static activity stack reference captured in onPause, for onRestart to restore.
     */
    private Stack<BaseActivity> savedStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabName = getIntent().getStringExtra("tab_name");
        tabUri = getIntent().getStringExtra("tab_uri");

        // The loader id is the list size before the add, so this first fragment gets 0.
        fragments.add(createFragment(getString(R.string.catalog), tabUri, fragments.size()));
        pageTitles.add(getString(R.string.catalog));
        setupPagerAdapter();
        toolbar.setTitle(tabName);
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return FtpShowActivity.class;
    }

    public FtpFragment createFragment(String tabLabel, String tabUri, int loaderId) {
        FtpFragment f = new FtpFragment();
        Bundle b = new Bundle();
        b.putString("tab_name", tabLabel);
        b.putString("tab_uri", tabUri);
        b.putInt("loader_id", loaderId);
        f.setArguments(b);

        return f;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent i = new Intent(this, SearchActivity.class);
            // The extra key is "?searchuri" exactly as written; SearchActivity must read the same
            // key.
            i.putExtra("?searchuri", getCurrentFragment().getDataManager().getUri().toString());
            i.putExtra("contentprovider_uri", tabUri + "?search");
            startActivity(i);
        }

        // Returns false for every item, including search.
        return false;
    }

    @Override
    public View createCompactFooter(ContentListFragmentBase f) {
        return new ContentListViewFactory(this, f).createView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restores the reference saved in onPause. If MainClassActivity ended up on top while this
        // screen was away, it is popped before the selection is cleared.
        activityStack = savedStack;

        if (activityStack.peek() instanceof MainClassActivity) {
            activityStack.pop();
        }

        clearSelection();
    }

    @Override
    protected void onPause() {
        super.onPause();
        savedStack = BaseActivity.activityStack;
    }

    @Override
    public boolean usesFooterList() {
        List<String> paths = getPasteList();
        boolean result = false;

        // An empty paste list gives false. For example, an item from another account of the same
        // provider gives true because the account ids differ.
        if (paths.size() > 0) {
            Uri pasteUri = Uri.parse(paths.get(0));
            Uri thisTabUri = Uri.parse(tabUri);

            if (contentProviderClient.getContentProviderId(pasteUri) != contentProviderClient.getContentProviderId(thisTabUri) || contentProviderClient.getAccountId(pasteUri) != contentProviderClient.getAccountId(thisTabUri)) {
                result = true;
            }
        }

        return result;
    }
}
