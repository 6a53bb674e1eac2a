package obbetra.filexpert.footer;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpertcore.ContentListFragmentBase;

/** The footer of the recycle bin list: where the list stands. */
public class DeleteCompleteTask extends ContentListViewFactory {

	public DeleteCompleteTask(FeMainActivityBase activity, ContentListFragmentBase fragment) {
		super(activity, fragment);
	}
}
