/*
 * Toolbar action that starts the lister's HTTP handling; its label uses the http_on string, and
 * the remaining methods give the icon resources.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonWeb {

    public static void handle(FileLister fl, ToolbarEventListener listener) {
        fl.httpProcess();

    }

    /**
     * Resolved by reflection from the "Web" entry in ToolbarCustomization, so both the class name
     * and this static signature must stay as they are.
     */
    public static int getImageResource() {
        return R.drawable.btn_tb_http;
    }

    public static int getDisplayNameResourceId() {
        return R.string.http_on;
    }

    public static int getImageIdPressed() {
        return R.drawable.menu_http_press;
    }

    public static int getImageIdNormal() {
        return R.drawable.menu_http_normal;
    }
}
