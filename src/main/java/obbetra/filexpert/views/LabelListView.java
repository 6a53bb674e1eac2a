package obbetra.filexpert.views;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.ContentListViewFactory;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the labels list in its compact layout: where the list stands. */
public class LabelListView extends ContentListViewFactory {

    public LabelListView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
        super(activity, fragment);
    }
}
