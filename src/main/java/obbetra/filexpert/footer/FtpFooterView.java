package obbetra.filexpert.footer;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the FTP accounts list in its compact layout: where the list stands. */
public class FtpFooterView extends ContentListViewFactory {

	public FtpFooterView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		super(activity, fragment);
	}
}
