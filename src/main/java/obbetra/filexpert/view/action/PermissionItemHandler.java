/*
 * Inherits the download handler's network check and cache-download opening, but toggles an item's
 * selection only when its operation_permission property (default "111") is allowed.
 */
package obbetra.filexpert.view.action;

import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.list.FileItemHolder;

public class PermissionItemHandler extends DownloadItemHandler {

    public PermissionItemHandler(HomeFragment fragment) {
        super(fragment);
    }

    @Override
    protected void updateSelection(FileItemHolder holder) {
        String permission = holder.getFileInfo().getProperties("operation_permission")
                .getString("operation_permission", "111");

        if (PermissionUtils.isOperationAllowed(permission)) {
            super.updateSelection(holder);
        }
    }
}
