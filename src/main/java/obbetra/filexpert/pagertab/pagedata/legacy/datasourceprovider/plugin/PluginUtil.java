/*
 * Discovers plugins by probing numbered package names built from a fixed prefix, using suffixes 1
 * through 29. Each probe reads that package's info.properties through AppUtil.getProperties. A
 * package that isn't installed, or whose file can't be read, throws and is skipped silently, so
 * the result holds only readable plugins in suffix order. map2Plugin then fills the name, start
 * activity and version fields from those properties.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import obbetra.filexpert.R;
import obbetra.filexpert.util.AppUtil;

class PluginUtil implements Plugin.ResKey {
    private static final String[] PLUGIN_INFO_NAMES = {"info.properties"};
    private static final String PLUGIN_PKG_PREFIX = "com.valvolio.filexpert.plugin";
    private static final int PLUGIN_COUNT = 30;

    PluginUtil() {
    }

    static List<Plugin> find(Activity parent) {
        List<Plugin> plugins = new ArrayList<>(PLUGIN_COUNT);
        int count = 30;
        // Starts at 1 and stops before 30, so the probed names run from prefix+"1" to prefix+"29".
        for (int i = 1; i < count; i++) {
            try {
                Map<String, Properties> ppMap = AppUtil.getProperties("com.valvolio.filexpert.plugin" + i, PLUGIN_INFO_NAMES, parent);
                Plugin plugin = new Plugin();
                plugin.pkg = "com.valvolio.filexpert.plugin" + i;
                map2Plugin(plugin, ppMap, parent);
                plugins.add(plugin);
            } catch (PackageManager.NameNotFoundException e) {
            } catch (IOException e2) {
            }
        }
        return plugins;
    }

    private static void map2Plugin(Plugin plugin, Map<String, Properties> ppMap, Context con) {
        Properties r = ppMap.get(PLUGIN_INFO_NAMES[0]);
        // Looks up a localized key made of the language string followed by "Name". If that is
        // missing or empty, it falls back to "EnglishName", and the name stays null when both are
        // absent.
        String name = r.getProperty(String.valueOf(con.getString(R.string.language)) + Plugin.ResKey.NAME);
        if (name == null || name.length() == 0) {
            name = r.getProperty("EnglishName");
        }
        plugin.name = name;
        plugin.startActivity = r.getProperty(Plugin.ResKey.START_ACTIVITY);
        plugin.version = r.getProperty(Plugin.ResKey.VERSION);
        plugin.versionName = r.getProperty(Plugin.ResKey.VERSION_NAME);
        plugin.versionCode = r.getProperty(Plugin.ResKey.VERSION_CODE);
    }
}
