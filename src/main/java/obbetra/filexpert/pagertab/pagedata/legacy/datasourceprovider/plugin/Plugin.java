/*
 * Plain record for one installed plugin, filled by PluginUtil from the package's properties file.
 * ResKey holds the property keys that are read; NAME is used as a suffix after a language prefix.
 * Type and Status group the int codes meant for the type and status fields.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.plugin;

class Plugin {
    int index;
    String name;
    String pkg;
    String startActivity;
    int status;
    int type;
    String urlApk;
    String urlIcon;
    String version;
    String versionCode;
    String versionName;

    interface ResKey {
        /**
         * Appended to the language string to form a localized key, such as the language value
         * followed by "Name".
         */
        public static final String NAME = "Name";
        public static final String PKG = "pkg";
        public static final String START_ACTIVITY = "startActivity";
        public static final String VERSION = "version";
        public static final String VERSION_CODE = "versionCode";
        public static final String VERSION_NAME = "versionName";
    }

    public interface Type {
        public static final int ALL = 3;
        public static final int PLUGIN = 2;
        public static final int SKIN = 1;
    }

    public interface Status {
        public static final int INSTALL = 1;
        public static final int UNINSTALL = 0;
        public static final int UNUSEABLE = 3;
        public static final int USEABLE = 2;
    }
}
