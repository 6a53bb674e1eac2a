/*
 * Keeps at most one toolbar view visible in the file list activity and tracks the shown view's id
 * in a static field. An id of 0 hides the current toolbar and the whole toolbar layout. Any other
 * id hides the previous toolbar if it differs, then shows the new one and wires its listeners.
 * updateToolbarSafe posts this work to the UI thread; the other entry points touch views directly.
 */
package obbetra.filexpert.painter;

import android.view.View;

import obbetra.filexpert.FileLister;

public class ToolbarPainter {

    /**
     * The value -1 stays until a toolbar is first shown, and a lookup with -1 finds no view, so
     * hiding at that point does nothing.
     */
    private static int currentToolbar = -1;

    public static void updateToolbarSafe(final int id) {
        FileLister.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateToolbar(id);
            }
        });
    }

    public static void updateToolbar(int id) {
        if (id == 0) {
            noToolbar();
            return;
        } else {
            if (id != currentToolbar) {
                showToolbar(currentToolbar, false);
            }
            // This is stored before showing because showToolbar passes currentToolbar, not its own
            // argument, to initToolbarListener.
            currentToolbar = id;
            showToolbar(currentToolbar, true);
        }
    }

    public static void noToolbar() {
        showToolbar(currentToolbar, false);
        FileLister.getInstance().setToolbarLayoutVisibility(false);
    }

    private static void showToolbar(int toolbarId, boolean show) {
        FileLister act = FileLister.getInstance();
        View toolbar = act.findViewById(toolbarId);
        // An id with no view is skipped silently, so neither the toolbar nor the layout visibility
        // changes.
        if (toolbar != null) {
            if (show) {
                toolbar.setVisibility(View.VISIBLE);
                act.toolbarManager.initToolbarListener(currentToolbar);
                act.setToolbarLayoutVisibility(true);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    public static void onTabChanged() {
    	
    }
}
