package com.actionbarsherlock.internal;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Part of the ActionBarSherlock 4.4 stand-in: a Sherlock {@link Menu} over a platform menu, and
 * a Sherlock {@link MenuItem} over a platform item.
 */
public class MenuWrapper implements Menu {
    private final android.view.Menu mMenu;

    MenuWrapper(android.view.Menu menu) {
        mMenu = menu;
    }

    public static Menu wrap(android.view.Menu menu) {
        return menu == null ? null : new MenuWrapper(menu);
    }

    public static MenuItem wrap(android.view.MenuItem item) {
        return item == null ? null : new Item(item);
    }

    @Override public MenuItem add(int titleRes) { return wrap(mMenu.add(titleRes)); }
    @Override public MenuItem add(CharSequence title) { return wrap(mMenu.add(title)); }
    @Override public MenuItem add(int groupId, int itemId, int order, int titleRes) { return wrap(mMenu.add(groupId, itemId, order, titleRes)); }
    @Override public MenuItem add(int groupId, int itemId, int order, CharSequence title) { return wrap(mMenu.add(groupId, itemId, order, title)); }
    @Override public MenuItem findItem(int id) { return wrap(mMenu.findItem(id)); }
    @Override public MenuItem getItem(int index) { return wrap(mMenu.getItem(index)); }
    @Override public int size() { return mMenu.size(); }
    @Override public void clear() { mMenu.clear(); }
    @Override public void removeItem(int id) { mMenu.removeItem(id); }
    @Override public void removeGroup(int groupId) { mMenu.removeGroup(groupId); }
    @Override public void setGroupVisible(int group, boolean visible) { mMenu.setGroupVisible(group, visible); }
    @Override public void setGroupEnabled(int group, boolean enabled) { mMenu.setGroupEnabled(group, enabled); }
    @Override public boolean hasVisibleItems() { return mMenu.hasVisibleItems(); }
    @Override public void close() { mMenu.close(); }
    @Override public android.view.Menu unwrap() { return mMenu; }

    static final class Item implements MenuItem {
        private final android.view.MenuItem mItem;

        Item(android.view.MenuItem item) {
            mItem = item;
        }

        @Override public int getItemId() { return mItem.getItemId(); }
        @Override public int getGroupId() { return mItem.getGroupId(); }
        @Override public CharSequence getTitle() { return mItem.getTitle(); }
        @Override public MenuItem setTitle(CharSequence title) { mItem.setTitle(title); return this; }
        @Override public MenuItem setTitle(int title) { mItem.setTitle(title); return this; }
        @Override public MenuItem setIcon(int iconRes) { mItem.setIcon(iconRes); return this; }
        @Override public MenuItem setIcon(Drawable icon) { mItem.setIcon(icon); return this; }
        @Override public Drawable getIcon() { return mItem.getIcon(); }
        @Override public MenuItem setVisible(boolean visible) { mItem.setVisible(visible); return this; }
        @Override public boolean isVisible() { return mItem.isVisible(); }
        @Override public MenuItem setEnabled(boolean enabled) { mItem.setEnabled(enabled); return this; }
        @Override public boolean isEnabled() { return mItem.isEnabled(); }
        @Override public MenuItem setCheckable(boolean checkable) { mItem.setCheckable(checkable); return this; }
        @Override public MenuItem setChecked(boolean checked) { mItem.setChecked(checked); return this; }
        @Override public boolean isChecked() { return mItem.isChecked(); }
        @Override public MenuItem setIntent(Intent intent) { mItem.setIntent(intent); return this; }
        @Override public Intent getIntent() { return mItem.getIntent(); }
        @Override public void setShowAsAction(int actionEnum) { mItem.setShowAsAction(actionEnum); }
        @Override public MenuItem setActionView(View view) { mItem.setActionView(view); return this; }
        @Override public View getActionView() { return mItem.getActionView(); }
        @Override public boolean hasSubMenu() { return mItem.hasSubMenu(); }
        @Override public SubMenu getSubMenu() { return mItem.hasSubMenu() ? new Sub(mItem.getSubMenu()) : null; }
        @Override public android.view.MenuItem unwrap() { return mItem; }
    }

    static final class Sub extends MenuWrapper implements SubMenu {
        private final android.view.SubMenu mSubMenu;

        Sub(android.view.SubMenu subMenu) {
            super(subMenu);
            mSubMenu = subMenu;
        }

        @Override public MenuItem getItem() { return wrap(mSubMenu.getItem()); }
    }
}
