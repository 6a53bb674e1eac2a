/*
 * Hosts the forgotten-pattern screen as a single page, with no slide header, no view pager and no
 * menu actions. initHelper adds one SafeboxForgetPsdFragment with an empty URI and loader id 0,
 * and only then sets up the pager adapter. Both margin hooks set the pager's bottom margin to
 * zero.
 */
package obbetra.filexpert.activity.safebox;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.utils.CommonUtils;

public class SafeboxForgetPsdActivity extends FeMainActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initHelper();
	}
	
	@Override
	public boolean hasSlideHeader() {
	    return false;
	}
	
	private void initHelper() {
		toolbar.setTitle(R.string.forget_psd);

		// The page has no content URI, and since fragments is empty at this point the loader id is
		// 0.
		fragments.add(createTabFragment(getString(R.string.forget_psd), "", fragments.size()));

		pageTitles.add(getString(R.string.forget_psd));

		setupPagerAdapter();
	}

	@Override
	public boolean pushActivityToStack() {
		return false;
	}

    public ContentListFragmentBase createTabFragment(String tabName, String tabUri, int tabId) {
        ContentListFragmentBase contentListFragment = new SafeboxForgetPsdFragment();

        Bundle args = new Bundle();
        args.putString("tab_name", tabName);
        args.putString("tab_uri", tabUri);
        args.putInt("loader_id", tabId);

        contentListFragment.setArguments(args);

        return contentListFragment;
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return false;
	}

	@Override
	public Class<? extends FeMainActivityBase> getMainActivityClass() {
		return SafeboxForgetPsdActivity.class;
	}
	
	public boolean supportsViewPager() {
	    return false;
	}
	
	@Override
	protected void setBottomMarginLarge() {
	    // The large and small footer cases both use a zero bottom margin, so the pager does not
	    // move when the footer changes state.
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
	    layoutParams.bottomMargin = CommonUtils.dpToPx(0, this);
	    viewPager.setLayoutParams(layoutParams);
	}

	@Override
	protected void setBottomMarginSmall() {
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
	    layoutParams.bottomMargin = CommonUtils.dpToPx(0, this);
	    viewPager.setLayoutParams(layoutParams);
	}
}
