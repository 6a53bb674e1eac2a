/*
 * Writes the data id, account id, stack, path and account title of a copy location into
 * preferences through PreferenceUtils, each under a fixed key.
 */
package obbetra.filexpert.view.activity.copy;

import obbetra.filexpert.util2.PreferenceUtils;

public class CopyStates {
    public CopyStates() {
    }

    public static void saveCopyState(int dataId, int accountId, String stack, String path, String accountTitle) {
        PreferenceUtils.putInt("data_id", dataId);
        PreferenceUtils.putInt("account_id", accountId);
        PreferenceUtils.putString("stack", stack);
        PreferenceUtils.putString("path", path);
        PreferenceUtils.putString("account_title", accountTitle);

    }
}
