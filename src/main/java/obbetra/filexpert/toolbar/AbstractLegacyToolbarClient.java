/*
 * Chooses which toolbar menu a list backed by a legacy data provider shows, based on the clipboard
 * and the provider's selection. Subclasses override the id getters, whose default of 0 means that
 * menu does not exist.
 */
package obbetra.filexpert.toolbar;

import java.util.ArrayList;

import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.util.FileOperator;

public abstract class AbstractLegacyToolbarClient implements ToolbarClient {
    protected LegacyDataProviderBase mProvider;
    
    public AbstractLegacyToolbarClient(LegacyDataProviderBase provider) {
        mProvider = provider;
    }

    @Override
    public int getDefaultToolbarId() {
        return 0;
    }

    @Override
    public int getSelectedToolbarId() {
        return 0;
    }

    @Override
    public int getAllSelectedToolbarId() {
        return 0;
    }

    @Override
    public int getPasteToolbarId() {
        return 0;
    }

    @Override
    public int getCurrentToolbarId() {
        // A non-empty clipboard wins only when a paste menu exists. Otherwise an empty selection
        // gives the default menu, a full selection (e.g. 3 of 3) the all-selected menu, and
        // anything else the selected menu.
        return !FileOperator.isClipBoardEmpty() && getPasteToolbarId() != 0 ? 
                getPasteToolbarId() : mProvider.getMulResult().size() == 0 ? getDefaultToolbarId() :
                    mProvider.getMulResult().size() == mProvider.getDataCount() ? getAllSelectedToolbarId() :
                        getSelectedToolbarId();
    }

    public int getCurrentId() {
        // Returns the first selected position in the set's iteration order; with nothing selected,
        // get(0) throws IndexOutOfBoundsException.
        return new ArrayList<Integer>(mProvider.getMulResult()).get(0);
    }
}
