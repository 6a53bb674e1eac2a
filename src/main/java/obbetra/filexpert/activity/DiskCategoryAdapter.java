package obbetra.filexpert.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The legend of the disk analysis bars: each category's name in its bar's colour. */
class DiskCategoryAdapter extends BaseAdapter {
	private final AnalysisDiskActivity activity;

	DiskCategoryAdapter(AnalysisDiskActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.categoryColors.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.categoryColors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
		view.setGravity(Gravity.CENTER);
		view.setText(activity.categoryColors[position][0]);
		view.setTextColor(activity.getResources().getColor(activity.categoryColors[position][1]));
		return view;
	}
}
