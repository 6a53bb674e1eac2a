package com.actionbarsherlock.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for ActionBarSherlock 4.4's ActionBar. It drives the window's platform action bar
 * when the theme gives one; the title always goes to the activity, and the shown/hidden state
 * and subtitle are kept here so they read back as set when the theme has no bar.
 */
public class ActionBar {
    public static final int NAVIGATION_MODE_STANDARD = android.app.ActionBar.NAVIGATION_MODE_STANDARD;
    public static final int NAVIGATION_MODE_LIST = android.app.ActionBar.NAVIGATION_MODE_LIST;
    public static final int NAVIGATION_MODE_TABS = android.app.ActionBar.NAVIGATION_MODE_TABS;
    public static final int DISPLAY_SHOW_HOME = android.app.ActionBar.DISPLAY_SHOW_HOME;
    public static final int DISPLAY_HOME_AS_UP = android.app.ActionBar.DISPLAY_HOME_AS_UP;
    public static final int DISPLAY_SHOW_TITLE = android.app.ActionBar.DISPLAY_SHOW_TITLE;
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final Activity mActivity;
    private boolean mShowing = true;
    private CharSequence mSubtitle;
    private int mDisplayOptions = DISPLAY_SHOW_HOME | DISPLAY_SHOW_TITLE;

    public ActionBar(Activity activity) {
        mActivity = activity;
    }

    private android.app.ActionBar bar() {
        return mActivity.getActionBar();
    }

    public void setTitle(CharSequence title) {
        mActivity.setTitle(title);
    }

    public void setTitle(int resId) {
        mActivity.setTitle(resId);
    }

    public CharSequence getTitle() {
        return mActivity.getTitle();
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitle = subtitle;
        if (bar() != null) bar().setSubtitle(subtitle);
    }

    public void setSubtitle(int resId) {
        setSubtitle(mActivity.getText(resId));
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    private void setOption(int option, boolean on) {
        mDisplayOptions = on ? (mDisplayOptions | option) : (mDisplayOptions & ~option);
        if (bar() != null) bar().setDisplayOptions(mDisplayOptions);
    }

    public void setDisplayOptions(int options) {
        mDisplayOptions = options;
        if (bar() != null) bar().setDisplayOptions(options);
    }

    public int getDisplayOptions() {
        return mDisplayOptions;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        setOption(DISPLAY_HOME_AS_UP, showHomeAsUp);
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        setOption(DISPLAY_SHOW_HOME, showHome);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        setOption(DISPLAY_SHOW_TITLE, showTitle);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        setOption(DISPLAY_SHOW_CUSTOM, showCustom);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        if (bar() != null) bar().setHomeButtonEnabled(enabled);
    }

    public void setCustomView(View view) {
        if (bar() != null) bar().setCustomView(view);
    }

    public void setIcon(int resId) {
        if (bar() != null) bar().setIcon(resId);
    }

    public void setIcon(Drawable icon) {
        if (bar() != null) bar().setIcon(icon);
    }

    public void setBackgroundDrawable(Drawable d) {
        if (bar() != null) bar().setBackgroundDrawable(d);
    }

    public void setNavigationMode(int mode) {
        if (bar() != null) bar().setNavigationMode(mode);
    }

    public void show() {
        mShowing = true;
        if (bar() != null) bar().show();
    }

    public void hide() {
        mShowing = false;
        if (bar() != null) bar().hide();
    }

    public boolean isShowing() {
        return bar() != null ? bar().isShowing() : mShowing;
    }

    public int getHeight() {
        return bar() != null ? bar().getHeight() : 0;
    }
}
