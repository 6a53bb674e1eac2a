package obbetra.filexpert.pagertab.pagedata.fileShredder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The shredder's folder list: one row a path, with a box to pick it for shredding. When the list
 * starts with the root "/", its first two rows are the root and the parent folder: they only
 * navigate and cannot be picked.
 */
public class ShredderFileAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mFiles;
	private final Set<String> mSelected = new LinkedHashSet<String>();

	public ShredderFileAdapter(Context context, List<String> files) {
		mContext = context;
		mFiles = files;
	}

	/** The picked paths, in the order they were picked. */
	public List<String> getSelectedFiles() {
		return new ArrayList<String>(mSelected);
	}

	private boolean isNavigation(int position) {
		return position < 2 && !mFiles.isEmpty() && File.separator.equals(mFiles.get(0));
	}

	public int getCount() {
		return mFiles.size();
	}

	public Object getItem(int position) {
		return mFiles.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			CheckBox box = new CheckBox(mContext);
			// the row's own click opens folders; only the box picks
			box.setFocusable(false);
			row.addView(box);
			row.addView(new TextView(mContext));
		}
		CheckBox box = (CheckBox) row.getChildAt(0);
		TextView name = (TextView) row.getChildAt(1);
		final String path = mFiles.get(position);
		box.setOnCheckedChangeListener(null);
		if (isNavigation(position)) {
			box.setVisibility(View.INVISIBLE);
			name.setText(position == 0 ? File.separator : "..");
		} else {
			box.setVisibility(View.VISIBLE);
			box.setChecked(mSelected.contains(path));
			name.setText(new File(path).getName());
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mSelected.add(path);
					} else {
						mSelected.remove(path);
					}
				}
			});
		}
		return row;
	}
}
