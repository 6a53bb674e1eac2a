/*
 * Shows the safe-box keypad as a single tab inside the shared main-activity frame, with no drawer,
 * search box or menu. On creation the frame is set up by the base class first, then the toolbar
 * title, the one fragment and its page title are added before the pager adapter is built.
 */
package obbetra.filexpert.activity.safebox;

import android.os.Bundle;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

public class SafeboxUpdateActivity extends FeMainActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupTabs();
	}

	public boolean hasDrawer() {
		return false;
	}

	private void setupTabs() {
		toolbar.setTitle(R.string.safe_box);
		// The loader id is the list size before adding, so this first and only tab gets id 0.
		fragments.add(createTabFragment(getString(R.string.safe_box), "",
				fragments.size()));

		pageTitles.add(getString(R.string.safe_box));
		// Runs after both lists are filled, so the one fragment is paired with its one title.
		setupPagerAdapter();
	}

	public boolean hasSearch() {
		return false;
	}

	public ContentListFragmentBase createTabFragment(String mPath,
			String mDirUri, int id) {
		SafeboxUptateFragment sf = new SafeboxUptateFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tab_name", mPath);
		bundle.putString("tab_uri", mDirUri);
		bundle.putInt("loader_id", id);

		sf.setArguments(bundle);

		return sf;
	}

	@Override
	public Class<? extends FeMainActivityBase> getMainActivityClass() {
		return SafeboxUpdateActivity.class;
	}

	public boolean showsMenu() {
		return false;
	}

}
