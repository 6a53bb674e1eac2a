package obbetra.filexpert.dataprovider.cloud.skydrive.object;

import org.json.JSONObject;

/** A SkyDrive item of type "file"; its size is in bytes. */
public class SkyDriveFile extends SkyDriveObject {
	public SkyDriveFile(JSONObject object) {
		super(object);
	}

	public long getSize() {
		return mObject.optLong("size");
	}
}
