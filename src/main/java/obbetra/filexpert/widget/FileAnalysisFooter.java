package obbetra.filexpert.widget;

import android.view.View;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.DefaultListView;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The disk analysis screen's footer: where its list stands. */
public class FileAnalysisFooter {
	private final FeMainActivityBase activity;
	private final ContentListFragmentBase fragment;

	public FileAnalysisFooter(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		this.activity = activity;
		this.fragment = fragment;
	}

	public View getView() {
		return new DefaultListView(activity, fragment).buildFooterView();
	}
}
