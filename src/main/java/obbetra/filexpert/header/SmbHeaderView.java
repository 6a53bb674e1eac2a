package obbetra.filexpert.header;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.ContentListViewFactory;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the SMB accounts list in its default layout: where the list stands. */
public class SmbHeaderView extends ContentListViewFactory {

	public SmbHeaderView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		super(activity, fragment);
	}
}
