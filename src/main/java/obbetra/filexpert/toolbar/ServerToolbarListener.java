/*
 * Handles the network server list toolbar: select all, delete with confirmation, and back to clear
 * the selection. Every click first checks that the current provider is exactly a
 * NetworkServerDataProvider and then acts on it. Deletion goes through a confirmation dialog whose
 * OK button removes the selected servers and redraws.
 */
package obbetra.filexpert.toolbar;

import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.network.NetworkServerDataProvider;
import obbetra.filexpert.util.MessageBox;

public class ServerToolbarListener extends ToolbarListenerBase {
    private final static int[][] BUTTONS = {
            {R.id.toolbar_server_list_selall, R.id.toolbar_server_list_selall_img, R.id.toolbar_server_list_selall_txt,
                    R.drawable.select_icon, R.drawable.select_icon, R.string.selall},
            {R.id.toolbar_server_list_delete, R.id.toolbar_server_list_delete_img, R.id.toolbar_server_list_delete_txt,
                    R.drawable.recycle_icon, R.drawable.recycle_icon, R.string.delete},
            {R.id.toolbar_server_list_back, R.id.toolbar_server_list_back_img, R.id.toolbar_server_list_back_txt,
                    R.drawable.canceled_icon, R.drawable.canceled_icon, R.string.cancel}
    };

    private FileLister mLister;
    public ServerToolbarListener(FileLister act) {
        super(BUTTONS, act);
        mLister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        FeDataProvider dp = FileLister.getInstance().getCurrentFragment().getCurrentProvider();
        // The exact class check rejects null, other providers and any subclass of
        // NetworkServerDataProvider, so the cast below cannot fail.
        if (dp == null || dp.getClass() != NetworkServerDataProvider.class) {
            return;
        }
        NetworkServerDataProvider ndp = (NetworkServerDataProvider) dp;

        switch (touchedViewId) {
            case R.id.toolbar_server_list_selall: {
                // With no servers the click does nothing, and the button label stays unchanged.
                if(ndp.hasServer()){
                    onClickSelectAll(touchedViewId);
                }
            } break;
            case R.id.toolbar_server_list_delete: {
                // The dialog opens only when getMulResult is non-empty.
                if (!ndp.getMulResult().isEmpty()) {
                    removre(ndp);
                }
            } break;
            case R.id.toolbar_server_list_back: {
                ndp.deselectAll();
                mLister.refresh();
            } break;
        }
    }

    /**
     * Shows a warning with OK and cancel buttons; OK dismisses it, removes the selected entries,
     * clears the selection and refreshes, in that order. The provider is captured when the dialog
     * opens, not when OK is pressed.
     */
    private void removre(final NetworkServerDataProvider ndp) {
        final MessageBox.DefineDialog dialog = MessageBox.showSimpleInfo(mLister,mLister.getString(R.string.warning),
                mLister.getString(R.string.delete_confirm));
        dialog.setLeftButtonLst(mLister.getString(R.string.Okay), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ndp.removeSelected();
                ndp.deselectAll();
                mLister.refresh();
            }
        });
        dialog.setRightButtonLst(mLister.getString(R.string.cancel), null);
        dialog.show();
    }

}
