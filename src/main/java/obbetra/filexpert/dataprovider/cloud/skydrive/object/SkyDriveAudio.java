package obbetra.filexpert.dataprovider.cloud.skydrive.object;

import org.json.JSONObject;

/** A SkyDrive item of type "audio"; its size is in bytes. */
public class SkyDriveAudio extends SkyDriveObject {
	public SkyDriveAudio(JSONObject object) {
		super(object);
	}

	public long getSize() {
		return mObject.optLong("size");
	}
}
