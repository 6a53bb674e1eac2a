/*
 * Holds one skin's package, versions, download URLs, message and install state, and names its
 * cached icon and apk files after the package's last dotted segment.
 */
package obbetra.filexpert.skin;

import android.graphics.drawable.Drawable;

class Skin {
	/**
	 * Codes stored in state; isInstalled counts useable, unuseable and unuseable_downloaded as
	 * installed.
	 */
	protected interface States {
		int useable = 1;
		int unuseable = 2;
		int downloaded = 3;
		int not_download = 4;
		int unuseable_downloaded = 5;
	}

	protected String name = "";
	protected String pkg = "";
	protected String uiVersion = "";
	protected String versionName = "";
	protected String iconUrl = "";
	protected String apkUrl = "";
	protected int updateCode = 0;
	protected Drawable icon;

	private String devName = "";

	protected String getDevName() {
		if (this.devName.length() == 0) {
			if (this.pkg.length() == 0) {
				return "";
			}
			// Cached after the first call; e.g. pkg a.b.blue gives blue, and a pkg without dots is
			// used whole because lastIndexOf gives -1.
			this.devName = this.pkg.substring(this.pkg.lastIndexOf(".") + 1);
		}
		return this.devName;
	}

	protected String msg = "";
	protected int state;

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * updateCode and icon are not copied, so the copy keeps 0 and null for them.
	 */
	protected Skin copy() {
		Skin s = new Skin();
		s.name = this.name;
		s.pkg = this.pkg;
		s.uiVersion = this.uiVersion;
		s.versionName = this.versionName;
		s.iconUrl = this.iconUrl;
		s.apkUrl = this.apkUrl;
		s.msg = this.msg;
		s.state = this.state;
		return s;
	}

	protected boolean isInstalled() {
		return this.state == States.useable
				|| this.state == States.unuseable
				|| this.state == States.unuseable_downloaded;
	}

	protected String getCacheApkName() {
		// E.g. devName blue, updateCode 3 and uiVersion 8 give blue_up3_ui8.apk.
		return getDevName() + "_up" + updateCode + "_ui" + uiVersion + ".apk";
	}

	protected String getCacheIconName() {
		return getDevName() + ".png";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		// Equality rests on pkg alone, so two entries for the same package with different versions
		// compare equal.
		Skin other = (Skin) obj;
		if (this.pkg == null) {
			if (other.pkg != null)
				return false;
		} else if (!this.pkg.equals(other.pkg))
			return false;
		return true;
	}
}
