/*
 * Process-wide application base: onCreate publishes the instance statically, creates the
 * statistics tracker, initializes CommonUtils, fills the plugin-name map and then applies
 * CommonUtils defaults. The static getters return null until onCreate has run, except
 * getAppContext, which falls back to CommonUtils' context, and the lazily created tag set.
 */
package obbetra.filexpertcore;

import android.app.Application;
import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.HashSet;

import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.statistics.StatisticsTracker;

public abstract class FeApplicationBase extends Application {

    public static FeApplicationBase instance;
    private static StatisticsTracker statistics;
    private static HashSet<String> tagSet;

    /**
     * nextId returns the current value and then increments it, so the first call gives 276 and the
     * next 277.
     */
    private static int idCounter = 276;
    protected static ArrayMap<String,String> pluginNames;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        statistics = new StatisticsTracker(this, "obbetra.filexpertcore.contentprovider.statistics");
        CommonUtils.init(this);
        // Must follow the assignment of instance, which initPluginNames uses to read the localized
        // strings.
        initPluginNames();
        CommonUtils.initDefaults();

    }

    public static int nextId() {
        return idCounter++;
    }

    public abstract int getVersionCode();

    /** The application, as the context of app-wide clients (the app's own application does not extend this base). */
    public static Context getAppContext() {
        return instance != null ? instance : CommonUtils.getContext();
    }

    public static FeApplicationBase getInstance() {
        return instance;
    }

    public static StatisticsTracker getStatistics() {
        return statistics;
    }

    public static HashSet<String> getTagSet() {
        if (tagSet == null) {
            // Created on first use by either this getter or addTag; the set is shared by the whole
            // process.
            tagSet = new HashSet<String>();
        }
        return tagSet;
    }

    public static void addTag(String tag) {
        if (tagSet == null) {
            tagSet = new HashSet<String>();
        }
        tagSet.add(tag);
    }

    private void initPluginNames() {
        // Maps each plugin key to its localized display name; getPluginNames hands out this same
        // map.
        pluginNames = new ArrayMap<>();
        pluginNames.put("plugin_ftp", instance.getString(StringResources.create_ftp_client));
        pluginNames.put("plugin_smb", instance.getString(StringResources.create_smb_client));
        pluginNames.put("plugin_vdisk", instance.getString(StringResources.v_disk));
        pluginNames.put("plugin_kdisk", instance.getString(StringResources.kdriver));
        pluginNames.put("plugin_onedrive", instance.getString(StringResources.one_driver));
        pluginNames.put("plugin_googledrive", instance.getString(StringResources.googledriver));
        pluginNames.put("plugin_sugarsync", instance.getString(StringResources.sugarsync));
        pluginNames.put("plugin_box", instance.getString(StringResources.boxnet));
        pluginNames.put("plugin_dropbox", instance.getString(StringResources.dropbox));
        pluginNames.put("plugin_yandexdisk", instance.getString(StringResources.yandex));
        pluginNames.put("plugin_mediafire", instance.getString(StringResources.mediafire));
    }

    public ArrayMap<String, String> getPluginNames() {
        return pluginNames;
    }

}
