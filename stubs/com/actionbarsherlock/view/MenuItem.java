package com.actionbarsherlock.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for ActionBarSherlock 4.4's MenuItem, over the platform {@link android.view.MenuItem}
 * it wraps.
 */
public interface MenuItem {
    int SHOW_AS_ACTION_NEVER = android.view.MenuItem.SHOW_AS_ACTION_NEVER;
    int SHOW_AS_ACTION_IF_ROOM = android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM;
    int SHOW_AS_ACTION_ALWAYS = android.view.MenuItem.SHOW_AS_ACTION_ALWAYS;
    int SHOW_AS_ACTION_WITH_TEXT = android.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT;

    int getItemId();

    int getGroupId();

    CharSequence getTitle();

    MenuItem setTitle(CharSequence title);

    MenuItem setTitle(int title);

    MenuItem setIcon(int iconRes);

    MenuItem setIcon(Drawable icon);

    Drawable getIcon();

    MenuItem setVisible(boolean visible);

    boolean isVisible();

    MenuItem setEnabled(boolean enabled);

    boolean isEnabled();

    MenuItem setCheckable(boolean checkable);

    MenuItem setChecked(boolean checked);

    boolean isChecked();

    MenuItem setIntent(Intent intent);

    Intent getIntent();

    void setShowAsAction(int actionEnum);

    MenuItem setActionView(View view);

    View getActionView();

    boolean hasSubMenu();

    SubMenu getSubMenu();

    /** The platform item this one stands over. */
    android.view.MenuItem unwrap();
}
