/*
 * Draws plugin rows and grid cells for a PluginDataProvider source and resolves plugin icons. The
 * fill methods read each Plugin by position and hand the default activity icon plus the position
 * to processThumbnails. getThumbTag maps a position to a package name, and getThumb turns a
 * package name into that app's icon, falling back to the default activity icon.
 */
package obbetra.filexpert.DataSourceProvider.providers.plugin;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.R;

public class PluginDataViewProvider extends FeDataViewProviderBase implements
		DataThumbViewProvider {
	@Override
	public String getTitle() {
		return getLister().getString(R.string.plugin_mgr);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.plugin_mgr);
	}

	@Override
	public void fillListItemView(FeDataViewProviderBase.ListViewHolder lvh, int position) {
		// Plugin rows have no selection checkbox or file-info line, so both are hidden.
		lvh.ctv_sel.setVisibility(View.GONE);
		lvh.tv_file_info.setVisibility(View.GONE);
		FeDataProvider pd = getDataSource();
		// The test is exact class equality, so a subclass of PluginDataProvider would be skipped
		// and the row left unfilled.
		if (pd.getClass() == PluginDataProvider.class) {
			PluginDataProvider pdp = (PluginDataProvider) pd;
			Plugin p = pdp.getPlugin(position);
			lvh.tv.setText(p.name);
			processThumbnails(getLister().getPackageManager()
					.getDefaultActivityIcon(), lvh.iv, position);
		}
	}

	@Override
	public void fillGridItemView(FeDataViewProviderBase.GridViewHolder gvh, int position) {
		FeDataProvider pd = getDataSource();
		if (pd.getClass() == PluginDataProvider.class) {
			PluginDataProvider pdp = (PluginDataProvider) pd;
			Plugin p = pdp.getPlugin(position);
			gvh.tv.setText(p.name);
			processThumbnails(getLister().getPackageManager()
					.getDefaultActivityIcon(), gvh.iv, position);
		}
	}

	@Override
	public int getToolbarId() {
		return 0;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	@Override
	public Drawable getThumb(String pkg) {
		PackageManager pm = getLister().getPackageManager();
		Drawable d = null;
		// Both an empty tag and a null one from getThumbTag end up with the default icon here.
		if (pkg == null || pkg.length() == 0) {
			d = pm.getDefaultActivityIcon();
		} else {
			try {
				d = pm.getApplicationIcon(pkg);
				if (d == null) {
					d = pm.getDefaultActivityIcon();
				}
			} catch (PackageManager.NameNotFoundException e) {
				d = pm.getDefaultActivityIcon();
			}
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		FeDataProvider dp = getDataSource();
		// Returns "" for a non-plugin source, null for a position with no plugin, and otherwise
		// the plugin's package name.
		String s=
		dp.getClass()!=PluginDataProvider.class?"":((PluginDataProvider)dp).getPlugin(position)!=null?((PluginDataProvider)dp).getPlugin(position).pkg:null;
		return s;
	}
}
