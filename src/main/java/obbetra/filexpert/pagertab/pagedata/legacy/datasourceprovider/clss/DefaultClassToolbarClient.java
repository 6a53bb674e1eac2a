/*
 * Reuses the default legacy toolbar behaviour for category pages, changing only the toolbar shown
 * in selection mode to the classification toolbar.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss;

import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;

public class DefaultClassToolbarClient extends DefaultLegacyToolbarClient {

    public DefaultClassToolbarClient(LegacyDataProviderBase dataSource) {
        super(dataSource);
    }

    @Override
    public int getSelectToolbarId() {
        return R.id.toolbar_classification;
    }
}
