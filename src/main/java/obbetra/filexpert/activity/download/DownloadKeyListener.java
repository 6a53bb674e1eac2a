package obbetra.filexpert.activity.download;

/** As SpaceKeyListener, for DownloadDialogActivity. */
class DownloadKeyListener extends SpaceKeyListener {

    DownloadKeyListener(DownloadDialogActivity activity) {
        super(activity);
    }
}
