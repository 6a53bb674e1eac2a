/*
 * Supplies the tab pager's pages from PagerTabProvider, so the page count and each page always
 * follow the provider's fragment list.
 */
package obbetra.filexpert.pagertab;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.valvolio.java.L;

import org.holoeverywhere.app.Fragment;

public class DefaultFragmentPagerAdapter extends FragmentStatePagerAdapter
		implements BaseFragment.FragmentListener {
	
	private PagerTabProvider mProvider;

	public DefaultFragmentPagerAdapter(FragmentActivity parent,
			PagerTabProvider provider) {
		super(parent.getSupportFragmentManager());

		mProvider = provider;
	}

	@Override
	public Fragment getItem(int index) {
		L.d("Frank","getItem--index:"+index);
		return mProvider.getFragmentByIndex(index);
	}

	@Override
	public int getCount() {
		return mProvider.getFragments().size();
	}

	@Override
	public int getItemPosition(Object object) {
		 L.d("Frank", "getItemPosition");
		 // POSITION_NONE makes the ViewPager treat every page as removed on
		 // notifyDataSetChanged(). All pages are then fetched again through getItem(), so added,
		 // removed or reordered tabs show up.
		 return POSITION_NONE;
	}

	@Override
	public void onFragmentChange() {
		L.d("Frank", "notifyDataSetChanged");
		// Called when the provider's fragments change; it forces the full page rebuild described
		// above.
		notifyDataSetChanged();
	}
}
