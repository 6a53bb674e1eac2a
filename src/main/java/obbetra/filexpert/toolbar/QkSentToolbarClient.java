/*
 * Dispatches clicks on the sent-files quick-send toolbar, with one menu for both selection states.
 * Delete, download and send record a statistic and are refused with a warning when there is no
 * network. Download and send take a snapshot of the selection and toast a failure if the provider
 * is not a PasteboardDataProvider or nothing is selected. Otherwise download opens
 * QuickSendDownloadDlg on the snapshot, and send clears the selection and pushes a
 * QkHandleSendPageData built from it. Select-all toggles and cancel clears, each followed by a
 * lister refresh.
 */
package obbetra.filexpert.toolbar;

import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.dialog.QuickSendDownloadDlg;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

public class QkSentToolbarClient extends AbstractLegacyToolbarClient {

    /**
     * Concrete-typed copy of the provider given to the superclass.
     */
    private QkSendFilesDataProvider mProvider;

    public QkSentToolbarClient(QkSendFilesDataProvider provider) {
        super(provider);
        this.mProvider = provider;
    }

    @Override
    public int getSelectedToolbarId() {

        return R.menu.toolbar_qksend;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return R.menu.toolbar_qksend;
    }

    @Override
    public void onItemClick(int id) {
        // Read once per click and reused by whichever statistic call runs.
        int curMode = mProvider.getHandleMode();
        if (id == R.id.toolbar_qksend_delete) {
            StatisticsHelper.recordActionIdClick(curMode, 3, 1);
            // Offline taps are still recorded, because the statistic call comes first.
            if (!NetworkUtil.isConnectedToNetwork(mProvider.getLister())) {
                NetworkUtil.showNetworkWarningIfPossibile(mProvider.getLister(), mProvider.getLister().getString(R.string.network_no_connection),
                        null, null);
            } else {
                FileOperator.deleteProcessFirstStep(mProvider);
            }
        } else if (id == R.id.toolbar_qksend_download) {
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
                    // Zero selected items is a failure case, and no dialog is created.
                    if (objs.size() == 0) {
                        FeUtil.showToastSafeWay(R.string.operate_failed);
                    } else {
                        new QuickSendDownloadDlg(mProvider, mProvider.getLister(), objs);
                    }
                }
            }
        } else if (id == R.id.toolbar_qksend_send) {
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
                        // The deselect comes after the snapshot, so the objs passed into the page
                        // data is unaffected by it.
                        mProvider.deselectAll();
                        mProvider.mPageData.getFragment()
                                .pushPageData(new QkHandleSendPageData(objs, 1));
                    }
                }
            }
        } else if (id == R.id.toolbar_qksend_selectall) {
            // When the selected count equals the data count the selection is cleared; otherwise
            // everything is selected. For example, 2 of 4 selected becomes 4 of 4.
            if (mProvider.getMulResult().size() == mProvider.getDataCount()) {
                mProvider.deselectAll();
            } else {
                mProvider.selectAll();
            }
            mProvider.getLister().refresh();
        } else if (id == R.id.toolbar_qksend_cancel) {
            mProvider.deselectAll();
            mProvider.getLister().refresh();
        }
    }

}
