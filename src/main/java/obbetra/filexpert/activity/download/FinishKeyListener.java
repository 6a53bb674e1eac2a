package obbetra.filexpert.activity.download;

/** As SpaceKeyListener, for DownloadFininshActivity. */
class FinishKeyListener extends SpaceKeyListener {

    FinishKeyListener(DownloadFininshActivity activity) {
        super(activity);
    }
}
