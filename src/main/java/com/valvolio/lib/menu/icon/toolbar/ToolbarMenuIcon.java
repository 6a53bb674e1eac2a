package com.valvolio.lib.menu.icon.toolbar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.valvolio.lib.menu.MenuIconDrawable;

/**
 * Puts a MenuIconDrawable as the navigation icon of the toolbar whose id getToolbarViewId gives,
 * and keeps its state across animateIconState, saveState and restoreState.
 */
public abstract class ToolbarMenuIcon {
    private static final String STATE_KEY = "toolbar_menu_icon_state";
    private final Activity activity;
    private final MenuIconDrawable drawable;

    public ToolbarMenuIcon(Activity activity, int color, MenuIconDrawable.Stroke stroke, boolean rtl) {
        this.activity = activity;
        this.drawable = new MenuIconDrawable(color, stroke, activity.getResources().getDisplayMetrics().density);
        attach();
    }

    public abstract int getToolbarViewId();

    private void attach() {
        Toolbar toolbar = (Toolbar) activity.findViewById(getToolbarViewId());
        if (toolbar != null) {
            toolbar.setNavigationIcon(drawable);
        }
    }

    public void animateIconState(MenuIconDrawable.IconState state) {
        drawable.setIconState(state);
    }

    public MenuIconDrawable.IconState getIconState() {
        return drawable.getIconState();
    }

    public void setUpdateBadge(boolean badge) {
        drawable.setBadge(badge);
    }

    public void saveState(Bundle outState) {
        outState.putString(STATE_KEY, drawable.getIconState().name());
    }

    public void restoreState(Bundle savedState) {
        if (savedState != null && savedState.getString(STATE_KEY) != null) {
            drawable.setIconState(MenuIconDrawable.IconState.valueOf(savedState.getString(STATE_KEY)));
        }
    }
}
