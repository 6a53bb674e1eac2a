package obbetra.filexpertcore.sync;

/**
 * Intent extras of the sync screens. A sync is named by its provider (data id) and its account:
 * every screen hands both on under the same two keys, whatever name the code uses for them.
 */
public class SyncExtras {
    public static final String SYNC_TYPE = "data_id";
    public static final String SYNC_MODE = "account_id";
    public static final String KEY_PLUGIN_ID = SYNC_TYPE;
    public static final String KEY_SYNC_MODE = SYNC_MODE;
    public static final String EXTRA_CONTENT_PROVIDER_ID = SYNC_TYPE;
    public static final String EXTRA_ACCOUNT_ID = SYNC_MODE;
    public static final String KEY_LOCAL_PATH = "local_path";
    public static final String KEY_NET_PATH = "net_path";
    public static final String KEY_NET_URI = "net_uri";
    public static final String KEY_FIRST_SYNC = "first_sync";
}
