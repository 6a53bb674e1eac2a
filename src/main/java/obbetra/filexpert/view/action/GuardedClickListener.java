/*
 * Wraps the inherited click and long-click handling with a guard on the tapped item's holder. When
 * the holder has a thumbnail and its path contains a space, a bottom message is shown and the
 * event is consumed instead of reaching the parent handler.
 */
package obbetra.filexpert.view.action;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.list.FileItemHolder;

public class GuardedClickListener extends DownloadItemHandler {

    public GuardedClickListener(HomeFragment homeFragment) {
        super(homeFragment);
    }

    /**
     * Returns true only when both conditions hold, after showing the message. A holder without a
     * thumbnail, or a path with no space, passes through to the parent.
     */
    private boolean computeScrollPosition(FileItemHolder viewHolder) {
        boolean result = false;
        if (viewHolder.hasThumbnail() && viewHolder.getPath().contains(" ")) {
            UiEvents.showBottomMessage(R.string.yo);
            result = true;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        if (!computeScrollPosition((FileItemHolder) v.getTag())) {
            super.onClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The || short-circuits, so the parent long-click runs only when the guard did not block,
        // and a blocked press reports itself as handled.
        return computeScrollPosition((FileItemHolder) v.getTag()) || super.onLongClick(v);
    }
}
