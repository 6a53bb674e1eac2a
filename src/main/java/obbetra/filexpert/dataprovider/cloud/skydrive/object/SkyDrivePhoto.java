package obbetra.filexpert.dataprovider.cloud.skydrive.object;

import org.json.JSONObject;

/** A SkyDrive item of type "photo"; its size is in bytes. */
public class SkyDrivePhoto extends SkyDriveObject {
	public SkyDrivePhoto(JSONObject object) {
		super(object);
	}

	public long getSize() {
		return mObject.optLong("size");
	}
}
