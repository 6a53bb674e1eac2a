package obbetra.filexpert.footer;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the favourites list: where the list stands. */
public class FavoriteFooter extends ContentListViewFactory {

	public FavoriteFooter(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		super(activity, fragment);
	}
}
