/*
 * Draws the plugin manager rows and grid cells for PluginDataProvider. When the channel check is
 * false, position 0 shows the fixed "get new plugins" entry, and other positions are shifted by
 * NumOfFixedItem to get the plugin index; when it is true, positions are used as indices directly.
 * Each plugin cell first gets the default activity icon and its index is passed to the base
 * class's processThumbnails. getThumbTag gives the plugin's package name for an index, and
 * getThumb turns such a name into that app's icon, with the default activity icon as the fallback.
 */
package obbetra.filexpert.dataprovider.plugin;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;

public class PluginDataViewProvider extends ThumbDataViewProviderBase {

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.plugin_mgr);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.plugin_mgr);
	}
	
	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		if( !FeUpdater.isDisChannelGoapkandTstore()) {
			if (position == 0) {
				// The fixed entry gets a built-in icon and text and has no selection checkbox.
				lvh.tv.setText(getLister().getString(R.string.get_new_plug));
				lvh.iv.setImageDrawable(getLister().getResources()
						.getDrawable(R.drawable.img_class_plug_in_icon));
				lvh.ctv_sel.setVisibility(View.GONE);
			} else {
				int index = position - PluginDataProvider.NumOfFixedItem;
				lvh.ctv_sel.setVisibility(View.GONE);
				lvh.tv_file_info.setVisibility(View.GONE);
				FeDataProvider pd = this.getDataSource();
				// Only an exact PluginDataProvider counts, not a subclass; with another source the
				// row's text and icon are left unset.
				if (pd.getClass() == PluginDataProvider.class) {
					Plugin p = ((PluginDataProvider) pd).getPlugin(index);
					lvh.tv.setText(p.name);
					// The default icon is a placeholder handed to processThumbnails together with
					// the plugin index.
					Drawable dw = getLister().getPackageManager().getDefaultActivityIcon();
					processThumbnails(dw, lvh.iv, index);
				}
			}
		}
		else {
			int index = position;
			lvh.ctv_sel.setVisibility(View.GONE);
			lvh.tv_file_info.setVisibility(View.GONE);
			FeDataProvider pd = this.getDataSource();
			if (pd.getClass() == PluginDataProvider.class) {
				Plugin p = ((PluginDataProvider) pd).getPlugin(index);
				lvh.tv.setText(p.name);
				Drawable dw = getLister().getPackageManager().getDefaultActivityIcon();
				processThumbnails(dw, lvh.iv, index);
			}
		}
	}
	
	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		if(!FeUpdater.isDisChannelGoapkandTstore()) {
			if (position == 0) {
				gvh.tv.setText(getLister().getString(R.string.get_new_plug));
				gvh.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_class_plug_in_icon));
			} else {
				// Same position-to-index shift as the list view, e.g. grid position 1 is plugin 0.
				int index = position - PluginDataProvider.NumOfFixedItem;
				FeDataProvider pd = this.getDataSource();
				if (pd.getClass() == PluginDataProvider.class) {
					Plugin p = ((PluginDataProvider) pd).getPlugin(index);
					gvh.tv.setText(p.name);
					Drawable dw = this.getLister().getPackageManager().getDefaultActivityIcon();
					processThumbnails(dw, gvh.iv, index);
				}
			}
		}
		else {
			int index = position;
			FeDataProvider pd = this.getDataSource();
			if (pd.getClass() == PluginDataProvider.class) {
				Plugin p = ((PluginDataProvider) pd).getPlugin(index);
				gvh.tv.setText(p.name);
				Drawable dw = this.getLister().getPackageManager().getDefaultActivityIcon();
				processThumbnails(dw, gvh.iv, index);
			}
		}
	}
	
	@Override
	public Drawable getThumb(String objId) {
		Drawable drawable = null;
		
		PackageManager pm = getLister().getPackageManager();
		// A null or empty id, an unknown package, or a null icon each give the default activity
		// icon.
		if (objId == null || objId.length() == 0) {
			drawable = pm.getDefaultActivityIcon();
		} else {
			try {
				drawable = pm.getApplicationIcon(objId);
				if (drawable == null) {
					drawable = pm.getDefaultActivityIcon();
				}
			} catch (PackageManager.NameNotFoundException e) {
				drawable = pm.getDefaultActivityIcon();
			}
		}
		return drawable;
	}

	@Override
	public String getThumbTag(int index) {
		FeDataProvider dp = this.getDataSource();
		String tag = "";
		// Returns "" when the data source is not a PluginDataProvider, and null when there is no
		// plugin at index.
		if (dp.getClass() != PluginDataProvider.class) {
			return tag;
		}
		
		PluginDataProvider pdp = (PluginDataProvider) dp;
		Plugin p = pdp.getPlugin(index);
		tag = p == null ? null : p.pkg;
		return tag;
	}
	
	@Override
	public int getMenuBarId() {
		return 123;
	}
}
