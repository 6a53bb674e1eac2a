/*
 * Keeps one Dropbox API session for the app, tied to the server uuid it was built for.
 * startDropboxLoginProcessIfNeeded reads the stored token pair for that uuid and rebuilds the
 * session when the uuid changes. With no stored token it starts authentication; otherwise it opens
 * the root. AuthResultProcess is meant to run once the user comes back from authentication, and
 * does work only when startAuth was set by the start method. It finishes authentication, stores
 * "key secret" under the Dropbox label plus the last server's uuid, and on a background thread
 * renames that server entry to the account display name.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.dropbox;

import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class DropboxUtil {
    final private static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    final private static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    final private static Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
    /**
     * Shared session, null until the first start call builds it.
     */
    private static DropboxAPI<AndroidAuthSession> mDBApi;
    // The serverUuid that mDBApi was built for.
    private static String mSessionUuid;
    /**
     * Set only when authentication is started and cleared by the next AuthResultProcess, so later
     * calls to it do nothing until another login starts.
     */
    private static boolean startAuth = false;

    public static void startDropboxLoginProcessIfNeeded(String serverUuid) {
        String authToken = FileLister
                .getInstance()
                .mSettings.getAuthToken(
                        FileLister.getInstance().getString(R.string.dropbox)
                                + serverUuid);
        // Login state is judged only from the stored settings, not from the session.
        boolean logined = authToken != null;
        // The session is rebuilt when a different serverUuid is passed; the same one reuses it.
        if (mDBApi == null || (serverUuid == null ? mSessionUuid != null
                : !serverUuid.equals(mSessionUuid))) {
            // Example: a first call with "a" builds a session, a second "a" reuses it, and "b"
            // rebuilds it; a null uuid matches only a null mSessionUuid.
            mSessionUuid = serverUuid;
            AndroidAuthSession session;
            AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
            if (authToken == null) {
                session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
            } else {
                // The stored value must hold key and secret separated by a space, the format
                // written in AuthResultProcess, or tokens[1] throws
                // ArrayIndexOutOfBoundsException.
                String tokens[] = authToken.split(" ");
                AccessTokenPair access = new AccessTokenPair(tokens[0],
                        tokens[1]);
                session = new AndroidAuthSession(appKeys, ACCESS_TYPE, access);
            }

            mDBApi = new DropboxAPI<AndroidAuthSession>(session);
        }
        if (!logined) {
            startAuth = true;
            // Authentication is started on the FileLister instance; the result is handled later by
            // AuthResultProcess.
            mDBApi.getSession().startAuthentication(FileLister.getInstance());
        } else {
            FileLister.getInstance().gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 22);
        }
    }

    public static DropboxAPI<AndroidAuthSession> getApi() {
        return mDBApi;
    }

    public static void AuthResultProcess() {

        final DropboxAPI<AndroidAuthSession> api = getApi();
        if (api != null && startAuth
                ) {
            // Cleared before the success check, so a failed or cancelled attempt also ends the
            // pending state.
            startAuth = false;
            if (api.getSession().authenticationSuccessful()) {
                try {
                    // Required to complete auth, sets the access token on the
                    // session
                    api.getSession().finishAuthentication();

                    final AccessTokenPair tokens = api.getSession()
                            .getAccessTokenPair();
                    // The token is saved for the last server from NetworkServerDataProvider, not
                    // for mSessionUuid; with no last server, the method returns before anything is
                    // stored.
                    NetworkServerMgr.networkServer svr = NetworkServerDataProvider
                            .getLastServer();
                    if (svr == null) {
                        return;
                    }
                    final String uuid = svr.uuid;
                    // accountInfo is a network call, so it runs on its own thread; the second
                    // updateCache after the try still runs when DropboxException is thrown.
                    new Thread() {
                        public void run() {
                            try {
                                NetworkServerMgr.update(
                                        uuid,
                                        api.accountInfo()
                                                .displayName);
                                NetworkServerMgr.updateCache();
                                FileLister.getInstance().refresh();
                            } catch (DropboxException e) {
                                e.printStackTrace();
                            }
                            NetworkServerMgr.updateCache();
                        };
                    }.start();

                    if (svr != null) {
                        // Key and secret are joined with one space, which is the format
                        // startDropboxLoginProcessIfNeeded splits back apart.
                        FileLister
                                .getInstance()
                                .mSettings.setAuthToken(
                                        FileLister.getInstance().getString(
                                                R.string.dropbox)
                                                + svr.uuid,
                                        tokens.key + " " + tokens.secret);
                        FeUtil.showToastSafeWay("Success login to Dropbox!");
                        FileLister.getInstance().gotoDirGeneric("/",
                                DIR_ENTER_MODE.FORWARD, 22);
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException from finishing authentication is logged, and no
                    // token is stored.
                    Log.i("DbAuthLog", "Error authenticating", e);
                }
            }
        }
    }
}
