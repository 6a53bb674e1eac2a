/*
 * Shows the installed plugins as a list. gotoDir rescans for plugins and keeps the result in data;
 * the name, click and getPlugin methods then index into that list by position. Before the first
 * gotoDir, data is null, so the accessors return an empty list, "" or null, and clicks do nothing.
 */
package obbetra.filexpert.DataSourceProvider.providers.plugin;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.utils.AppUtil;

public class PluginDataProvider extends FeDataProviderBase {
	private List<Plugin> data;

	@Override
	public boolean isSingleInstance() {
		return true;
	}

	public PluginDataProvider(FileLister lister,
                              DataViewProvider dataViewProvider, int tabId) {
		super(lister, dataViewProvider, tabId);
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE de) {
		data = PluginUtil.find(getLister());
		return data.size();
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
		return 30;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> ps = new ArrayList<String>();
		if (data == null || data.isEmpty()) {
			return ps;
		}
		int size = data.size();
		for (int i = 0; i < size; i++) {
			ps.add(data.get(i).name);
		}
		return ps;
	}

	@Override
	public String getName(int index) {
		// Positions outside 0..size-1, or a call before any scan, yield "" instead of throwing.
		return (data != null && index >= 0 && index <= data.size() - 1) ? data
				.get(index).name : "";
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
		if (data != null && position >= 0 && position <= data.size() - 1) {
			Plugin p = data.get(position);
			// Opens the plugin by its package and the startActivity read from its info.properties.
			AppUtil.runApp(p.pkg, p.startActivity, getLister());
		}
	}

	/**
	 * 获取指定位置的插件, 越界时返回null
	 */
	Plugin getPlugin(int index) {
		return data != null && index >= 0 && index <= data.size() - 1 ? data
				.get(index) : null;
	}
}
