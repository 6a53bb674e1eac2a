/*
 * Presents the download manager as two pager tabs, unfinished and then finished, each an
 * FeDownloaderFragment bound to a download-task content URI. The tabs are always added in that
 * order, so their loader ids are 0 and 1 and the finished tab is the last page. An intent carrying
 * intent_download_suss opens on that page. Footers come from TabListView and TabGridView, and the
 * activity opts out of the activity stack and the footer list.
 */
package obbetra.filexpert.activity.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.tabgrid.TabGridView;
import obbetra.filexpert.tablist.TabListView;
import obbetra.filexpert.helper.ActivityHelper;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * 下载器
 */
public class FeDownloaderActivity extends FeMainActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toolbar.setTitle(CommonUtils.getString(FeDownloaderActivity.this, R.string.download_machine));

        // 初始化下载机社
        fragments.add(createDownloadTab(
                CommonUtils.getString(FeDownloaderActivity.this, R.string.no_completed),
                "content://obbetra.filexpertcore.contentprovider.downloadtask/unfinished", fragments
                        .size()));

        fragments.add(createDownloadTab(CommonUtils.getString(FeDownloaderActivity.this,
                R.string.has_completed),
                "content://obbetra.filexpertcore.contentprovider.downloadtask/finished", fragments
                        .size()));

        // Added in the same order as the fragments, so page titles line up with their tabs.
        pageTitles.add(getString(R.string.no_completed));
        pageTitles.add(getString(R.string.has_completed));

        ActivityHelper.setup(this, null);

        // The pager is set up only after both tabs and titles exist, and the jump to the finished
        // page below depends on it.
        initHelper();
        Intent intent = getIntent();
        if (intent != null) {
            // 下载成功时，初始化到已完成这一页
            if (intent.hasExtra("intent_download_suss") && getPagerAdapter() != null
                    && getPagerAdapter().getCount() != 0) {
                // With two tabs getCount() - 1 is 1, which is the finished page.
                viewPager.setCurrentItem((getPagerAdapter()).getCount() - 1);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        clearSelection();
    }

    public ContentListFragmentBase createDownloadTab(String tabName, String tabUri, int loaderId) {
        ContentListFragmentBase fragment = new FeDownloaderFragment();
        Bundle args = new Bundle();
        args.putString("tab_name", tabName);
        args.putString("tab_uri", tabUri);
        args.putInt("loader_id", loaderId);
        fragment.setArguments(args);
        return fragment;
    }

    private void initHelper() {
        setupPagerAdapter();
    }

    @Override
    public Class<? extends BaseActivity> getMainActivityClass() {
        // Returns this class itself as the main activity class.
        return FeDownloaderActivity.class;
    }

    @Override
    public View createDefaultFooter(ContentListFragmentBase lfragment) {
        return new TabListView(this, lfragment).createView();
    }

    @Override
    public View createCompactFooter(ContentListFragmentBase lfragment) {
        return new TabGridView(this, lfragment).buildView();
    }

    @Override
    public boolean pushActivityToStack() {
        return false;
    }

    @Override
    public boolean usesFooterList() {
        return false;
    }

}
