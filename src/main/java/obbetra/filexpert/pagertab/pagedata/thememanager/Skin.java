/*
 * Holds one theme entry's metadata. Cache file names for its APK and icon are built from the last
 * segment of pkg. isInstalled derives from the state codes in States, and equality depends on pkg
 * alone.
 */
package obbetra.filexpert.pagertab.pagedata.thememanager;

import android.graphics.drawable.Drawable;

// 主题的实体类
public class Skin {
	protected String name = ""; // 主题名称
	protected String pkg = ""; // 主题包名
	protected String uiVersion = ""; // 版本
	protected String versionName = ""; // 版本名称
	protected String iconUrl = ""; //主题图标Url
	protected String apkUrl = ""; //主题安装包Url
	protected int updateCode = 0;
	/**
	 * Filled lazily by getDevName and cached afterwards.
	 */
	private String devName = ""; //由包名最后一段得出的名称
	protected String msg = ""; // 备注
	protected int state; // 状态，取值见 States
	protected Drawable icon; //主题的图标
	
	protected interface States {
		static final int useable = 1; 
		static final int unuseable = 2; 
		static final int downloaded = 3;
		static final int not_download = 4;
		static final int unuseable_downloaded = 5; 
	}

	/**
	 * Example: pkg "com.x.bluetheme" gives "bluetheme". A pkg with no dot gives the whole string,
	 * since lastIndexOf returns -1. An empty pkg returns "" without caching anything.
	 */
	protected String getDevName() {
		if (devName.length() == 0) {
			if (pkg.length() == 0) {
				return "";
			} else {
				devName = pkg.substring(pkg.lastIndexOf(".") + 1);
			}
		}

		return devName;
	}
	
	@Override
	public String toString() {
		return name;
	}

	/**
	 * updateCode, icon and the cached devName are not copied; the copy re-derives devName from pkg
	 * when first asked.
	 */
	protected Skin copy() {
		Skin skin = new Skin();

		skin.name = this.name;
		skin.pkg = this.pkg;
		skin.uiVersion = this.uiVersion;
		skin.versionName = this.versionName;
		skin.iconUrl = this.iconUrl;
		skin.apkUrl = this.apkUrl;
		skin.msg = this.msg;
		skin.state = this.state;

		return skin;
	}
	
	/**
	 * Codes 1, 2 and 5 count as installed; downloaded (3) and not_download (4) do not.
	 */
	protected boolean isInstalled(){
		return state == States.useable
				|| state == States.unuseable
				|| state == States.unuseable_downloaded;
	}
	
	/**
	 * Example: devName "bluetheme", updateCode 3, uiVersion "11" give "bluetheme_up3_ui11.apk".
	 */
	protected String getCacheApkName() {
		return getDevName() + "_up" + updateCode + "_ui" + uiVersion + ".apk";
	}

	protected String getCacheIconName() {
		return getDevName() + ".png";
	}

	@Override
	public boolean equals(Object obj) {
		// Two skins with the same pkg are equal whatever their names, versions or states.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Skin other = (Skin) obj;
		if (pkg == null) {
			if (other.pkg != null)
				return false;
		} else if (!pkg.equals(other.pkg))
			return false;
		return true;
	}

}
