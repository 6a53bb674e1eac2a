/*
 * Holds one shared table from integer codes to one of four numbered actions: retry,
 * reauthenticate, log in or show an error.
 */
package obbetra.filexpert.view.activity.net.account;

import android.util.SparseIntArray;

public class NetErrorCodes {
    public static int ACTION_RETRY = 0;
    public static int ACTION_REAUTH = 1;
    public static int ACTION_LOGIN = 2;
    public static int ACTION_ERROR = 3;

    // Maps network type ids to the action to take
    private static SparseIntArray errorActionMap = new SparseIntArray() {
        {
            put(12800, ACTION_RETRY);
            put(14592, ACTION_REAUTH);
            put(13056, ACTION_LOGIN);
            put(12544, ACTION_ERROR);
            put(13312, ACTION_ERROR);
            put(13568, ACTION_ERROR);
            put(14080, ACTION_ERROR);
            put(14336, ACTION_ERROR);
            put(13824, ACTION_ERROR);
            put(14593, ACTION_ERROR);
            put(14594, ACTION_ERROR);
        }
    };

    /**
     * Returns the live table, not a copy. A code with no entry reads as 0 from get(key), which is
     * the same value as ACTION_RETRY.
     */
    public static SparseIntArray getErrorActionMap() {
        return errorActionMap;
    }
}
