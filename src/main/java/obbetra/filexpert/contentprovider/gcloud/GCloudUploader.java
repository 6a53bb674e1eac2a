package obbetra.filexpert.contentprovider.gcloud;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import obbetra.filexpert.model.implement.net.gcloud.CloudClient;
import obbetra.filexpert.util2.HttpUtils;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stores a local file in an account's cloud: creates it under its category, puts its bytes to the
 * UploadUrl the answer names and completes it (the calls CloudClient's backup makes).
 */
class GCloudUploader {
    GCloudUploader(Context context) {
    }

    /** The category a file of this name is stored under. */
    static String getFolder(String title) {
        return CloudClient.getCategoryByMime(title);
    }

    /** True once the file at localPath is stored as title in the folder of the token's account. */
    boolean upload(String localPath, String title, String token, String folder, int id) throws JSONException {
        File file = new File(localPath);
        JSONObject created = CloudClient.postStorage(token, folder, "create",
                new JSONObject().put("Name", title).put("Size", file.length()));
        if (CloudClient.parseStatusCode(created) != 0) {
            return false;
        }
        Response response = HttpUtils.syncPut(created.optString("UploadUrl"), new String[]{"Token", token},
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        if (response == null || !response.isSuccessful()) {
            if (response != null) {
                response.close();
            }
            return false;
        }
        response.close();
        JSONObject done = CloudClient.postStorage(token, folder, "update", new JSONObject().put("Id", created.optString("Id")));
        return CloudClient.parseStatusCode(done) == 0;
    }
}
