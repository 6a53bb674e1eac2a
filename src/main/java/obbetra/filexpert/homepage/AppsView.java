package obbetra.filexpert.homepage;

import android.app.Activity;

import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpertcore.AppEntry;

/** The tools tab: the built-in tools and the tool plug-ins installed. */
public class AppsView extends TabPageView {
	private static final int[] TOOL_IDS = { 13, 14, 15, 16 };

	public AppsView(Activity activity) {
		super(activity);
	}

	@Override
	protected void loadItems(List<CategoryItem> items) {
		for (int id : TOOL_IDS) {
			items.add(new CategoryItem(id, CategoryItem.TYPE_TOOL));
		}
		for (AppEntry app : FeApplication.getToolApps(activity)) {
			items.add(new CategoryItem(null, CategoryItem.TYPE_TOOL_APP, app.getPackageName(), app.getLabel()));
		}
	}
}
