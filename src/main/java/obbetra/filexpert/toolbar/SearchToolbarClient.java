/*
 * Reuses the file-operation toolbar for search results, showing the plain file menu in both
 * selection states and returning 0 as the paste toolbar id.
 */
package obbetra.filexpert.toolbar;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;

public class SearchToolbarClient extends FileOperateToolbarClient {

    public SearchToolbarClient(LegacyDataProviderBase provider) {
        super(provider);
    }

    @Override
    public int getSelectedToolbarId() {
        return R.menu.toolbar_file;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return R.menu.toolbar_file;
    }

    @Override
    public int getPasteToolbarId() {
        return 0;
    }

}
