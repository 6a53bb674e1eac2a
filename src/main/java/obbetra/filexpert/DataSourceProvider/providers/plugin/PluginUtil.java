/*
 * Builds the list of installed plugins. It probes numbered package names under a fixed prefix and
 * reads each one's info.properties through AppUtil.getProperties. map2Plugin then copies the
 * localized name, start activity and version fields into a Plugin.
 */
package obbetra.filexpert.DataSourceProvider.providers.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import obbetra.filexpert.R;
import obbetra.filexpert.utils.AppUtil;

class PluginUtil implements Plugin.ResKey {
	private final static String PLUGIN_PKG_PREFIX = "com.valvolio.filexpert.plugin";
	private final static int PLUGIN_COUNT = 30;// 所有的插件名分配到这个数
	private static final String[] PLUGIN_INFO_NAMES = { "info.properties" };

	// 查找已安装的插件
	static List<Plugin> find(Activity parent) {
		List<Plugin> list = new ArrayList<Plugin>(PLUGIN_COUNT);
		Map<String, Properties> info;
		// Probes com.valvolio.filexpert.plugin1 through plugin29. Suffixes 0 and 30 are never
		// tried.
		for (int i = 1; i < PLUGIN_COUNT; i++) {
			// A package that is not installed (NameNotFoundException) or whose properties cannot
			// be read (IOException) is skipped silently, so the result holds only readable
			// plugins.
			try {
				info = AppUtil.getProperties(PLUGIN_PKG_PREFIX + i,
						PLUGIN_INFO_NAMES, parent);
				Plugin p = new Plugin();
				p.pkg = PLUGIN_PKG_PREFIX +i;
				map2Plugin(p, info, parent);
				list.add(p);
			} catch (PackageManager.NameNotFoundException e) {
				// do nothing
			} catch (IOException e) {
				// do nothing
			}
		}
		return list;
	}

	private static void map2Plugin(Plugin p, Map<String, Properties> info,
			Context con) {
		Properties pro = info.get(PLUGIN_INFO_NAMES[0]);
		// The name key is the app's language string plus "Name". For example, a language string of
		// "French" looks up "FrenchName".
		String name = pro.getProperty(con.getString(R.string.language)
				+ Plugin.ResKey.NAME);
		// Falls back to "EnglishName" when the localized name is missing or empty. It may still be
		// null if that key is absent too.
		if (name == null || name.length() == 0) {
			name = pro.getProperty("EnglishName");
		}
		p.name = name;

		p.startActivity = pro.getProperty(Plugin.ResKey.START_ACTIVITY);
		p.version = pro.getProperty(Plugin.ResKey.VERSION);
		p.versionName = pro.getProperty(Plugin.ResKey.VERSION_NAME);
		p.versionCode = pro.getProperty(Plugin.ResKey.VERSION_CODE);
	}
}
