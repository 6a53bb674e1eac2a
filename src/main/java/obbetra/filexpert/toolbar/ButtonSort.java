/*
 * Toolbar action that opens the sort popup menu for the lister; the listener argument is unused,
 * and the other methods return the button's icon and label resources.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.Listeners.SortPopupMenuListener;
import obbetra.filexpert.R;

public class ButtonSort {

    public static void handle(FileLister fl, final ToolbarEventListener listener) {
        SortPopupMenuListener.showMenu(fl);
    }

    /**
     * Found through reflection on "Button" + "Sort" by ToolbarCustomization, so keep it static and
     * without arguments.
     */
    public static int getImageResource() {
        return R.drawable.btn_tb_sort;
    }

    public static int getDisplayNameResourceId() {
        return R.string.sort;
    }

    public static int getImageIdPressed() {
        return R.drawable.menu_sort_press;
    }

    public static int getImageIdNormal() {
        return R.drawable.menu_sort_normal;
    }
}
