/*
 * Hosts a pager of MediaFragment tabs built from intent extras: a toolbar title, a list of tab
 * titles, a parallel list of tab URIs and a starting tab index. onCreate fills the inherited
 * fragments and pageTitles lists in step, then builds the pager adapter. The search action and the
 * compact footer both work from whichever fragment is current, and returning to the activity
 * reloads every tab.
 */
package obbetra.filexpert.activity.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpert.footer.FileViewBuilder;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.widgets.FeViewPager;

public class MediaActivity extends FeMainActivityBase {
    private ArrayList<String> fragmentTitles;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        final String title = getIntent().getStringExtra("meidatitle");

        try {
            // The loop below reads fragmentTitles at each index of tabUris, so both extras must be
            // present and fragmentTitles must be at least as long as tabUris.
            fragmentTitles = getIntent().getStringArrayListExtra("fragmenttitle");
        } catch (Exception e) {
            fragmentTitles = new ArrayList<>();
        }

        final ArrayList<String> tabUris = getIntent().getStringArrayListExtra("tab_uri");
        toolbar.setTitle(title);
        for (int i = 0; i < tabUris.size(); i++) {
            // The loader id is the list size before the add, so starting from an empty list three
            // tabs get loader ids 0, 1 and 2.
            fragments.add(createTabFragment(fragmentTitles.get(i), tabUris.get(i), fragments.size()));
            pageTitles.add(fragmentTitles.get(i));
        }
        final int currentIndex = getIntent().getIntExtra("currentfragmentid", 0);
        setCurrentIndex(currentIndex);

        initHelper();

        // Any title other than the music string sets the state flag; title must be non-null here.
        if (!title.equals(getString(R.string.music))) {
            setStateFlag(true);
        }
    }

    private void initHelper() {
        setupPagerAdapter();
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return MediaActivity.class;
    }


    /**
     * The tab URI and loader id stored here are what MediaFragment reads in createAdapter to pick
     * and build its adapter.
     */
    public ContentListFragmentBase createTabFragment(String tabName, String tabUri, int loaderId) {
        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putString("tab_name", tabName);
        args.putString("tab_uri", tabUri);
        args.putInt("loader_id", loaderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean handleMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent intent = new Intent(this, SearchActivity.class);
                // The search activity gets the current data URI twice: once with "?.search"
                // appended (X becomes X?.search) and once unchanged.
                String pathUri = getCurrentFragment().getDataManager().getUri().toString();
                intent.putExtra("contentprovider_uri", pathUri + "?.search");
                intent.putExtra("?searchuri", pathUri);
                startActivity(intent);
                return true;
        }
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every tab reloads on return, so lists reflect changes made while the activity was
        // stopped.
        refreshAllFragments();
    }

    @Override
    public View createCompactFooter(ContentListFragmentBase currentFragment) {
        // category 13 gets its own footer view
        if (CommonUtils.getFileCategory(getContentProviderClient(), Uri.parse(currentFragment.getTabUri())) == 13) {
            return new FileViewBuilder(this, currentFragment).buildFooterView();
        }
        return super.createCompactFooter(currentFragment);
    }


    @Override
    public boolean usesFooterList() {
        return false;
    }

    @Override
    public void setupPager(FeViewPager pager) {
        // Keeps three pages on each side of the current one alive, so swiping between nearby tabs
        // does not recreate them.
        pager.setOffscreenPageLimit(3);
    }
}
