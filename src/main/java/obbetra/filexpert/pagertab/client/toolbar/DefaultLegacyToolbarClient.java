/*
 * Chooses which toolbar a page shows from the clipboard state and the provider's multi-selection,
 * then has ToolbarPainter draw it.
 */
package obbetra.filexpert.pagertab.client.toolbar;

import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.painter.ToolbarPainter;

public class DefaultLegacyToolbarClient implements ToolbarClient {

    private LegacyDataProviderBase mProvider;

    public DefaultLegacyToolbarClient(LegacyDataProviderBase legacyDataProviderBase) {
        mProvider = legacyDataProviderBase;
    }

    @Override
    public int getDefaultToolbarId() {
        return 0;
    }

    @Override
    public int getSelectToolbarId() {
        return 0;
    }

    @Override
    public int getPasteToolbarId() {
        // An empty multi-selection gives the default toolbar, and one or more selected items give
        // the select toolbar.
        if (mProvider.getMulResult().size() <= 0) {
            return getDefaultToolbarId();
        } else {
            return getSelectToolbarId();
        }
    }

    @Override
    public void initToolbar() {
        ToolbarPainter.updateToolbarSafe(getCurrentToolbarId());
    }

    @Override
    public int getCurrentToolbarId() {
        // A non-empty clipboard comes first; otherwise the selection size decides as in
        // getPasteToolbarId. Both the default and the select id are 0 here, and subclasses supply
        // real ids.
        if (!FileOperator.isClipBoardEmpty()) {
            return getPasteToolbarId();
        } else {
            if (mProvider.getMulResult().size() <= 0) {
                return getDefaultToolbarId();
            } else {
                return getSelectToolbarId();
            }
        }
    }

}
