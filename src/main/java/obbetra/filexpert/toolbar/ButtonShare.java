/*
 * Toolbar action that passes the lister to the file-sharing popup menu, which then shows the share
 * choices; the remaining methods return the button's drawable and string resources.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.FileSharingMenuListener;
import obbetra.filexpert.R;

public class ButtonShare {

    public static void handle(FileLister fl, ToolbarEventListener listener) {
        FileSharingMenuListener.showMenu(fl);

    }

    /**
     * Called by reflection from ToolbarCustomization through the "Share" entry, so it must stay
     * public, static and free of parameters.
     */
    public static int getImageResource() {
        return R.drawable.btn_share_icon;
    }

    public static int getDisplayNameResourceId() {
        return R.string.share;
    }

    public static int getImageIdPressed() {
        return R.drawable.btn_share_pressed;
    }

    public static int getImageIdNormal() {
        return R.drawable.btn_share_normal;
    }
}
