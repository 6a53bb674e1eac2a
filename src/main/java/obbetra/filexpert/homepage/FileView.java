package obbetra.filexpert.homepage;

import android.app.Activity;

import java.util.List;

/** The category tab: storage and the kinds of files. */
public class FileView extends TabPageView {

	public FileView(Activity activity) {
		super(activity);
	}

	@Override
	protected void loadItems(List<CategoryItem> items) {
		for (int[] id : MainCustormFragment.categoryIds) {
			items.add(new CategoryItem(id[0], CategoryItem.TYPE_CATEGORY));
		}
	}
}
