/*
 * Handles the safe-box toolbar through the provider held by the superclass. Delete records a
 * statistic and starts FileOperator's delete flow. Move-out records a statistic, calls
 * FileOperator.CopyCutProcess with true and then opens a dialog on the FileLister instance.
 * Select-all toggles the selection and cancel clears it, and both refresh the lister.
 */
package obbetra.filexpert.toolbar;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FileOperator;

public class SafeBoxToolbarClient extends AbstractLegacyToolbarClient {

    public SafeBoxToolbarClient(LegacyDataProviderBase provider) {
        super(provider);
    }

    @Override
    public int getSelectedToolbarId() {

        return R.menu.toolbar_safebox;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return R.menu.toolbar_safebox;
    }

    @Override
    public void onItemClick(int id) {
        int curMode = mProvider.getHandleMode();
        if (id == R.id.toolbar_safebox_delete) {
            StatisticsHelper.recordActionIdClick(curMode, 3, 1);
            FileOperator.deleteProcessFirstStep(mProvider);

        } else if (id == R.id.toolbar_safebox_moveout) {
            StatisticsHelper.recordActionIdClick(curMode, 44, 1);
            // CopyCutProcess is called before the dialog is opened, so it has already received the
            // provider when the dialog appears.
            FileOperator.CopyCutProcess(mProvider, true);
            FileOperator.openandroidDialog(FileLister.getInstance());
        } else if (id == R.id.toolbar_safebox_selectall) {
            // Equal selected and data counts mean all items are selected, so the tap deselects;
            // any smaller count selects all.
            if (mProvider.getMulResult().size() == mProvider.getDataCount()) {
                mProvider.deselectAll();
            } else {
                mProvider.selectAll();
            }
            mProvider.getLister().refresh();
        } else if (id == R.id.toolbar_safebox_cancel) {
            mProvider.deselectAll();
            mProvider.getLister().refresh();
        }
    }

}
