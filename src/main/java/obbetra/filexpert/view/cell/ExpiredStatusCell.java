/*
 * Works like MediaCell, except that its rows cannot be selected. On content change it shows the
 * private cloud disconnect dialog when the session level is 13. That override replaces MediaCell's
 * own level 9 handling.
 */
package obbetra.filexpert.view.cell;

import android.content.Context;

import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.model.implement.net.NetSession;
import obbetra.filexpert.view.action.ItemClickHandler;

public class ExpiredStatusCell extends MediaCell {
    public ExpiredStatusCell(Context ctx, ItemClickHandler itemListener) {
        super(ctx, itemListener);
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    protected void onContentChanged() {
        // The listing must be a NetSession, or the cast throws.
        if (listing!=null && ((NetSession) listing).getLevel()==13)
            UiEvents.showPrivateCloudDisconnectDlg();
    }
}
