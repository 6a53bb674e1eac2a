package obbetra.filexpert.tabgrid;

import android.view.View;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.DefaultListView;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of a tab's list in its compact layout: where the list stands. */
public class TabGridView extends DefaultListView {

    public TabGridView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
        super(activity, fragment);
    }

    public View buildView() {
        return buildFooterView();
    }
}
