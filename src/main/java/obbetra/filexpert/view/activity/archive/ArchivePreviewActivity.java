/*
 * Acts as a pass-through entry point that never shows its own screen. On creation it counts an
 * event, works out an archive path from the launching intent, then closes itself and starts
 * MainActivity with that path and an action type as extras. Subclasses override the two hooks to
 * change the counted event and the action code without touching the path logic.
 */
package obbetra.filexpert.view.activity.archive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.home.MainActivity;

public class ArchivePreviewActivity extends AppCompatActivity {
    protected void logPreviewEvent() {
        StatsCollector.countEvent(414);
    }

    protected int getActionType() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logPreviewEvent();

        Intent mainIntent = new Intent(this, MainActivity.class);

        Intent passedIntent = getIntent();
        if (passedIntent != null) {
            String zipPath = passedIntent.getStringExtra("archive_file_name");

            if (zipPath == null) {
                String dataStr = passedIntent.getDataString();
                if (dataStr != null) {
                    if (dataStr.contains("content://")) {
                        zipPath = FileUtils.getPathFromIntent(this, getIntent());
                    } else {
                        zipPath = Uri.decode(dataStr).replace("file://", "");
                    }
                }
            }

            // When no path is found, MainActivity is still started, just without these extras.
            if (zipPath != null) {
                Bundle args = new Bundle();
                args.putInt("new_intent_action", getActionType());
                args.putString("new_intent_path", zipPath);

                mainIntent.putExtras(args);
            }
        }

        // Finishing first keeps this screen off the back stack; the main screen is started in
        // every case.
        finish();

        startActivity(mainIntent);
    }
}
