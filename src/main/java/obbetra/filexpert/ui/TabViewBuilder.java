package obbetra.filexpert.ui;

import android.view.View;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.FileListView;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The safe box's compact footer: a file list's footer, built by build(). */
public class TabViewBuilder extends FileListView {

	public TabViewBuilder(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		super(activity, fragment);
	}

	public View build() {
		return buildFooterView();
	}
}
