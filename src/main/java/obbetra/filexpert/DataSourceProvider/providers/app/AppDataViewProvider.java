/*
 * Renders the app tab. The first three list or grid positions show the fixed new-app, new-game and
 * new-plug-in entries with skin drawables. Later positions are shifted by three and read name,
 * version and icon from the current AppDataProvider. Icons go through processThumbnails with the
 * default activity icon as the starting image. getThumbTag and getThumb turn an app index into a
 * package name and that name into its icon. processOptionsMenu shows only the system menu items
 * listed in menuArr.
 */
package obbetra.filexpert.DataSourceProvider.providers.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.skin.SkinUtil;

public class AppDataViewProvider extends FeDataViewProviderBase implements
		DataViewProvider, DataThumbViewProvider {
	/**
	 * Menu ids that processOptionsMenu keeps visible; every other id in FileLister.SYS_MENU_IMG is
	 * hidden.
	 */
	private int [] menuArr = new int[]{
			R.id.SYS_SORT,   
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE};
	
	@Override
	public String getTitle() {
		return getLister().getString(R.string.myapps);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.myapps);
	}

	protected void setItemImageView(ImageView iv, int pos) {
		// pos is an app index, not a list position. The default activity icon is handed over as
		// the initial image.
		processThumbnails(
				getLister().getPackageManager().getDefaultActivityIcon(), iv,
				pos);
	}

	@Override
	public void fillListItemView(ListViewHolder holder, int pos) {
		// Positions 0 to 2 match the labels in AppDataProvider.getContentsNames and the actions in
		// onItemClick. In the list view they also hide the selection checkbox and return before
		// any app lookup.
		if (pos == 0) {
			holder.tv.setText(getLister().getString(R.string.get_new_app));
			holder.iv.setImageDrawable(SkinUtil
					.getDrawable(R.drawable.get_new_app));
			holder.ctv_sel.setVisibility(View.GONE);
			return;
		} else if (pos == 1) {
			holder.tv.setText(getLister().getString(R.string.get_new_game));
			holder.iv.setImageDrawable(SkinUtil
					.getDrawable(R.drawable.game));
			holder.ctv_sel.setVisibility(View.GONE);
			return;
		} else if (pos == 2) {
			holder.tv.setText(getLister().getString(R.string.get_new_plug));
			holder.iv.setImageDrawable(SkinUtil
					.getDrawable(R.drawable.plug));
			holder.ctv_sel.setVisibility(View.GONE);
			return;
		}
		// For example, list position 4 shows app index 1.
		int index = pos - 3;
		AppDataProvider dsp = (AppDataProvider) getDataSource();
		holder.tv.setText(dsp.getName(index));
		holder.tv_file_info.setVisibility(View.VISIBLE);
		// The version is looked up by package name. For an out-of-range index, getPackageName
		// supplies an empty string.
		holder.tv_file_info.setText(getLister().getString(R.string.installed_ver) + 
				FePackage.getVersion(dsp.getPackageName(index), getLister().getPackageManager()));
		setItemImageView(holder.iv, index);
	}

	@Override
	public void fillGridItemView(GridViewHolder holder, int pos) {
		if (pos == 0) {
			holder.tv.setText(getLister().getString(R.string.get_new_app));
			holder.iv.setImageDrawable(SkinUtil
					.getDrawable(R.drawable.get_new_app));
			return;
		} else if (pos == 1) {
			holder.tv.setText(getLister().getString(R.string.get_new_game));
			holder.iv.setImageDrawable(SkinUtil
					.getDrawable(R.drawable.game));
			return;
		} else if (pos == 2) {
			holder.tv.setText(getLister().getString(R.string.get_new_plug));
			holder.iv.setImageDrawable(SkinUtil
					.getDrawable(R.drawable.plug));
			return;
		}
		int index = pos - 3;
		AppDataProvider dsp = (AppDataProvider) getDataSource();
		holder.tv.setText(dsp.getName(index));
		setItemImageView(holder.iv, index);
	}

	@Override
	public Drawable getThumb(String realName) {
		PackageManager pm = getLister().getPackageManager();
		Drawable iconDrawable;
		// A null or empty name, a null icon, or an unknown package (NameNotFoundException) all
		// fall back to the default activity icon.
		if (realName != null && realName.length() != 0) {
			try {
				iconDrawable = pm.getApplicationIcon(realName);
				if (iconDrawable != null)
					return iconDrawable;
				else
					iconDrawable = pm.getDefaultActivityIcon();
			} catch (PackageManager.NameNotFoundException e) {
				iconDrawable = pm.getDefaultActivityIcon();
			}
		} else
			iconDrawable = pm.getDefaultActivityIcon();
		return iconDrawable;
	}

	@Override
	public String getThumbTag(int pos) {
		// pos is an app index here. An index past the end of the list gives an empty tag.
		AppDataProvider dsp = (AppDataProvider) getDataSource();
		ApplicationInfo ai = dsp.getRawData(pos);
		return ai == null ? "" : ai.packageName;
	}

	@Override
	public int getToolbarId() {
		return R.id.rv_toolbar_apps;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	private boolean needMenu(int menuId){
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == menuId)
				return true;
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		// The findItem result is used without a null check, so every id in SYS_MENU_IMG must exist
		// in the menu.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int menuId = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(menuId);
			if (needMenu(menuId)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}
	
}
