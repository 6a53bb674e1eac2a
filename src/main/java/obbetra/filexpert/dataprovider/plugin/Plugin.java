/*
 * Holds one plugin package's details as filled in by PluginUtil, along with the property key names
 * read from a plugin's info file and the integer codes for type and status.
 */
package obbetra.filexpert.dataprovider.plugin;

class Plugin {

	interface ResKey {
		/**
		 * PluginUtil reads this key with the app's language string in front of it, not on its own.
		 */
		String NAME = "Name";
		String PKG = "pkg";
		String VERSION = "version";
		String VERSION_NAME = "versionName";
		String VERSION_CODE = "versionCode";
		String START_ACTIVITY = "startActivity";
	}
	
	public interface Type {
		public static final int ALL = 3;
		public static final int SKIN = 1;
		public static final int PLUGIN = 2;
	}
	
	public interface Status {
		public static final int UNINSTALL = 0;
		public static final int INSTALL = 1;
		public static final int USEABLE = 2;
		public static final int UNUSEABLE = 3;
	}
	
	String name;
	String pkg;
	String urlApk;
	String version;
	String versionName;
	String versionCode;
	String startActivity;
	String urlIcon;
	int index;
	int type;// 1:skin;2:plugin;3:all
	int status;// 0:uninstall;1:install;2:useable;3:unuseable
	
}
