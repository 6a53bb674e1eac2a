package obbetra.filexpert.activity.download;

import android.content.Intent;
import android.view.View;

/** A tap on the finished dialog's folder opens the download screen at its finished page. */
class DestPathClickListener implements View.OnClickListener {
    private final DownloadFininshActivity activity;

    DestPathClickListener(DownloadFininshActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, FeDownloaderActivity.class);
        intent.putExtra("intent_download_suss", true);
        activity.startActivity(intent);
        activity.dialog.dismiss();
        activity.finish();
    }
}
