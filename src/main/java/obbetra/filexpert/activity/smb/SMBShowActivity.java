/*
 * Opens one remote location in a single-tab pager and lets the user search it. onCreate reads
 * tab_name and tab_uri from the Intent, adds an FtpFragment for tab_uri under the catalog title,
 * sets up the pager and shows tab_name in the toolbar.
 */
package obbetra.filexpert.activity.smb;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.ftp.FtpFragment;
import obbetra.filexpert.activity.search.SearchActivity;
import obbetra.filexpertcore.utils.CommonUtils;

/***
 * Description: show smb
 */
public class SMBShowActivity extends FeMainActivityBase {

	private String tabName;
	private String tabUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tabName = getIntent().getStringExtra("tab_name");
		tabUri = getIntent().getStringExtra("tab_uri");

		// The loader id is the list size before the add, so it is 0 when this is the first tab.
		fragments.add(newTabFragment(
				getString(R.string.catalog), tabUri, fragments.size()));
		pageTitles.add(getString(R.string.catalog));

		setupPagerAdapter();
		toolbar.setTitle(tabName);
	}

	@Override
	protected void resetHeaderPosition() {
	}

	@Override
	public Class<? extends FeMainActivityBase> getMainActivityClass() {
		return SMBShowActivity.class;
	}

    public FtpFragment newTabFragment(
	        String tabName, String tabUri, int ldrId) {
		FtpFragment fragment = new FtpFragment();
		Bundle args = new Bundle();
		args.putString("tab_name", tabName);
		args.putString("tab_uri", tabUri);
		args.putInt("loader_id", ldrId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {

		if (item.getItemId() == R.id.action_search) {
			Intent intent = new Intent(this, SearchActivity.class);
			String uri = getCurrentFragment().getDataManager().getCurrentUri().toString();
			intent.putExtra("?searchuri", uri);
			intent.putExtra("contentprovider_uri", tabUri + "?search");
			startActivity(intent);
		}

		// Returns false for every item, search included.
		return false;
	}

	@Override
	protected void setBottomMarginLarge() {
		RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) viewPager
				.getLayoutParams();
		lps.bottomMargin = CommonUtils.dpToPx(56, this);
		viewPager.setLayoutParams(lps);
	}

}
