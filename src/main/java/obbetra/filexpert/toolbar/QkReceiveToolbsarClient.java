/*
 * Dispatches clicks on the received-files quick-send toolbar, using one menu for both selection
 * states. Delete, download and send each record a click statistic, then need a network connection
 * and show a warning instead when offline. Download and send also need a PasteboardDataProvider
 * with a non-empty selection snapshot, or they show a failure toast. Download opens
 * QuickSendDownloadDlg on the snapshot, send pushes a QkHandleSendPageData built from it onto the
 * fragment, and delete hands the provider to FileOperator's first delete step. Select-all toggles
 * the selection and cancel clears it, and both refresh the lister.
 */
package obbetra.filexpert.toolbar;

import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider;
import obbetra.filexpert.dialog.QuickSendDownloadDlg;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

public class QkReceiveToolbsarClient extends AbstractLegacyToolbarClient {
    public QkReceiveToolbsarClient(QkReciveFileDataProvider provider) {
        super(provider);
        // No mProvider field is declared in this class, so this writes the one inherited from the
        // superclass.
        this.mProvider = provider;
    }

    @Override
    public int getSelectedToolbarId() {

        return R.menu.toolbar_qksend_recive;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return R.menu.toolbar_qksend_recive;
    }

    @Override
    public void onItemClick(int id) {
        // Mode is read once and passed with each statistic below.
        int curMode = mProvider.getHandleMode();
        if (id == R.id.toolbar_qksend_recive_delete) {
            StatisticsHelper.recordActionIdClick(curMode, 3, 1);
            // The network check runs after the statistic is recorded, so a tap while offline is
            // still counted.
            if (!NetworkUtil.isConnectedToNetwork(mProvider.getLister())) {
                NetworkUtil.showNetworkWarningIfPossibile(mProvider.getLister(), mProvider.getLister().getString(R.string.network_no_connection),
                        null, null);
            } else {
                FileOperator.deleteProcessFirstStep(mProvider);
            }
        } else if (id == R.id.toolbar_qksend_recive_download) {
            StatisticsHelper.recordActionIdClick(curMode, 42, 1);
            if (!NetworkUtil.isConnectedToNetwork(mProvider.getLister())) {
                NetworkUtil.showNetworkWarningIfPossibile(mProvider.getLister(), mProvider.getLister().getString(R.string.network_no_connection),
                        null, null);
            } else {
                if (!(mProvider instanceof PasteboardDataProvider)) {
                    FeUtil.showToastSafeWay(R.string.operate_failed);
                } else {
                    PasteboardDataProvider pasteProvider = (PasteboardDataProvider) mProvider;
                    Set<Object> objs = pasteProvider.getSelectedDataSnapshot();
                    // An empty snapshot is rejected, so the download dialog is never opened
                    // without files.
                    if (objs.size() == 0) {
                        FeUtil.showToastSafeWay(R.string.operate_failed);
                    } else {
                        new QuickSendDownloadDlg(mProvider, mProvider.getLister(), objs);
                    }
                }
            }
        } else if (id == R.id.toolbar_qksend_recive_send) {
            StatisticsHelper.recordActionIdClick(curMode, 43, 1);
            if (!NetworkUtil.isConnectedToNetwork(mProvider.getLister())) {
                NetworkUtil.showNetworkWarningIfPossibile(mProvider.getLister(), mProvider.getLister().getString(R.string.network_no_connection),
                        null, null);
            } else {
                if (!(mProvider instanceof PasteboardDataProvider)) {
                    FeUtil.showToastSafeWay(R.string.operate_failed);
                } else {
                    PasteboardDataProvider pasteProvider = (PasteboardDataProvider) mProvider;
                    Set<Object> objs = pasteProvider.getSelectedDataSnapshot();
                    if (objs.size() == 0) {
                        FeUtil.showToastSafeWay(R.string.operate_failed);
                    } else {
                        // The selection is cleared only after the snapshot was taken, so objs
                        // still holds the chosen items when the page data is built from it.
                        mProvider.deselectAll();
                        ((LegacyDataProviderBase) mProvider).mPageData.getFragment()
                                .pushPageData(new QkHandleSendPageData(objs, 2));
                    }
                }
            }
        } else if (id == R.id.toolbar_qksend_recive_selectall) {
            // Toggle: if the selected count equals the data count, a tap clears the selection,
            // otherwise it selects everything. With 5 of 5 selected it deselects; with 3 of 5 it
            // selects all.
            if (mProvider.getMulResult().size() == mProvider.getDataCount()) {
                mProvider.deselectAll();
            } else {
                mProvider.selectAll();
            }
            mProvider.getLister().refresh();
        } else if (id == R.id.toolbar_qksend_recive_cancel) {
            mProvider.deselectAll();
            mProvider.getLister().refresh();
        }
    }

}
