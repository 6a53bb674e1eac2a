package obbetra.filexpert.view.activity.sync.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import obbetra.filexpert.R;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.view.activity.sync.setting.SyncGuideActivity;
import obbetra.filexpert.view.activity.sync.setting.SyncSettingActivity;

/**
 * Opens the sync screens of an account (dataId, accountId): its settings, the guide that sets
 * its pair, and the cue that offers sync.
 */
public class SyncViewHelper {

    /** The guide that sets the pair of (dataId, accountId) to the two folders. */
    public static Intent getStartSyncIntent(Context context, int dataId, int accountId,
                                            String localPath, String remotePath) {
        Intent intent = new Intent(context, SyncGuideActivity.class);
        intent.putExtra("data_id", dataId);
        intent.putExtra("account_id", accountId);
        intent.putExtra("syncFlagKey", SyncManager.addIds(dataId, accountId));
        intent.putExtra("localFilePathKey", localPath);
        intent.putExtra("netFilePathKey", remotePath);
        return intent;
    }

    public static void showStartSyncSetting(Activity activity, int dataId, int accountId) {
        Intent intent = new Intent(activity, SyncSettingActivity.class);
        intent.putExtra("data_id", dataId);
        intent.putExtra("account_id", accountId);
        intent.putExtra("syncFlagKey", SyncManager.addIds(dataId, accountId));
        activity.startActivity(intent);
    }

    /**
     * Offers sync for the account; the time it is shown is stored, so that SyncManager.isCueSyncDue
     * holds the next cue back for a week.
     */
    public static void showCueSync(final Activity activity, final int dataId, final int accountId) {
        SyncManager.setCueSyncTime(dataId, accountId);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sync_settings)
                .setMessage(R.string.sync_cue_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showStartSyncSetting(activity, dataId, accountId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
