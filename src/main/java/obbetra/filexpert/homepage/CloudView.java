package obbetra.filexpert.homepage;

import android.app.Activity;

import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpertcore.AppEntry;

/** The my-cloud tab: the app's cloud and the cloud plug-ins installed. */
public class CloudView extends TabPageView {

	public CloudView(Activity activity) {
		super(activity);
	}

	@Override
	protected void loadItems(List<CategoryItem> items) {
		items.add(new CategoryItem(12, CategoryItem.TYPE_CLOUD));
		for (AppEntry app : FeApplication.getCloudApps(activity)) {
			items.add(new CategoryItem(null, CategoryItem.TYPE_CLOUD_APP, app.getPackageName(), app.getLabel()));
		}
	}
}
