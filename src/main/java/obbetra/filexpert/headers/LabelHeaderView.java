package obbetra.filexpert.headers;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.footer.ContentListViewFactory;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the labels list in its default layout: where the list stands. */
public class LabelHeaderView extends ContentListViewFactory {

    public LabelHeaderView(FeMainActivityBase activity, ContentListFragmentBase fragment) {
        super(activity, fragment);
    }
}
