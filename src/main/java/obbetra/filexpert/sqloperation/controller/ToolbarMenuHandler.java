/*
 * Keeps a toolbar and its host activity and takes selected menu items, switching on each item's
 * id.
 */
package obbetra.filexpert.sqloperation.controller;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class ToolbarMenuHandler {
    private Toolbar toolbar;
    private Activity activity;

    public ToolbarMenuHandler(Toolbar toolbar, Activity activity) {
        this.toolbar = toolbar;
        this.activity = activity;
    }

    public void onMenuItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        }
    }
}
