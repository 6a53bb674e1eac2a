package obbetra.filexpert.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import obbetra.filexpert.R;

/**
 * The cells of the bottom menu grid: the icon above the text of each MenuInfo, in list order, so
 * that a grid position is an index into the list.
 */
public class MenuAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<MenuInfo> mMenus;

	public MenuAdapter(Context context, List<MenuInfo> menus) {
		mContext = context;
		mMenus = menus;
	}

	@Override
	public int getCount() {
		return mMenus.size();
	}

	@Override
	public Object getItem(int position) {
		return mMenus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mMenus.get(position).menuId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.toolbar_item, parent, false);
		}
		MenuInfo info = mMenus.get(position);
		((ImageView) convertView.findViewById(R.id.toolbar_item_image)).setImageResource(info.imgsrc);
		((TextView) convertView.findViewById(R.id.toolbar_item_text)).setText(info.title);
		convertView.setVisibility(info.ishide ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
