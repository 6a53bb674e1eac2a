/*
 * Local file browser with one tab per storage root plus extra directory tabs. onCreate fills
 * rootTitles, allTitles and the inherited fragments list from the local provider's root query. It
 * always adds an internal-memory tab at the file system root and may add a tab for a URI passed in
 * the intent. Only then does it bind the pager. Later, onUriSelected appends directory tabs at
 * runtime and switches to them. The pager adapter reads fragments and allTitles by position, so
 * the two lists are expected to grow together, with the root tabs before any extra tab.
 */
package obbetra.filexpert.activity.local;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.contentprovider.local.LocalContentProviderContract;
import obbetra.filexpertcore.contentprovider.root.RootContentProviderContract;
import obbetra.filexpertcore.utils.CommonUtils;

public class LocalFileActivity extends FeMainActivityBase {

    private SectionsPagerAdapter pagerAdapter;
    /**
     * allTitles holds every tab and rootTitles only the root ones. Their size difference is the
     * count of extra tabs, which numbers each new tab name.
     */
    ArrayList<String> allTitles;
    private ArrayList<String> rootTitles;
    /**
     * Remembered so initViewPager can switch to the tab added for it.
     */
    private Uri newFragmentUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both lists are created before loadRootTabs, which appends to them.
        rootTitles = new ArrayList<String>();

        allTitles = new ArrayList<String>();

        loadRootTabs();

        // The intent's URI is handled after the root tabs, so its tab lands in the last position.
        newFragmentUri = getIntent().getParcelableExtra("add_new_fragment");
        if (newFragmentUri != null) {
            Uri uri = LocalContentProviderContract.buildLocalFileUri(CommonUtils.getPathFromUri(
                    getContentProviderClient(), newFragmentUri));
            addLocalTab(uri);
        }

