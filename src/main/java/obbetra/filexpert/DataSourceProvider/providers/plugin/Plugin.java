/*
 * Holds the details of one plugin found on the device. PluginUtil fills these fields from the
 * plugin's info.properties. ResKey names the property keys read there, and Type and Status are int
 * codes for the type and status fields.
 */
package obbetra.filexpert.DataSourceProvider.providers.plugin;

class Plugin {
	String name;
	String pkg;
	String urlIcon;
	String urlApk;
	String startActivity;
	String version;
	String versionName;
	String versionCode;
	int index;

	// 用于表示插件本机安装状态
	int status;

	// 1为皮肤, 2为插件, 见Type
	int type;

	interface ResKey {
		String PKG = "pkg";
		String NAME = "Name";// language+"Name"|EnglishName
		String START_ACTIVITY = "startActivity";
		String VERSION = "version";
		String VERSION_NAME = "versionName";
		String VERSION_CODE = "versionCode";
	}

	// 2为插件, 1为皮肤
	public interface Type {
		int SKIN = 1;
		int PLUGIN = 2;
		int ALL = 3;// 1+2
	}

	public interface Status {
		int UNINSTALL = 0;
		int INSTALL = 1;// 已安装
		int USEABLE = 2;
		int UNUSEABLE = 3;
	}
}
