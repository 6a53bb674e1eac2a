package obbetra.filexpert.homepage;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpertcore.widgets.FeV7GridView;

/**
 * A page of the main screen's tabs: a grid of entries, each opening its screen, with the count
 * the navigation table keeps for it.
 */
abstract class TabPageView implements AdapterView.OnItemClickListener {
	static final Uri NAVIGATION_URI = Uri.parse("content://obbetra.filexpertcore.contentprovider.navigation");

	protected final Activity activity;
	protected final List<CategoryItem> items = new ArrayList<CategoryItem>();
	private final SparseIntArray counts = new SparseIntArray();
	private final EntryAdapter adapter = new EntryAdapter();
	protected View view;
	protected Button addButton;

	TabPageView(Activity activity) {
		this.activity = activity;
	}

	/** The entries of the page, in their order. */
	protected abstract void loadItems(List<CategoryItem> items);

	public View createView() {
		view = LayoutInflater.from(activity).inflate(R.layout.home_tab_page, null);
		FeV7GridView grid = (FeV7GridView) view.findViewById(R.id.entry_grid);
		addButton = (Button) view.findViewById(R.id.entry_add);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		refreshData();
		return view;
	}

	/** Reads the entries and their counts again. */
	public void refreshData() {
		items.clear();
		loadItems(items);
		loadCounts();
		adapter.notifyDataSetChanged();
	}

	private void loadCounts() {
		counts.clear();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(NAVIGATION_URI, null, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				counts.put(cursor.getInt(cursor.getColumnIndex("contentid")),
						cursor.getInt(cursor.getColumnIndex("_count")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public List<CategoryItem> getItems() {
		return items;
	}

	/** The count shown for an entry, or -1 when none is kept. */
	public int getCount(CategoryItem item) {
		return counts.get(item.getId(), -1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		items.get(position).open(activity);
	}

	private class EntryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cell = convertView != null ? convertView
					: LayoutInflater.from(activity).inflate(R.layout.home_entry_item, parent, false);
			CategoryItem item = items.get(position);
			((ImageView) cell.findViewById(R.id.entry_icon)).setImageDrawable(item.getIcon(activity));
			((TextView) cell.findViewById(R.id.entry_title)).setText(item.getTitle(activity));
			int count = TabPageView.this.getCount(item);
			((TextView) cell.findViewById(R.id.entry_count)).setText(count > 0 ? String.valueOf(count) : "");
			return cell;
		}
	}
}
