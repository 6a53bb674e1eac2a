package obbetra.filexpert.view.activity.sync.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import obbetra.filexpert.R;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.util.PermissionUtils;

/**
 * Tells that a sync of the data type left files out because they are over the size limit of the
 * user's level (SyncService opens it after such a sync, or posts it as a notification).
 */
public class SyncStartGuideActivity extends AppCompatActivity {

    public static Intent startSelf(Context context, int dataId, int skippedCount) {
        Intent intent = new Intent(context, SyncStartGuideActivity.class);
        intent.putExtra("data_id", dataId);
        intent.putExtra("skipped_count", skippedCount);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int dataId = getIntent().getIntExtra("data_id", 0);
        int count = getIntent().getIntExtra("skipped_count", 0);
        // The same text as SyncService's notification: data name, count, size limit.
        String message = getString(R.string.wo)
                .replaceFirst("&", getString(PermissionUtils.getLabelMap().get(dataId)))
                .replaceFirst("&", String.valueOf(count))
                .replace("&", SyncManager.getSizeLimitText());
        new AlertDialog.Builder(this).setTitle(R.string.t6).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                }).show();
    }
}
