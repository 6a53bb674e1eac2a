/*
 * Holds Box login state: it starts the Box authentication activity when a login is forced or no
 * token is known, stores a token per server uuid in the lister settings, and caches one token with
 * the uuid it belongs to in static fields. getAuthToken serves that cache and rereads the settings
 * when a different uuid is asked for. saveAuthToken writes both the settings and the cache, then
 * on a background thread fetches the account login to update the server entry and refreshes the
 * lister. The settings key is the localized Box label followed by the uuid.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.boxnet;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.DAO.User;
import com.box.androidlib.activities.BoxAuthentication;

import java.io.IOException;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class BoxnetUtil {

    public static final String API_KEY = "YOUR_BOXNET_API_KEY";
    private static String authToken;
    private static String authTokenUuid;
    public static String mUuid;

    public static void startBoxnetLoginProcess(Activity parent,
            boolean forceLogin, String uuid) {
        // Records the uuid of this login attempt before either branch runs.
        mUuid = uuid;
        if (forceLogin || getAuthToken(uuid) == null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setClass(parent, BoxAuthentication.class);
            i.putExtra("API_KEY", API_KEY);
            // The result comes back to the parent's onActivityResult with request code 299.
            parent.startActivityForResult(i, 299);
        } else {
            // The parent must be a FileLister here, or the cast throws.
            FileLister l = (FileLister) parent;
            l.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 21);
        }
    }

    /**
     * Returns null when the account call throws IOException, because the exception is swallowed.
     */
    public static User getUser(String uuid) {
        User user = null;
        try {
            user = BoxSynchronous.getInstance4FE()
                    .getAccountInfo(getAuthToken(uuid)).getUser();
        } catch (IOException e) {
        }
        return user;
    }

    public static void saveAuthToken(final String authToken, final String uuid) {
        FileLister
                .getInstance()
                .mSettings.setAuthToken(
                        FileLister.getInstance().getString(R.string.boxnet)
                                + uuid, authToken);
        // Updating the cache pair here makes a later getAuthToken(uuid) return the new token
        // without rereading the settings.
        BoxnetUtil.authToken = authToken;
        BoxnetUtil.authTokenUuid = uuid;
        // The account lookup runs off the calling thread; updateCache and refresh run even when no
        // user came back.
        new Thread() {
            public void run() {
                User user = BoxnetUtil.getUser(uuid);
                if (user != null) {
                    NetworkServerMgr.update(uuid, user.getLogin());
                }
                NetworkServerMgr.updateCache();
                FileLister.getInstance().refresh();
            }
        }.start();
    }

    public static String getAuthToken(String uuid) {
        // The static token is returned only for the uuid it was loaded for. The stored setting is
        // read while the field is null or belongs to another uuid.
        if (authToken == null || !TextUtils.equals(uuid, authTokenUuid)) {
            // Check to see if we've already authenticated this app.
            // If so, grab their stored auth token to make requests
            // on their behalf.

            authToken = FileLister
                    .getInstance()
                    .mSettings.getAuthToken(
                            FileLister.getInstance().getString(R.string.boxnet)
                                    + uuid);
            // The uuid is recorded even when the stored token is null, so the next call with this
            // uuid rereads settings because authToken is still null.
            authTokenUuid = uuid;
        }
        return authToken;
    }

}
