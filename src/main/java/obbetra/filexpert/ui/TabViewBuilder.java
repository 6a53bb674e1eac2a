package obbetra.filexpert.ui;

import android.view.View;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.DefaultListView;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The safe box's compact footer: the selection's details, built by build(). */
public class TabViewBuilder extends DefaultListView {

	public TabViewBuilder(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		super(activity, fragment);
	}

	public View build() {
		return buildFooterView();
	}

	/** A box file's path is no file on disk: it leaves the box decrypted, by its details' move-out. */
	@Override
	protected boolean canPaste() {
		return false;
	}
}
