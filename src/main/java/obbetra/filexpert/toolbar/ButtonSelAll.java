/*
 * Toolbar action that marks every entry in the lister's contents container as selected and then
 * refreshes the lister; the other methods supply the button's icon and label resources.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonSelAll {

    public static void handle(FileLister fl, ToolbarEventListener listener) {
        fl.mContentsContainer.selectAll();
        fl.refresh();
    }

    /**
     * Reached by reflection from the "SelAll" entry in ToolbarCustomization, so keep it static and
     * without arguments.
     */
    public static int getImageResource() {
        return R.drawable.btn_tb_sel;
    }

    public static int getDisplayNameResourceId() {
        return R.string.selall;
    }

    public static int getImageIdPressed() {
        return R.drawable.menu_sel_press;
    }

    public static int getImageIdNormal() {
        return R.drawable.menu_sel_normal;
    }
}
