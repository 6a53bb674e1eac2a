package obbetra.filexpert.dataprovider.cloud.skydrive.object;

import org.json.JSONObject;

/**
 * One item of a SkyDrive listing, read from its JSON: id, name, parent_id and type ("folder",
 * "album", "file", "photo", "audio", "video").
 */
public class SkyDriveObject {
	protected final JSONObject mObject;

	public SkyDriveObject(JSONObject object) {
		mObject = object;
	}

	/** The object of the class its "type" names. */
	public static SkyDriveObject create(JSONObject object) {
		String type = object.optString("type");
		if ("file".equals(type)) {
			return new SkyDriveFile(object);
		} else if ("photo".equals(type)) {
			return new SkyDrivePhoto(object);
		} else if ("audio".equals(type)) {
			return new SkyDriveAudio(object);
		} else if ("video".equals(type)) {
			return new SkyDriveVideo(object);
		} else if ("folder".equals(type) || "album".equals(type)) {
			return new SkyDriveFolder(object);
		}
		return new SkyDriveObject(object);
	}

	public String getId() {
		return mObject.optString("id");
	}

	public String getName() {
		return mObject.optString("name");
	}

	public String getParentId() {
		return mObject.optString("parent_id");
	}

	public String getType() {
		return mObject.optString("type");
	}
}
