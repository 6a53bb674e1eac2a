/* Stand-in for the ViewPagerHeaderScroll library's page fragment: registers itself with a host
 * activity that implements b.a_2 while it is attached. */
package me.relex.viewpagerheaderscrolldemo.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import me.relex.viewpagerheaderscrolldemo.b.a_2;
import me.relex.viewpagerheaderscrolldemo.b.b;

public abstract class BaseViewPagerFragment extends Fragment implements b {
	private a_2 host;
	private int position;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof a_2) {
			host = (a_2) activity;
			position = getArguments() != null ? getArguments().getInt("loader_id") : 0;
			host.a(this, position);
		}
	}

	@Override
	public void onDetach() {
		if (host != null) {
			host.b(this, position);
			host = null;
		}
		super.onDetach();
	}
}
