/*
 * Toolbar action that toggles the operation sub-toolbar; the open or closed flag lives on the
 * shared ToolbarEventListener, so it persists from one click to the next. The other methods supply
 * the button's resources.
 */
package obbetra.filexpert.Toolbar;

import obbetra.filexpert.EventListener.ToolbarEventListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.UiPainter.ToolbarPainter;

public class ButtonTool {

    public static void handle(FileLister fl, ToolbarEventListener listener) {
        // The painter receives the negated flag before the flag itself flips: when it is false the
        // sub-toolbar is asked to show and the flag becomes true, and the next click reverses
        // both.
        ToolbarPainter.showOperToolbar(!listener.toolSubToolbarState, fl);
        listener.toolSubToolbarState = !listener.toolSubToolbarState;
    }


    public static int getImageResource() {
        return R.drawable.btn_tool_icon;
    }

    public static int getDisplayNameResourceId() {
        return R.string.oper;
    }

    public static int getImageIdPressed() {
        return R.drawable.btn_tool_pressed;
    }

    public static int getImageIdNormal() {
        return R.drawable.btn_tool_normal;
    }
}
