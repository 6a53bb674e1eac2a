package obbetra.filexpert.view.activity.setting;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of the settings list: its rows, in order, under a title. BaseSettingAdapter reads each
 * group as the List of its rows.
 */
public class SettingGroup extends ArrayList<SettingItem> {
	private final String title;

	/** items may be null: the group starts empty. */
	public SettingGroup(String title, List<SettingItem> items) {
		this.title = title;
		if (items != null) {
			addAll(items);
		}
	}

	public String getTitle() {
		return title;
	}
}
