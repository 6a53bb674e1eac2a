/*
 * Shows a download-failed dialog saying there is not enough space, with only a cancel button.
 * Cancel and key handling go to listener classes that receive this activity. Unlike the other
 * download dialogs it never calls setCanceledOnTouchOutside, and it reads nothing from the intent.
 */
package obbetra.filexpert.activity.download;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.appsflyer.AppsFlyerLib;

import obbetra.filexpert.R;
import obbetra.filexpertcore.dialog.FeDialog;

public class DownloadSpaceDialogActivity extends AppCompatActivity {

    private FeDialog.Builder dialogBuilder;
    public FeDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate, so the feature is set before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        dialogBuilder = new FeDialog.Builder(this);
        dialogBuilder.setTitle(R.string.download_failed);
        dialogBuilder.setMessage(R.string.download_space_less);
        dialogBuilder.setNegativeButton(R.string.cancel, new SpaceCancelListener(this));

        dialog = dialogBuilder.create();
        dialog.setOnKeyListener(new SpaceKeyListener(this));
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppsFlyerLib.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppsFlyerLib.onActivityPause(this);
    }

}
