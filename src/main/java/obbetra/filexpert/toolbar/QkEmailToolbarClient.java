/*
 * Handles the toolbar shown while picking recent email addresses for a quick send, using the same
 * menu whether some or all items are selected. Confirming joins the selected addresses into one
 * string and stores it through QkHandleSendPageData.setEmailText. It then clears the selection,
 * steps the fragment back and refreshes it. Cancelling only clears the selection and steps back.
 */
package obbetra.filexpert.toolbar;

import java.util.Set;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.dataprovider.quicksend.recentemail.EmailInfo;
import obbetra.filexpert.dataprovider.quicksend.recentemail.EmailListDataProvider;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.FeUtil;

public class QkEmailToolbarClient extends AbstractLegacyToolbarClient {

    /**
     * Typed reference to the same provider that is handed to the superclass.
     */
    private EmailListDataProvider mProvider;

    public QkEmailToolbarClient(EmailListDataProvider provider) {
        super(provider);
        mProvider = provider;
    }

    @Override
    public int getSelectedToolbarId() {

        return R.menu.toolbar_qksend_email;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return R.menu.toolbar_qksend_email;
    }

    @Override
    public void onItemClick(int id) {
        if (id == R.id.toolbar_qksend_email_ok) {
            StatisticsHelper.recordActionIdClick(mProvider.getHandleMode(), 41, 1);
            // Selection snapshots come only from a PasteboardDataProvider; any other provider gets
            // a failure toast and no email text is stored.
            if (!(mProvider instanceof PasteboardDataProvider)) {
                FeUtil.showToastSafeWay(R.string.operate_failed);
                return;
            }
            PasteboardDataProvider pasteProvider = (PasteboardDataProvider) mProvider;
            Set<Object> objs = pasteProvider.getSelectedDataSnapshot();
            StringBuilder sb = null;
            // Every selected object must be an EmailInfo or the cast fails. Each address gets a
            // trailing semicolon, so selecting a@x and b@y gives "a@x;b@y;". With nothing
            // selected, sb stays null and the text is set to an empty string.
            if (objs.size() > 0) {
                sb = new StringBuilder();
                for (Object ob : objs) {
                    sb.append(((EmailInfo) ob).getEmail() + ";");
                }
            }
            if (sb != null) {
                QkHandleSendPageData.setEmailText(sb.toString());
            } else {
                QkHandleSendPageData.setEmailText("");
            }
            mProvider.deselectAll();
            mProvider.mPageData.getFragment().backProcess();

            if (mProvider.mPageData.getFragment() != null)
                mProvider.mPageData.getFragment().refresh();
        } else if (id == R.id.toolbar_qksend_email_cancel) {
            mProvider.deselectAll();
            mProvider.mPageData.getFragment().backProcess();
        }
    }

}
