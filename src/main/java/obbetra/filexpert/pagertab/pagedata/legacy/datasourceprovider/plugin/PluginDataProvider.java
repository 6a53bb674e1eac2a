/*
 * Lists installed plugins for a page, rediscovering them with PluginUtil.find on each gotoDir,
 * which also saves the plugin count and the summed size of their APK files in settings. Outside
 * the market channel, a fixed first row opens a web page for getting new plugins, so list
 * positions run one ahead of data indices. onItemClick applies that shift itself, while the view
 * provider subtracts one before calling getPlugin. Clicking a plugin row starts the activity its
 * properties declare.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.plugin;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.util.AppUtil;
import obbetra.filexpert.util.ServerAddress;

public class PluginDataProvider extends LegacyDataProviderBase {
    /**
     * Counts the single fixed row shown outside the market channel.
     */
    public static final int NumOfFixedItem = 1;
    private List<Plugin> data;

    public PluginDataProvider(LegacyPageData pagedata, DataViewProvider dataViewProvider) {
        super(pagedata, (LegacyDataViewProviderBase) dataViewProvider);
    }

    public int gotoDir(String dir, DIR_ENTER_MODE enterMode) {
        this.data = PluginUtil.find(getLister());
        FileExpertSettings mSetting = FileLister.getInstance().mSettings;
        // The count is saved before the size loop, so it is stored even if a size lookup fails.
        mSetting.setPluginCount(this.data.size());
        PackageManager pm = getLister().getPackageManager();
        long pluginSize = 0;
        try {
            // Each plugin's size is the file length of its public APK path. If any package lookup
            // throws, the loop stops and setPluginSize is skipped, leaving the earlier stored
            // size.
            for (int i = 0; i < this.data.size(); i++) {
                pluginSize += new File(pm.getPackageInfo(this.data.get(i).pkg, 0).applicationInfo.publicSourceDir).length();
            }
            mSetting.setPluginSize(pluginSize);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return this.data.size();
    }

    public boolean isNeedBackgroudRunning() {
        return false;
    }

    public void sortResultIfNeeded() {
    }

    public int getHandleMode() {
        return 30;
    }

    public List<String> getContentsNames() {
        List<String> ps = new ArrayList();
        // Outside the market channel, the fixed entry takes position 0. With two plugins A and B
        // the names are [plugin manager, A, B], so the count is 3.
        if (!FeUpdater.isDisChannelMarket()) {
            ps.add(getLister().getString(R.string.plugin_mgr));
        }
        if (this.data != null && !this.data.isEmpty()) {
            int size = this.data.size();
            for (int i = 0; i < size; i++) {
                ps.add(this.data.get(i).name);
            }
        }
        return ps;
    }

    /**
     * Takes a data index, not a list position. A null list or negative index gives "".
     */
    public String getName(int index) {
        if (!FeUpdater.isDisChannelMarket()) {
            if (this.data == null || index < 0 || index > this.data.size() - 1) {
                return "";
            }
        } else if (this.data == null || index < 0 || index > this.data.size()) {
            return "";
        }
        return this.data.get(index).name;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        return true;
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (!FeUpdater.isDisChannelMarket()) {
            // Position 0 is the fixed row and pushes a browser page at the recommend address for
            // getting new plugins.
            if (position == 0) {
                String url = ServerAddress.getRecommendAddress(getLister(), "get_new_plug");
                this.mPageData.getFragment().pushPageData(new WebBrowserPageData(url));
                return;
            } else if (this.data != null && position >= 0 && position - 1 <= this.data.size() - 1) {
                Plugin plugin = this.data.get(position - 1);
                AppUtil.runApp(plugin.pkg, plugin.startActivity, getLister());
                return;
            } else {
                return;
            }
        }
        // In the market channel there is no fixed row, so positions map straight to data indices.
        if (this.data != null && position >= 0 && position <= this.data.size()) {
            Plugin plugin2 = this.data.get(position);
            AppUtil.runApp(plugin2.pkg, plugin2.startActivity, getLister());
        }
    }

    public boolean isSingleInstance() {
        return true;
    }

    /**
     * Same bounds rules as getName, but returns null in place of "".
     */
    Plugin getPlugin(int index) {
        if (!FeUpdater.isDisChannelMarket()) {
            if (this.data == null || index < 0 || index > this.data.size() - 1) {
                return null;
            }
        } else if (this.data == null || index < 0 || index > this.data.size()) {
            return null;
        }
        return this.data.get(index);
    }
}
