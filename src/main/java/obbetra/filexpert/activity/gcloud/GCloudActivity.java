/*
 * Builds a tabbed cloud-storage browser with nine GCloudFragment tabs. Each tab's content URI is
 * the "tab_uri" intent extra followed by a category suffix such as "all" or "Pic". onCreate reads
 * that base URI, fills the inherited fragments and pageTitles lists through addTabs, then calls
 * setupPagerAdapter, so the pager sees every tab at once. The toolbar menu opens either a search
 * over the page being shown or the size analysis screen, and each return to the activity refreshes
 * the tabs.
 */
package obbetra.filexpert.activity.gcloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpert.headers.GCloudHeaderView;
import obbetra.filexpert.footer.FileListView;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.widgets.FeViewPager;

public class GCloudActivity extends FeMainActivityBase {

    private String tabUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because both the tab URIs and the search provider URI in onMenuItemClick
        // are built by appending to it.
        tabUri = getIntent().getStringExtra("tab_uri");

        // Tabs must exist before setupPagerAdapter runs, since the pager is built from the lists
        // filled here.
        addTabs();
        setupPagerAdapter();

        toolbar.setTitle(getString(R.string.gcloud));
        toolbar.inflateMenu(R.menu.menu_gcloud);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshTabs();
    }

    /**
     * The call order sets the page order: the first tab gets loader id 0 and the last gets 8.
     */
    private void addTabs() {
        addTab(getString(R.string.fragment_one_title), tabUri + "all");
        addTab(getString(R.string.application), tabUri + "App");
        addTab(getString(R.string.gallery), tabUri + "Pic");
        addTab(getString(R.string.music), tabUri + "Audio");
        addTab(getString(R.string.video), tabUri + "Video");
        addTab(getString(R.string.document), tabUri + "Doc");
        addTab(getString(R.string.compressed_file), tabUri + "Zip");
        addTab(getString(R.string.quick_send), tabUri + "QuickSend");
        addTab(getString(R.string.offline_download), tabUri + "Download");
    }

    private void addTab(String tabTitle, String uri) {
        // The loader id is the fragment count before this add, so it equals the tab's page index.
        // The title is appended right after so pageTitles keeps the same index.
        fragments.add(createTabFragment(tabTitle, uri, fragments.size()));
        pageTitles.add(tabTitle);
    }

    private GCloudFragment createTabFragment(String tabName, String tabUri, int loaderId) {
        GCloudFragment fragment = new GCloudFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tab_name", tabName);
        arguments.putString("tab_uri", tabUri);
        arguments.putInt("loader_id", loaderId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public boolean usesFooterList() {
        return false;
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return GCloudActivity.class;
    }

    @Override
    public boolean onMenuItemClick(MenuItem adf) {
        if (adf.getItemId() == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            // The search starts from the URI of the page now shown, while the provider URI is this
            // activity's base URI with "?search" appended.
            intent.putExtra("?searchuri", getCurrentFragment().getDataManager().getUri().toString());
            intent.putExtra("contentprovider_uri", tabUri + "?search");
            startActivity(intent);
        } else if (adf.getItemId() == R.id.action_gcloud_size) {
            startActivity(new Intent(this, GcloudSizeAnalysisActivity.class));
        }
        // Returns false for every item, including the two it handles.
        return false;
    }

    @Override
    public View createCompactFooter(ContentListFragmentBase fragment) {
        return new FileListView(this, fragment).buildFooterView();
    }

    @Override
    public View createDefaultFooter(ContentListFragmentBase fragment) {
        // Ignores the fragment passed in, so every tab gets the same header view.
        return new GCloudHeaderView(this).createView();
    }

    @Override
    public void setupPager(FeViewPager viewPager) {
        // Keeps up to three pages on each side of the current one alive instead of destroying them
        // when they are swiped away.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public boolean pushActivityToStack() {
        return false;
    }

}
