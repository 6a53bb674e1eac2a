/*
 * Holds one Ubuntu One entry as a file object, a directory object and a type string, through plain
 * getters and setters; toString prints all three.
 */
package obbetra.filexpert.dataprovider.cloud.ubuntu;

import com.ubuntuone.api.files.model.U1Directory;
import com.ubuntuone.api.files.model.U1File;

public class UbuntuMode {
	private U1File u1File;
	private U1Directory u1Dir;
	/**
	 * Nothing here ties this string to which of the two objects is set, or keeps both from being
	 * set at once.
	 */
	private String Type;
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public U1File getU1File() {
		return u1File;
	}
	public void setU1File(U1File u1File) {
		this.u1File = u1File;
	}
	public U1Directory getU1Dir() {
		return u1Dir;
	}
	public void setU1Dir(U1Directory u1Dir) {
		this.u1Dir = u1Dir;
	}
	@Override
	public String toString() {
		return "UbuntuMode [u1File=" + u1File + ", u1Dir=" + u1Dir + ", Type="
				+ Type + "]";
	}
}
