package obbetra.filexpert.contentprovider.gcloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;

import obbetra.filexpert.model.implement.net.gcloud.CloudClient;

/**
 * The cloud provider's storage calls, each with the account's own token, to the account server
 * CloudClient posts to (the accountsUrl setting). A folder is a category ("/Doc" or "Doc").
 */
class GCloudApi {

    /**
     * The category's list, {Status 200, Data: [files]}; for "all", one such object per category by
     * its lower-case name and no Status of its own.
     */
    static JSONObject listFolder(String token, String folder) {
        String category = folder.startsWith("/") ? folder.substring(1) : folder;
        JSONObject answer = CloudClient.postStorage(token, category, "list", new JSONObject());
        if (answer != null && category.equals("all")) {
            answer.remove("Status");
        }
        return answer;
    }

    static InputStream openStream(String url) {
        return CloudClient.openDownloadStream(url);
    }

    /** 1 when the server deleted the files of the category, else 0. */
    static int deleteFiles(String token, ArrayList<String> fileIds, String folder) throws JSONException {
        String category = folder.startsWith("/") ? folder.substring(1) : folder;
        JSONObject answer = CloudClient.postStorage(token, category, "delete",
                new JSONObject().put("Ids", new JSONArray(fileIds)));
        return CloudClient.parseStatusCode(answer) == 0 ? 1 : 0;
    }
}
