/*
 * Toolbar client for file pages: a selection shows the file-operate toolbar, and a non-empty
 * clipboard always shows the paste toolbar whatever the selection; the default id stays 0.
 */
package obbetra.filexpert.pagertab.client.toolbar;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;

public class FileOperateToolbarClient extends DefaultLegacyToolbarClient {

    public FileOperateToolbarClient(LegacyDataProviderBase provider) {
        super(provider);
    }

    @Override
    public int getSelectToolbarId() {
        return R.id.toolbar_file_operate;
    }

    @Override
    public int getPasteToolbarId() {
        return R.id.toolbar_file_paste_operate;
    }

}
