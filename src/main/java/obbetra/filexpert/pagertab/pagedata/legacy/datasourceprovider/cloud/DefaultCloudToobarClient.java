/*
 * Cloud pages keep the legacy toolbar behaviour but use a cloud-specific selection toolbar and the
 * shared file paste toolbar.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud;

import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;

public class DefaultCloudToobarClient extends DefaultLegacyToolbarClient {
    public DefaultCloudToobarClient(LegacyDataProviderBase dataProvider) {
        super(dataProvider);
    }

    @Override
    public int getSelectToolbarId() {
        return R.id.toolbar_cloud_file_operate;
    }

    @Override
    public int getPasteToolbarId() {
        return R.id.toolbar_file_paste_operate;
    }
}
