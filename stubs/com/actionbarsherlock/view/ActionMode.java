package com.actionbarsherlock.view;

import android.app.Activity;
import android.view.View;

import com.actionbarsherlock.internal.MenuWrapper;

/**
 * Stand-in for ActionBarSherlock 4.4's ActionMode, over the platform action mode it wraps.
 */
public class ActionMode {

    /** Callbacks of an action mode, with Sherlock menus. */
    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    private android.view.ActionMode mMode;
    private final Activity mActivity;

    private ActionMode(Activity activity) {
        mActivity = activity;
    }

    /** Starts an action mode on the activity's window; null when the window gives none. */
    public static ActionMode start(Activity activity, final Callback callback) {
        final ActionMode mode = new ActionMode(activity);
        android.view.ActionMode platform = activity.startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode m, android.view.Menu menu) {
                mode.mMode = m;
                return callback.onCreateActionMode(mode, MenuWrapper.wrap(menu));
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode m, android.view.Menu menu) {
                mode.mMode = m;
                return callback.onPrepareActionMode(mode, MenuWrapper.wrap(menu));
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode m, android.view.MenuItem item) {
                return callback.onActionItemClicked(mode, MenuWrapper.wrap(item));
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode m) {
                callback.onDestroyActionMode(mode);
            }
        });
        if (platform == null) {
            return null;
        }
        mode.mMode = platform;
        return mode;
    }

    public void setTitle(CharSequence title) {
        mMode.setTitle(title);
    }

    public void setTitle(int resId) {
        mMode.setTitle(resId);
    }

    public void setSubtitle(CharSequence subtitle) {
        mMode.setSubtitle(subtitle);
    }

    public CharSequence getTitle() {
        return mMode.getTitle();
    }

    public void setCustomView(View view) {
        mMode.setCustomView(view);
    }

    public void invalidate() {
        mMode.invalidate();
    }

    public void finish() {
        mMode.finish();
    }

    public Menu getMenu() {
        return MenuWrapper.wrap(mMode.getMenu());
    }

    public MenuInflater getMenuInflater() {
        return new MenuInflater(mMode.getMenuInflater());
    }
}
