package obbetra.filexpert.dataprovider.cloud.skydrive.object;

import org.json.JSONObject;

/** A SkyDrive folder or album. */
public class SkyDriveFolder extends SkyDriveObject {
	public SkyDriveFolder(JSONObject object) {
		super(object);
	}
}
