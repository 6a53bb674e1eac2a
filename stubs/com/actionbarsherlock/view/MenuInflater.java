package com.actionbarsherlock.view;

import android.content.Context;

/**
 * Stand-in for ActionBarSherlock 4.4's MenuInflater: inflates a menu resource into a Sherlock
 * {@link Menu} through the platform inflater.
 */
public class MenuInflater {
    private final android.view.MenuInflater mInflater;

    public MenuInflater(Context context) {
        this(new android.view.MenuInflater(context));
    }

    public MenuInflater(android.view.MenuInflater inflater) {
        mInflater = inflater;
    }

    public void inflate(int menuRes, Menu menu) {
        mInflater.inflate(menuRes, menu.unwrap());
    }
}