        // The pager is bound only after all starting tabs exist.
        initViewPager();
    }

    private void addLocalTab(Uri uri) {
        // A tab is added only when the provider's capability list for this URI supports tabs;
        // otherwise nothing changes.
        String[] support = contentProviderClient.getProviderCapList(uri);
        boolean isSupport = FeContentProviderContractBase.isSupportTab(support);
        if(isSupport){
            String title = CommonUtils.getPathFromUri(contentProviderClient, uri);
            // Example: three root tabs and no extra tabs give 3 - 3 = 0, so the first extra tab is
            // named with the catalog string followed by 0.
            String tabName = getString(R.string.catalog) + (allTitles.size() - rootTitles.size());
            allTitles.add(tabName);
            if (title != null) {
                String path = CommonUtils.formatPath(title);
                fragments.add(createLocalFragment(tabName,
                        FeContentProviderContractBase.buildLocalFileString(path), fragments.size(), path));
            }
        }

    }

    private void loadRootTabs() {
        Uri rootTabUri = Uri.parse("content://obbetra.filexpertcore.contentprovider.local/local/root");
        // Each row supplies a title, a tab URI and a "_data" value that becomes the tab's parent
        // name.
        Cursor rootTabs =
                contentProviderClient.query(rootTabUri, null,
                        "parent", null, null);
        if (rootTabs != null && rootTabs.getCount() > 0) {
            rootTabs.moveToFirst();
            // Walks from the first row by row count, with one moveToNext per tab.
            for (int n = 0; n < rootTabs.getCount(); n++) {

                String tabName = rootTabs.getString(rootTabs.getColumnIndex("title"));
                rootTitles.add(tabName);
                allTitles.add(tabName);
                String tabUri = rootTabs.getString(rootTabs.getColumnIndex("uri"));
                String parentName = rootTabs.getString(rootTabs
                        .getColumnIndex("_data"));
                LocalFileFragment fragment =
                        createLocalFragment(tabName, tabUri, fragments.size(), parentName);
                fragments.add(fragment);
                rootTabs.moveToNext();
            }
        }
        // The cursor is closed whether or not it held rows.
        if (rootTabs != null) {
            rootTabs.close();
        }

        String local = File.separator;

        // The internal-memory tab is added whatever the query returned, rooted at the path
        // separator through the root provider.
        String title = getResources().getString(R.string.internal_memory);
        rootTitles.add(title);
        allTitles.add(title);

        LocalFileFragment fragment =
                createLocalFragment(title, RootContentProviderContract.buildRootFileString(local),
                        fragments.size(), File.separator);
        fragments.add(fragment);
    }

    /**
     * Callers pass the current fragment count as the loader id, so it equals the tab's page index.
     * parent_name is stored next to the usual tab arguments.
     */
    public LocalFileFragment createLocalFragment(String tabName, String tabUri, int loaderId,
            String parentName) {
        LocalFileFragment fragment = new LocalFileFragment();
        Bundle arguments = new Bundle();
        arguments.putString("tab_name", tabName);
        arguments.putString("tab_uri", tabUri);
        arguments.putInt("loader_id", loaderId);
        arguments.putString("parent_name", parentName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every return to the activity refreshes all tabs.
        refreshAllFragments();
    }

    @Override
    public void initToolbarAppearance() {
        super.initToolbarAppearance();
        // Set after super so it replaces any title the base applies.
        toolbar.setTitle(R.string.file);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    private void initViewPager() {
        pagerAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // When a URI came with the intent, the last page is selected, which is where addLocalTab
        // puts its tab.
        if (newFragmentUri != null) {
            viewPager.setCurrentItem(fragments.size() - 1);
        }
    }

    @Override
    public void onTabLongClick(View view) {
        if (fragments.size() == 1) {
            return;
        }
    }

    @Override
    public void onUriSelected(Uri uri, boolean fromRoot) {
        String[] support = contentProviderClient.getProviderCapList(uri);
        boolean isSupport = FeContentProviderContractBase.isSupportTab(support);
        if(isSupport) {
            String title = CommonUtils.getPathFromUri(contentProviderClient, uri);
            if (title != null) {
                // The lists are created here if absent, so a tab can still be named.
                if(allTitles == null){
                    allTitles = new ArrayList<>();
                }
                if(rootTitles == null) {
                    rootTitles = new ArrayList<>();
                }
                String tabName = getString(R.string.catalog) + (allTitles.size() - rootTitles.size());
                allTitles.add(tabName);
                String tabUri =
                        fromRoot?"content://obbetra.filexpertcore.contentprovider.root/local/path" + File.separator + title:FeContentProviderContractBase.buildLocalFileString(title);

                fragments.add(createLocalFragment(tabName, tabUri, fragments.size(), title));
                // Without an adapter the fragment is only added to the list. With one, the tabs
                // and the adapter are refreshed and the new last page is selected.
                if(pagerAdapter != null) {
                    refreshTabs();
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
                }
            }
        }
    }

    /**
     * Reads the activity's lists live, so notifyDataSetChanged after an append shows the new tab.
     */
    static public class SectionsPagerAdapter extends FragmentPagerAdapter {

        final LocalFileActivity activity;

        public SectionsPagerAdapter(LocalFileActivity activity, FragmentManager fm) {
            super(fm);
            this.activity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            return activity.fragments.get(position);
        }

        @Override
        public int getCount() {
            return activity.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence pagetitle = "PAGE";
            try {
                // Any position without a title, such as one past the end of allTitles, falls back
                // to "PAGE" after the stack trace is printed.
                pagetitle = activity.allTitles.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return pagetitle;
        }

    }

    /**
     * Refreshes every tab, the same as onRestart does.
     */
    public void initHelper() {
        refreshAllFragments();
    }

    @Override
    public boolean onMenuItemClick(MenuItem adf) {
        if (adf.getItemId() == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            // The search uses the general search provider and starts from the URI of the page now
            // shown.
            intent.putExtra("contentprovider_uri", "content://obbetra.filexpertcore.contentprovider.search");
            intent.putExtra("?searchuri", getCurrentFragment().getDataManager().getUri()
                    .toString());
            startActivity(intent);
        }
        return false;
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return LocalFileActivity.class;
    }

    @Override
    public boolean pushActivityToStack() {
        return super.pushActivityToStack();
    }
}
