/*
 * Toolbar action that starts a search from the lister's current path, with the icon and label
 * resources used to draw its button; handle ignores the listener.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonSearch {

    public static void handle(FileLister fl, ToolbarEventListener listener) {
        fl.searchProcess(fl.getCurrentPath());
    }

    /**
     * ToolbarCustomization calls this by reflection as "Button" + "Search", so it must stay
     * public, static and free of parameters.
     */
    public static int getImageResource() {
        return R.drawable.btn_search_icon;
    }

    public static int getDisplayNameResourceId() {
        return R.string.search;
    }

    public static int getImageIdPressed() {
        return R.drawable.btn_search_pressed;
    }

    public static int getImageIdNormal() {
        return R.drawable.btn_search_normal;
    }
}
