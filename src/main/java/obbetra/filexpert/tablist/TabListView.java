package obbetra.filexpert.tablist;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.ContentListViewFactory;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of a tab's list in its default layout: where the list stands. */
public class TabListView extends ContentListViewFactory {

    public TabListView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
        super(activity, fragment);
    }
}
