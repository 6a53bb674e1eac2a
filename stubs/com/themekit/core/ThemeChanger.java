package com.themekit.core;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.themekit.core.setter.ThemeViewSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the theme kit's theme changer (the "Colorful" theme switcher): setTheme(id) sets
 * the theme on the activity and re-colours every registered view from the new theme's attributes.
 */
public class ThemeChanger {
    private final Activity mActivity;
    private final Fragment mFragment;
    private final List<ThemeViewSetter> mSetters;

    ThemeChanger(Activity activity, Fragment fragment, List<ThemeViewSetter> setters) {
        mActivity = activity;
        mFragment = fragment;
        mSetters = setters;
    }

    public void setTheme(int themeId) {
        Activity activity = mActivity != null ? mActivity : mFragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.setTheme(themeId);
        for (ThemeViewSetter setter : mSetters) {
            setter.apply(activity.getTheme());
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private final Fragment mFragment;
        private final List<ThemeViewSetter> mSetters = new ArrayList<>();
        private ThemeViewSetter mWindowSetter;

        public Builder(Activity activity) {
            mActivity = activity;
            mFragment = null;
        }

        public Builder(Fragment fragment) {
            mActivity = null;
            mFragment = fragment;
        }

        public Builder addSetter(ThemeViewSetter setter) {
            mSetters.add(setter);
            return this;
        }

        private ThemeViewSetter windowSetter() {
            if (mWindowSetter == null) {
                View root = mActivity != null ? mActivity.getWindow().getDecorView() : mFragment.getView();
                mWindowSetter = new ThemeViewSetter(root, 0);
                mSetters.add(mWindowSetter);
            }
            return mWindowSetter;
        }

        /** The view of this id gets its background colour from the attribute. */
        public Builder backgroundColor(int viewId, int attr) {
            windowSetter().childBackground(viewId, attr);
            return this;
        }

        /** The text view of this id gets its text colour from the attribute. */
        public Builder textColor(int viewId, int attr) {
            windowSetter().childTextColor(viewId, attr);
            return this;
        }

        public ThemeChanger build() {
            return new ThemeChanger(mActivity, mFragment, mSetters);
        }
    }
}
