package com.handmark.pulltorefresh.library;

/** Stand-in for Android-PullToRefresh's ILoadingLayout: the texts of the pull header. */
public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
