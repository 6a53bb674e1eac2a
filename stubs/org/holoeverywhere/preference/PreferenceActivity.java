package org.holoeverywhere.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.internal.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.LayoutInflater;

/**
 * Stand-in for HoloEverywhere 1.6's PreferenceActivity: the platform PreferenceActivity whose
 * preferences are this library's {@link Preference}s, with ActionBarSherlock's action bar and
 * options menu.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {
    private ActionBar mActionBar;

    public ActionBar getSupportActionBar() {
        if (mActionBar == null) mActionBar = new ActionBar(this);
        return mActionBar;
    }

    public MenuInflater getSupportMenuInflater() {
        return new MenuInflater(getMenuInflater());
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return (Preference) super.findPreference(key);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        View view = super.onCreateView(parent, name, context, attrs);
        return view != null ? view : LayoutInflater.createHoloView(name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        return onCreateOptionsMenu(MenuWrapper.wrap(menu));
    }

    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        return onPrepareOptionsMenu(MenuWrapper.wrap(menu));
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
