package obbetra.filexpert.header;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.ContentListViewFactory;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the FTP accounts list in its default layout: where the list stands. */
public class FtpHeaderView extends ContentListViewFactory {

	public FtpHeaderView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		super(activity, fragment);
	}
}
