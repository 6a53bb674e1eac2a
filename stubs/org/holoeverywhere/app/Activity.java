package org.holoeverywhere.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.MenuWrapper;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

/**
 * Stand-in for HoloEverywhere 1.6's Activity: a support FragmentActivity with ActionBarSherlock's
 * action bar, options menu and action modes, whose layouts build HoloEverywhere widgets for plain
 * tags.
 */
public class Activity extends android.support.v4.app.FragmentActivity {
    private ActionBar mActionBar;
    private LayoutInflater mInflater;

    public ActionBar getSupportActionBar() {
        if (mActionBar == null) mActionBar = new ActionBar(this);
        return mActionBar;
    }

    public MenuInflater getSupportMenuInflater() {
        return new MenuInflater(getMenuInflater());
    }

    public LayoutInflater getLayoutInflater() {
        if (mInflater == null) mInflater = LayoutInflater.from(super.getLayoutInflater());
        return mInflater;
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return PreferenceManager.wrap(super.getSharedPreferences(name, mode));
    }

    public ActionMode startActionMode(ActionMode.Callback callback) {
        return ActionMode.start(this, callback);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(parent, name, context, attrs);
        return view != null ? view : LayoutInflater.createHoloView(name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        boolean show = onCreateOptionsMenu(MenuWrapper.wrap(menu));
        return super.onCreateOptionsMenu(menu) | show;
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        boolean show = onPrepareOptionsMenu(MenuWrapper.wrap(menu));
        return super.onPrepareOptionsMenu(menu) && show;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onOptionsItemSelected(MenuWrapper.wrap(item)) || super.onOptionsItemSelected(item);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
