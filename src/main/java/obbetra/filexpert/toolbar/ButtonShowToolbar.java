/*
 * Toolbar action that shows the toolbar, saves the resulting visibility flag and refreshes the
 * lister; the other methods give its button resources.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonShowToolbar {

    public static void handle(FileLister fl, ToolbarEventListener listener) {
        fl.showToolbar();
        // Runs after showToolbar so it stores whatever value of mShowToolbar that call left, not
        // the value from before it.
        fl.mSettings.setShowToolBarState(fl.mShowToolbar);
        fl.refresh();
    }

    public static int getImageResource() {
        return R.drawable.btn_tb_showtb;
    }

    public static int getDisplayNameResourceId() {
        return R.string.show_toolbar;
    }

    public static int getImageIdPressed() {
        return R.drawable.menu_show_tb_press;
    }

    public static int getImageIdNormal() {
        return R.drawable.menu_show_tb_normal;
    }
}
