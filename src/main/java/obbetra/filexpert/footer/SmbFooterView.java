package obbetra.filexpert.footer;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the SMB accounts list in its compact layout: where the list stands. */
public class SmbFooterView extends ContentListViewFactory {

	public SmbFooterView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		super(activity, fragment);
	}
}
