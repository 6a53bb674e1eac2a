/*
 * Finds installed plugins by trying numbered package names one by one. For each package it reads
 * info.properties through AppUtil.getProperties and turns it into a Plugin with its name, version
 * fields, start activity and APK path. Packages that are missing or cannot be read are skipped
 * silently, so the result contains only the plugins that loaded.
 */
package obbetra.filexpert.dataprovider.plugin;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.util.AppUtil;

class PluginUtil implements Plugin.ResKey {
	private static final String PLUGIN_PKG_PREFIX = "com.valvolio.filexpert.plugin";
	private static final String[] PLUGIN_INFO_NAMES = {"info.properties"};
	private static final int PLUGIN_COUNT = 30;

	/**
	 * The list stays in suffix order, so plugin N comes before plugin N+1; its initial capacity is
	 * PLUGIN_COUNT.
	 */
	static List<Plugin> find() {
		List<Plugin> list = new ArrayList<Plugin>(PLUGIN_COUNT);

		// Probes PLUGIN_PKG_PREFIX plus 1 through 29, e.g. com.valvolio.filexpert.plugin1 to
		// com.valvolio.filexpert.plugin29; suffixes 0 and 30 are never tried.
		for (int i = 1; i < PLUGIN_COUNT; i++) {
			try {
				Map<String, Properties> info = AppUtil.getProperties(PLUGIN_PKG_PREFIX + i , PLUGIN_INFO_NAMES);
				Plugin p = new Plugin();
				p.pkg = PLUGIN_PKG_PREFIX + i;
				map2Plugin(p, info);
				list.add(p);
			} catch (PackageManager.NameNotFoundException e) {
			} catch (IOException e) {
			}
		}
		return list;
	}

	private static void map2Plugin(Plugin p, Map<String, Properties> info) throws PackageManager.NameNotFoundException {
		Properties pro = info.get(PLUGIN_INFO_NAMES[0]);
		// The display name key is the R.string.language value plus "Name"; a missing or empty
		// value falls back to "EnglishName".
		String name = pro.getProperty(FeApp.getInstance().getString(R.string.language) + NAME);
		if(name == null || name.length() == 0) {
			name = pro.getProperty("EnglishName");
		}
		p.name = name;
		p.startActivity = pro.getProperty(START_ACTIVITY);
		p.version = pro.getProperty(VERSION);
		p.versionName = pro.getProperty(VERSION_NAME);
		p.versionCode = pro.getProperty(VERSION_CODE);
		PackageManager manager = FileLister.getInstance().getPackageManager();
		// The APK path comes from the package's sourceDir; if the package cannot be found this
		// throws, and find then leaves the plugin out.
		ApplicationInfo appInfo = manager.getApplicationInfo(p.pkg, 0);
		p.urlApk = appInfo.sourceDir;
	}
}
