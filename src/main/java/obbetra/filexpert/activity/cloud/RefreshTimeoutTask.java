package obbetra.filexpert.activity.cloud;

/** Ends a cloud page's pull-to-refresh that no load has ended within its time. */
class RefreshTimeoutTask implements Runnable {
    private final CloudFragment fragment;

    RefreshTimeoutTask(CloudFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.getSwipeContainer() != null) {
            fragment.getSwipeContainer().setRefreshing(false);
            fragment.getEmptySwipeContainer().setRefreshing(false);
        }
    }
}
