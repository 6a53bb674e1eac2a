package obbetra.filexpert.dataprovider.cloud.skydrive.object;

import org.json.JSONObject;

/** A SkyDrive item of type "video"; its size is in bytes. */
public class SkyDriveVideo extends SkyDriveObject {
	public SkyDriveVideo(JSONObject object) {
		super(object);
	}

	public long getSize() {
		return mObject.optLong("size");
	}
}
