/*
 * Toolbar action that makes the tab strip visible, records that choice on the lister and in stored
 * settings, and refreshes the lister, alongside its icon and label resources.
 */
package obbetra.filexpert.Toolbar;

import android.view.View;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonShowTab {

    public static void handle(FileLister fl, ToolbarEventListener listener) {
        fl.mTabWidget.setVisibility(View.VISIBLE);
        // Set before the settings call, which reads this field, so the stored show-tabs state
        // comes out true.
        fl.m_TabDisplay = true;
        fl.mSettings.setShowTabsState(fl.m_TabDisplay);
        fl.refresh();
    }

    public static int getImageResource() {
        return R.drawable.btn_tb_showtab;
    }

    public static int getDisplayNameResourceId() {
        return R.string.show_tabs;
    }

    public static int getImageIdPressed() {
        return R.drawable.menu_show_tb_press;
    }

    public static int getImageIdNormal() {
        return R.drawable.menu_show_tb_normal;
    }
}
