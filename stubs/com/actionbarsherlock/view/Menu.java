package com.actionbarsherlock.view;

/**
 * Stand-in for ActionBarSherlock 4.4's Menu: the options or action-mode menu, over the platform
 * {@link android.view.Menu} it wraps.
 */
public interface Menu {
    int NONE = android.view.Menu.NONE;
    int FIRST = android.view.Menu.FIRST;

    MenuItem add(int titleRes);

    MenuItem add(CharSequence title);

    MenuItem add(int groupId, int itemId, int order, int titleRes);

    MenuItem add(int groupId, int itemId, int order, CharSequence title);

    MenuItem findItem(int id);

    MenuItem getItem(int index);

    int size();

    void clear();

    void removeItem(int id);

    void removeGroup(int groupId);

    void setGroupVisible(int group, boolean visible);

    void setGroupEnabled(int group, boolean enabled);

    boolean hasVisibleItems();

    void close();

    /** The platform menu this one stands over. */
    android.view.Menu unwrap();
}
