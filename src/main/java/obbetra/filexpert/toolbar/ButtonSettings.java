/*
 * Toolbar action that opens settings through the lister, plus the icon and label resource ids for
 * its button.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonSettings {

    public static void handle(FileLister fl, ToolbarEventListener listener) {
        fl.openSettings();
    }

    /**
     * Looked up by reflection as "Button" + "Settings"; if the class name changes, the
     * customization preview falls back to the home icon.
     */
    public static int getImageResource() {
        return R.drawable.btn_settings_icon;
    }

    public static int getDisplayNameResourceId() {
        return R.string.settings;
    }

    public static int getImageIdPressed() {
        return R.drawable.btn_settings_pressed;
    }

    public static int getImageIdNormal() {
        return R.drawable.btn_settings_normal;
    }
}
