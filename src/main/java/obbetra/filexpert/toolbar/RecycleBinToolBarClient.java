/*
 * Drives the recycle-bin toolbar. Delete and restore each record a statistic and open a
 * confirmation dialog, while select-all toggles the selection and cancel clears it.
 * ManagerRecycleBin acts on the provider only when the user presses the dialog's positive button,
 * after which the selection is cleared and the lister refreshed. The negative button has a null
 * listener, so cancelling a dialog only closes it.
 */
package obbetra.filexpert.toolbar;

import android.content.DialogInterface;

import org.holoeverywhere.app.AlertDialog;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.recyclebin.ManagerRecycleBin;
import obbetra.filexpert.dataprovider.recyclebin.RecycleBinDataProvider;
import obbetra.filexpert.statistics.StatisticsHelper;

public class RecycleBinToolBarClient extends AbstractLegacyToolbarClient {
    private RecycleBinDataProvider mProvider;

    public RecycleBinToolBarClient(RecycleBinDataProvider provider) {
        super(provider);
        mProvider = provider;
    }

    @Override
    public int getSelectedToolbarId() {
        return R.menu.toolbar_recycle_bin;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return R.menu.toolbar_recycle_bin;
    }

    @Override
    public void onItemClick(int id) {
        switch (id) {
            case R.id.toolbar_recycle_bin_delete: {
                StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(), 71, 1);
                showShiftDeleteDialog(mProvider);
                break;
            }
            case R.id.toolbar_recycle_bin_restore: {
                StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(), 72, 1);
                showRestoreDialog(mProvider);
            }
            // This break sits outside the restore case's braces but still ends that case, keeping
            // it from falling through into select-all.
            break;
            case R.id.toolbar_recycle_bin_selectall:
                // Toggle on a full selection: if every item is selected the tap deselects all,
                // otherwise it selects all.
                if (mProvider.getMulResult().size() == mProvider.getDataCount()) {
                    mProvider.deselectAll();
                } else {
                    mProvider.selectAll();
                }
                mProvider.getLister().refresh();
                break;

            case R.id.toolbar_recycle_bin_cancel:
                mProvider.deselectAll();
                mProvider.getLister().refresh();
                break;

            default:
                break;
        }

    }

    /**
     * The parameter shadows the field of the same name and is final so the anonymous listener can
     * capture it.
     */
    private void showShiftDeleteDialog(final RecycleBinDataProvider mProvider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mProvider.getLister());
        builder.setTitle(R.string.delete).setMessage(R.string.delete_confirm).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Shift-deletes through ManagerRecycleBin on confirm, then clears the selection
                // and refreshes the lister.
                ManagerRecycleBin.shiftDelete(mProvider);
                mProvider.deselectAll();
                mProvider.getLister().refresh();
            }
        });
        builder.create().show();

    }

    private void showRestoreDialog(final RecycleBinDataProvider mProvider) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mProvider.getLister());
        builder.setTitle(R.string.restore).setMessage(R.string.restore_confirm).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Restores through ManagerRecycleBin on confirm, then clears the selection and
                // refreshes, as the delete dialog does.
                ManagerRecycleBin.restore(mProvider);
                mProvider.deselectAll();
                mProvider.getLister().refresh();
            }
        });
        builder.create().show();
    }
}
