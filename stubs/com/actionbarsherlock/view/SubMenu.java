package com.actionbarsherlock.view;

/** Stand-in for ActionBarSherlock 4.4's SubMenu: a {@link Menu} under an item. */
public interface SubMenu extends Menu {
    MenuItem getItem();
}
