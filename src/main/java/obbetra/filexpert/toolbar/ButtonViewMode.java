/*
 * Toolbar action that switches the lister between view modes 1 and 2 and relabels its button to
 * match, together with the button's resources. The label names the other mode: mode 1 shows the
 * grid-mode string and any other mode shows the list-mode string, both in handle and in
 * getDisplayNameResourceId(FileLister).
 */
package obbetra.filexpert.Toolbar;

import android.view.View;
import android.widget.TextView;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class ButtonViewMode {

    public static void handle(FileLister fl, ToolbarEventListener listener, View v) {
        View targetView;
        // handle changes only the label's text and never its tag, so the child may carry either
        // string id as its tag; both are tried.
        targetView = v.findViewWithTag(R.string.view_list_mode);

        if (targetView == null)
            targetView = v.findViewWithTag(R.string.view_grid_mode);

        // If no tagged child is found, or it is not a TextView, nothing happens and the mode stays
        // unchanged.
        if (targetView instanceof TextView) {
            TextView tv = (TextView) targetView;

            // Toggle between lister modes 1 and 2
            int targetMode;
            // Any mode other than 1 goes to 1; for example, mode 2 becomes 1 and the label becomes
            // the grid-mode string.
            if (fl.getListerMode() == 1)
                targetMode = 2;
            else
                targetMode = 1;

            String strDispName = fl.getString(
                    targetMode == 1 ? R.string.view_grid_mode : R.string.view_list_mode);
            tv.setText(strDispName);
            fl.changeViewMode(targetMode);
        }
    }


    public static int getImageResource() {
        return R.drawable.btn_view_mode_normal;
    }

    public static int getDisplayNameResourceId(FileLister fl) {
        return fl.getListerMode() == 1 ? R.string.view_grid_mode : R.string.view_list_mode;
    }

    public static int getDisplayNameResourceId() {
        return R.string.view_mode;
    }

    public static int getImageIdPressed() {
        return R.drawable.btn_view_mode_pressed;
    }

    public static int getImageIdNormal() {
        return R.drawable.btn_view_mode_normal;
    }
}
