/*
 * Restarts the loader on the current data URI with selection "parent" and parentUri as its only
 * argument; a NullPointerException is printed and ignored.
 */
package obbetra.filexpert.activity.quickopen;

import obbetra.filexpert.FeFragmentBase;

public class QuickOpenFragment extends FeFragmentBase{

	public void openParent(String parentUri) {
		try {
			startLoader(getDataManager().getUri(), null, "parent", new String[] { parentUri }, getCurrentPathUri());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

}
