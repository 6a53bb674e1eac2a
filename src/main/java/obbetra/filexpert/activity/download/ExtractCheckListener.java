package obbetra.filexpert.activity.download;

import android.content.DialogInterface;

import java.io.File;

import obbetra.filexpert.helper.FileOpener;

/** The finished dialog's view button: the downloaded file opens in the app chosen for its type. */
class ExtractCheckListener implements DialogInterface.OnClickListener {
    private final DownloadFininshActivity activity;

    ExtractCheckListener(DownloadFininshActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String fileName = activity.getIntent().getStringExtra("fileName");
        dialog.dismiss();
        FileOpener.openLocalFile(activity, new File(activity.destPath, fileName).getPath(), fileName);
        activity.finish();
    }
}
