package obbetra.filexpert.setting;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of rows on FeSettingActivity.
 */
public class SettingGroup {
	private final Context context;
	private final String title;
	private final List<SettingItem> items;

	public SettingGroup(Context context, String title, List<SettingItem> items) {
		this.context = context;
		this.title = title;
		this.items = items != null ? items : new ArrayList<SettingItem>();
	}

	public Context getContext() {
		return context;
	}

	public String getTitle() {
		return title;
	}

	public List<SettingItem> getItems() {
		return items;
	}
}
