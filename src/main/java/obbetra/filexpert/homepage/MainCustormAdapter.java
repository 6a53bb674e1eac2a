package obbetra.filexpert.homepage;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import obbetra.filexpert.R;

/**
 * One group of the entries that can go on the home tab; ticking an entry puts it on the home
 * tab, unticking takes it off.
 */
public class MainCustormAdapter extends BaseExpandableListAdapter {
	private final MainCustormAddActivity activity;
	private final String groupTitle;
	private final List<CategoryItem> items;

	public MainCustormAdapter(MainCustormAddActivity activity, String groupTitle, List<CategoryItem> items) {
		this.activity = activity;
		this.groupTitle = groupTitle;
		this.items = items;
	}

	private String selection(CategoryItem item) {
		return item.getPackageName() != null ? "package = ?" : "contentid = ?";
	}

	private String[] selectionArgs(CategoryItem item) {
		return new String[] { item.getPackageName() != null ? item.getPackageName() : String.valueOf(item.getId()) };
	}

	/** Whether the entry is on the home tab. */
	public boolean isOnHome(CategoryItem item) {
		Cursor cursor = activity.getContentResolver().query(HomeView.HOME_URI, null, selection(item),
				selectionArgs(item), null);
		try {
			return cursor != null && cursor.getCount() > 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Puts the entry on the home tab or takes it off. */
	public void setOnHome(CategoryItem item, boolean onHome) {
		if (onHome == isOnHome(item)) {
			return;
		}
		if (onHome) {
			ContentValues values = new ContentValues();
			values.put("contentid", item.getId());
			values.put("contenttype", item.getType());
			values.put("package", item.getPackageName());
			values.put("title", item.getPackageName() != null ? item.getTitle(activity) : null);
			activity.getContentResolver().insert(HomeView.HOME_URI, values);
			if (item.getId() > 0) {
				activity.getSelectedIds().add(item.getId());
			}
		} else {
			activity.getContentResolver().delete(HomeView.HOME_URI, selection(item), selectionArgs(item));
			activity.getSelectedIds().remove(Integer.valueOf(item.getId()));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitle;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView title = convertView instanceof TextView ? (TextView) convertView
				: (TextView) LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_1, parent, false);
		title.setText(groupTitle);
		return title;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.fe_list_item, parent, false);
		final CategoryItem item = items.get(childPosition);
		((ImageView) row.findViewById(R.id.list_item_icon)).setImageDrawable(item.getIcon(activity));
		((TextView) row.findViewById(R.id.list_item_title)).setText(item.getTitle(activity));
		final CheckBox check = (CheckBox) row.findViewById(R.id.list_item_check);
		check.setVisibility(View.VISIBLE);
		check.setChecked(isOnHome(item));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOnHome(item, !check.isChecked());
			}
		});
		return row;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
