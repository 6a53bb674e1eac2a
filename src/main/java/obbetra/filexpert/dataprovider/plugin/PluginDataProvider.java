/*
 * Lists installed plugins for the plugin manager page and launches or returns one on click.
 * gotoDir reloads the list from PluginUtil.find and stores the plugin count and total APK size in
 * settings. When FeUpdater.isDisChannelGoapkandTstore() is false, position 0 is a fixed entry that
 * opens a web page and plugin positions are shifted by NumOfFixedItem; when it is true there is no
 * fixed entry and positions index data directly. PluginDataViewProvider follows the same
 * convention through getPlugin.
 */
package obbetra.filexpert.dataprovider.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.AppUtil;
import obbetra.filexpert.util.ServerAddress;

public class PluginDataProvider extends LegacyDataProviderBase {

	private List<Plugin> data;

	/**
	 * Number of fixed rows placed before the plugins when the channel check is false; the view
	 * provider subtracts it too.
	 */
	public static final int NumOfFixedItem;

	static {
		NumOfFixedItem = 1;
	}

	public PluginDataProvider(LegacyPageData<?> pd, DataViewProvider vp) {
		super(pd, (LegacyDataViewProviderBase) vp);
		init();
	}

	private void init() {
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE isBack) {
		// The plugin list is rebuilt on every navigation, and the count is saved before sizes are
		// summed.
		data = PluginUtil.find();
		FileExpertSettings mSetting = FeApp.getSettings();
		mSetting.setPluginCount(data.size());
		long pluginSize = 0;
		// Sums the APK file sizes from publicSourceDir; if any package can no longer be found, the
		// loop stops and setPluginSize is skipped, leaving the previously saved size.
		try {
			PackageManager pm = getLister().getPackageManager();
			for (int i = 0; i < data.size(); i++) {
				PackageInfo packageInfo = pm.getPackageInfo(data.get(i).pkg, 0);
				File file = new File(packageInfo.applicationInfo.publicSourceDir);
				pluginSize += file.length();
			}
			mSetting.setPluginSize(pluginSize);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Row count: for example, 3 plugins give 4 rows when the fixed entry is shown and 3 rows
		// when it is not.
		if( FeUpdater.isDisChannelGoapkandTstore() ) {
			return (data != null ? data.size() : -1);
		}	
		else {
			return (data != null ? data.size() + NumOfFixedItem : -1);
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
	}

	@Override
	public int getHandleMode() {
		return Mode.PLUGIN_MANAGER;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> ps = new ArrayList<String>();
		if( !FeUpdater.isDisChannelGoapkandTstore()){
			// The fixed entry's name goes first so that names line up with list positions.
			ps.add(getLister().getString(R.string.plugin_mgr));
		}

		if (null != data && !data.isEmpty()) {
			int count = data.size();
			for (int i = 0; i < count; i++) {
				ps.add(data.get(i).name);
			}
		}
		return ps;
	}

	@Override
	public String getName(int location) {
		if( !FeUpdater.isDisChannelGoapkandTstore() ){
			if (data == null || location < 0 || location > data.size() - 1) {
				return "";
			} 
		}
		else {
			if(data == null || location <0 || location > data.size()){
				return "";
			} 
		}
	
		return data.get(location).name;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
		// Long press is consumed with no action.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		if( !FeUpdater.isDisChannelGoapkandTstore() ) {
			// Position 0 is the fixed entry: the click is recorded in statistics and a web page
			// from ServerAddress is pushed onto the fragment.
			if (position == 0) {
				
				StatisticsHelper.recordMenuClick(34);
				
				mPageData.getFragment().pushPageData(new WebBrowserPageData(ServerAddress.getRecommendAddress(getLister(), "get_new_plug")));
			} else {
				if (null == data || position < 0
						|| position - NumOfFixedItem > data.size() - 1) {
					return;
				}
	
				// Example: with one fixed row, position 2 maps to index 1, the second plugin.
				int index = position - NumOfFixedItem;
	
				// In file picker mode the plugin's APK file is returned to the caller and the
				// activity closes; otherwise the plugin app is started at its startActivity.
				if (getLister().isFilePickerMode()) {
					getLister().sendContentBack(new File(data.get(index).urlApk));
					getLister().finish();
				} else {
					Plugin p = data.get(index);
					AppUtil.runApp(p.pkg, p.startActivity, getLister());
				}
			}
		}
		else {
			if (null == data || position < 0 || position > data.size() ) {
				return;
			}
			if (getLister().isFilePickerMode()) {
				getLister().sendContentBack(new File(data.get(position).urlApk));
				getLister().finish();
			} else {
				Plugin p = data.get(position);
				AppUtil.runApp(p.pkg, p.startActivity, getLister());
			}
		}
	}

	/**
	 * index is a position in data, so callers that show the fixed row must subtract NumOfFixedItem
	 * first; out-of-range values give null in the first branch.
	 */
	Plugin getPlugin(int index) {
		if( !FeUpdater.isDisChannelGoapkandTstore() ){
			return (data != null && index >= 0 && index <= data.size() - 1) ? data
					.get(index) : null;
		}
		else {
			return ( data != null && index >= 0 && index <= data.size() ) ? data.get(index) : null;
		}
	}
}
