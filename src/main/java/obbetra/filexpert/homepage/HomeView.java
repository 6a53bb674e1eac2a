package obbetra.filexpert.homepage;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.activity.FeMainActivityBase;

/**
 * The home tab: the entries the user chose (kept by MainCustomerContentProvider), and a button
 * that opens the screen to add or remove them. On the first start it holds the categories.
 */
public class HomeView extends TabPageView implements View.OnClickListener {
	public static final Uri HOME_URI = Uri.parse("content://obbetra.filexpertcore.contentprovider.maincustomer");
	private static final String KEY_HOME_READY = "homeEntriesReady";

	private final FeMainActivityBase mainActivity;
	private final List<CategoryItem> homeItems = new ArrayList<CategoryItem>();

	public HomeView(FeMainActivityBase activity) {
		super(activity);
		this.mainActivity = activity;
	}

	@Override
	public View createView() {
		load();
		View page = super.createView();
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(this);
		return page;
	}

	/** Reads the home entries; the first time, the categories are put there. */
	public void load() {
		if (!mainActivity.getPreferences().getBoolean(KEY_HOME_READY, false)) {
			for (int[] id : MainCustormFragment.categoryIds) {
				ContentValues values = new ContentValues();
				values.put("contentid", id[0]);
				values.put("contenttype", CategoryItem.TYPE_CATEGORY);
				activity.getContentResolver().insert(HOME_URI, values);
			}
			mainActivity.getPreferences().putBoolean(KEY_HOME_READY, true);
		}
		homeItems.clear();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(HOME_URI, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String packageName = cursor.getString(cursor.getColumnIndex("package"));
				int type = cursor.getInt(cursor.getColumnIndex("contenttype"));
				if (packageName != null) {
					homeItems.add(new CategoryItem(null, type, packageName, cursor.getString(cursor.getColumnIndex("title"))));
				} else {
					homeItems.add(new CategoryItem(cursor.getInt(cursor.getColumnIndex("contentid")), type));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Shows the entries last read. */
	public void update() {
		if (view != null) {
			refreshData();
		}
	}

	@Override
	protected void loadItems(List<CategoryItem> items) {
		items.addAll(homeItems);
	}

	/** The ids of the built-in entries on the home tab. */
	public ArrayList<Integer> getSelectedIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (CategoryItem item : homeItems) {
			if (item.getId() > 0) {
				ids.add(item.getId());
			}
		}
		return ids;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, MainCustormAddActivity.class);
		intent.putIntegerArrayListExtra("selected", getSelectedIds());
		activity.startActivity(intent);
	}
}
