package obbetra.filexpert.activity.download;

/** As SpaceCancelListener, for DownloadFininshActivity. */
class FinishCancelListener extends SpaceCancelListener {

    FinishCancelListener(DownloadFininshActivity activity) {
        super(activity);
    }
}
