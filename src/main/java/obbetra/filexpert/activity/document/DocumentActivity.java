/*
 * Builds a tabbed document screen from three parallel string lists in the launching intent. For
 * each tab URI it creates a DocumentFragment with a title, URI, loader id and keyword, and then
 * sets up the pager. The inherited documentTitle chooses the layout. When it equals the document
 * string resource, the screen gets a slide header, a 112dp pager bottom margin and header resets;
 * otherwise the margin is 56dp and resets are skipped. The search menu item opens SearchActivity
 * with the current tab's keyword.
 */
package obbetra.filexpert.activity.document;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

public class DocumentActivity extends FeMainActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 名称
        ArrayList<String> fragmentTitle = getIntent().getStringArrayListExtra("fragmenttitle");
        // The three extras are parallel lists, so entry i of each describes tab i.
        ArrayList<String> taburis = getIntent().getStringArrayListExtra("tab_uri");
        ArrayList<String> keywords = getIntent().getStringArrayListExtra("keyword");
        toolbar.setTitle(documentTitle);

        // The loop length comes from taburis, so fragmentTitle and keywords need at least as many
        // entries at matching positions. A missing tab_uri extra makes taburis null.
        for (int i = 0; i < taburis.size(); i++) {
            // fragments.size() is read before the add, so loader ids follow tab order: with three
            // URIs the tabs get ids 0, 1 and 2.
            fragments.add(createDocumentTab(fragmentTitle.get(i), taburis.get(i), fragments.size(),
                    keywords.get(i)));
            pageTitles.add(fragmentTitle.get(i));
        }

        // Runs after the loop, so both the fragment and title lists are complete when the pager is
        // set up.
        initHelper();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Drops any selection left over from before the activity was stopped.
        clearSelection();
    }

    @Override
    public boolean hasSlideHeader() {
        // Only the screen whose title equals the document string gets a slide header; any other
        // title, such as an archive list, gets none.
        if (getString(R.string.document).equals(documentTitle)) {
            return true;
        }
        return false;
    }

    public ContentListFragmentBase createDocumentTab(String tabName, String tabUri, int loaderId,
            String keyword) {
        // DocumentFragment.startLoader reads the "keyword" argument back and sends it as the first
        // selection argument.
        ContentListFragmentBase fragment = new DocumentFragment();
        Bundle args = new Bundle();
        args.putString("tab_name", tabName);
        args.putString("tab_uri", tabUri);
        args.putInt("loader_id", loaderId);
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

    private void initHelper() {
        setupPagerAdapter();
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return DocumentActivity.class;
    }

    @Override
    public boolean usesFooterList() {
        return false;
    }

    @Override
    public boolean handleMenuItemClick(MenuItem item) {
        // Every tab here is a DocumentFragment, so the cast holds. The keyword is trimmed before
        // it is passed as the search value.
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("contentprovider_uri",
                    "content://obbetra.filexpertcore.contentprovider.search/file_type");
            intent.putExtra("?searchuri", ((DocumentFragment) getCurrentFragment()).getKeyword()
                    .trim());
            startActivity(intent);
            return true;
        }
        return false;
    };

    @Override
    protected void setBottomMarginLarge() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // The document screen reserves 112dp under the pager and other titles 56dp, converted to
        // pixels for this device's density.
        if (getString(R.string.document).equals(documentTitle)) {
            lp.bottomMargin = CommonUtils.dipToPx(112, this);
        } else {
            lp.bottomMargin = CommonUtils.dipToPx(56, this);
        }
        viewPager.setLayoutParams(lp);
    }

    @Override
    protected void resetHeaderPosition() {
        // Header resets reach the base class only on the document screen, which matches
        // hasSlideHeader returning true only there.
        if (getString(R.string.document).equals(documentTitle)) {
            super.resetHeaderPosition();
        }
    }

}
