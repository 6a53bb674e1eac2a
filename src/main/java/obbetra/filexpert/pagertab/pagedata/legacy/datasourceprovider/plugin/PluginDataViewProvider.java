/*
 * Draws plugin rows and grid cells from PluginDataProvider, mirroring its layout. Outside the
 * market channel, position 0 is a fixed "get new plugin" entry with its own icon, and later
 * positions are shifted down by one before getPlugin is called. Icons load through
 * processThumbnails with the default activity icon as placeholder. getThumbTag yields the plugin's
 * package name, and getThumb resolves it to the app icon, falling back to the default icon when
 * the name is empty, unknown or gives no icon.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.plugin;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class PluginDataViewProvider extends LegacyDataViewProviderBase implements DataThumbViewProvider {
    public String getTitle() {
        return getLister().getString(R.string.plugin_mgr);
    }

    public String getTabName() {
        return getLister().getString(R.string.plugin_mgr);
    }

    public int getMenuBarId() {
        return R.id.toolbar_main_page;
    }

    public void fillListItemView(ListViewHolder lvh, int position) {
        if (!FeUpdater.isDisChannelMarket()) {
            if (position == 0) {
                lvh.tv.setText(getLister().getString(R.string.get_new_plug));
                lvh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.plug_icon));
                // The fixed row never shows a selection box.
                lvh.ctv_sel.setVisibility(8);
                return;
            }
            // Converts a list position to a data index: position 3 reads plugin 2.
            int trueIndex = position - 1;
            lvh.ctv_sel.setVisibility(8);
            lvh.tv_file_info.setVisibility(8);
            FeDataProvider dp = getDataSource();
            // Exact class equality, so a subclass of PluginDataProvider would leave the row
            // unfilled.
            if (dp.getClass() == PluginDataProvider.class) {
                Plugin p = ((PluginDataProvider) dp).getPlugin(trueIndex);
                lvh.tv.setText(p.name);
                // The data index, not the position, goes to processThumbnails, because getThumbTag
                // calls getPlugin without any shift.
                processThumbnails(getLister().getPackageManager().getDefaultActivityIcon(), lvh.iv, trueIndex);
                return;
            }
            return;
        }
        // In the market channel, positions are already data indices.
        lvh.ctv_sel.setVisibility(8);
        lvh.tv_file_info.setVisibility(8);
        FeDataProvider dp2 = getDataSource();
        if (dp2.getClass() == PluginDataProvider.class) {
            Plugin p2 = ((PluginDataProvider) dp2).getPlugin(position);
            lvh.tv.setText(p2.name);
            processThumbnails(getLister().getPackageManager().getDefaultActivityIcon(), lvh.iv, position);
        }
    }

    public void fillGridItemView(GridViewHolder gvh, int position) {
        // Same layout rules as the list row, minus the selection box and info line.
        if (!FeUpdater.isDisChannelMarket()) {
            if (position == 0) {
                gvh.tv.setText(getLister().getString(R.string.get_new_plug));
                gvh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.plug_icon));
                return;
            }
            int trueIndex = position - 1;
            FeDataProvider dp = getDataSource();
            if (dp.getClass() == PluginDataProvider.class) {
                Plugin p = ((PluginDataProvider) dp).getPlugin(trueIndex);
                gvh.tv.setText(p.name);
                processThumbnails(getLister().getPackageManager().getDefaultActivityIcon(), gvh.iv, trueIndex);
                return;
            }
            return;
        }
        FeDataProvider dp2 = getDataSource();
        if (dp2.getClass() == PluginDataProvider.class) {
            Plugin p2 = ((PluginDataProvider) dp2).getPlugin(position);
            gvh.tv.setText(p2.name);
            processThumbnails(getLister().getPackageManager().getDefaultActivityIcon(), gvh.iv, position);
        }
    }

    public Drawable getThumb(String info) {
        Drawable icon;
        PackageManager pm = getLister().getPackageManager();
        // A null or empty package name skips the lookup and uses the default icon.
        if (info != null && info.length() != 0) {
            try {
                icon = pm.getApplicationIcon(info);
                if (icon == null) {
                    icon = pm.getDefaultActivityIcon();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // An uninstalled or unknown package also falls back to the default icon.
                icon = pm.getDefaultActivityIcon();
            }
        } else {
            icon = pm.getDefaultActivityIcon();
        }
        return icon;
    }

    public String getThumbTag(int position) {
        String info;
        FeDataProvider dp = getDataSource();
        // Another provider type gets an empty tag, while a missing plugin gets a null tag.
        if (dp.getClass() != PluginDataProvider.class) {
            return "";
        }
        Plugin plugin = ((PluginDataProvider) dp).getPlugin(position);
        if (plugin != null) {
            info = plugin.pkg;
        } else {
            info = null;
        }
        return info;
    }
}
