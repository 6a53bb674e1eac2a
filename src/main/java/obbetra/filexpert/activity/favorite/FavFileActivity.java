/*
 * Hosts a one-tab list screen for favorites or the recycle bin. The tab's content URI and title
 * come from the launching intent, and missing values fall back to the recycle-bin URI and title.
 * onCreate builds the single fragment and the pager, then sets the toolbar title. For the
 * recycle-bin URI only, it then deletes empty top-level folders in the recycle-bin directory. The
 * footer depends on the URI: the favorite URI gets a favorites footer, and any other URI gets a
 * delete footer. The activity is kept off the shared activity stack and has no slide header.
 */
package obbetra.filexpert.activity.favorite;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.DeleteCompleteTask;
import obbetra.filexpert.footer.FavoriteFooter;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

public class FavFileActivity extends FeMainActivityBase {
    /**
     * Replaced in onCreate by the intent extra, or by the recycle-bin string when that extra is
     * missing or empty.
     */
    private String tabTitle = "";
    /**
     * Stays non-null even without an intent, so the equals call in createCompactFooter always has
     * a receiver.
     */
    private String tabUri = "content://obbetra.filexpertcore.contentprovider.recyclebin/recyclebin/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        // Without an intent, no fragment, pager, title or cleanup is set up.
        if (i != null) {
            // getStringExtra gives null for a missing extra; the TextUtils.isEmpty checks below
            // treat null and "" alike.
            tabTitle = i.getStringExtra("tab_title");
            tabUri = i.getStringExtra("tab_uri");

            if (TextUtils.isEmpty(tabTitle)) {
                tabTitle = getString(R.string.recyclebin);
            }

            if (TextUtils.isEmpty(tabUri)) {
                tabUri = "content://obbetra.filexpertcore.contentprovider.recyclebin/recyclebin/";
            }

            initFooter();
            initHelper();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getCurrentFragment().setArchive(false);
    }

    // Removes empty folders from the recycle bin directory.
    private void initHelper() {
        // Only the exact recycle-bin URI triggers cleanup; the favorite URI or any other URI skips
        // it.
        if (!TextUtils.isEmpty(tabUri) && tabUri.equals("content://obbetra.filexpertcore.contentprovider.recyclebin/recyclebin/")) {
            String path = CommonUtils.getRecycleBinPath();

            if (!TextUtils.isEmpty(path)) {
                // listFiles returns null when the path is not a readable directory, and the null
                // check then skips the loop.
                File[] files = new File(path).listFiles();

                if (files != null && files.length > 0) {
                    for (File f : files) {
                        // Only top-level entries are checked. Plain files are kept; an unreadable
                        // or empty folder reaches delete().
                        File[] fs = f.listFiles();

                        if (f.isDirectory() && (fs == null || fs.length <= 0)) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    private void initFooter() {
        // The loader id is fixed at 1 because this screen only ever has this one fragment.
        fragments.add(createFragment(tabTitle, tabUri, 1));
        pageTitles.add(tabTitle);
        setupPagerAdapter();
        toolbar.setTitle(tabTitle);
    }

    @Override
    public boolean pushActivityToStack() {
        return false;
    }

    @Override
    public Class<? extends FeMainActivityBase> getMainActivityClass() {
        return FavFileActivity.class;
    }

    @Override
    public boolean hasSlideHeader() {
        return false;
    }

    private ContentListFragmentBase createFragment(String tabName, String tabUri, int loaderId) {
        FavFileFragment f = new FavFileFragment();
        Bundle b = new Bundle();
        b.putString("tab_name", tabName);
        b.putString("tab_uri", tabUri);
        b.putInt("loader_id", loaderId);
        f.setArguments(b);
        return f;
    }

    @Override
    public View createCompactFooter(ContentListFragmentBase fragment) {
        // Only the exact favorite URI gets FavoriteFooter; the recycle-bin URI and any other URI
        // get the DeleteCompleteTask footer.
        return tabUri.equals("content://obbetra.filexpertcore.contentprovider.favorite/fav/") ? new FavoriteFooter(this, fragment).createView() : new DeleteCompleteTask(this, fragment).createView();
    }

    @Override
    protected void resetHeaderPosition() {
    }

    @Override
    protected void setBottomMarginLarge() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Converts 56dp to pixels for this screen's density so the pager ends above the footer.
        params.bottomMargin = CommonUtils.dpToPx(56, this);
        viewPager.setLayoutParams(params);
    }

    @Override
    public boolean usesFooterList() {
        return false;
    }
}
