/*
 * Base for network listing models bound to the account given as the load mode. Re-sorting first
 * resets the level to 1 and then runs the inherited sort. listItems returns null, and reload and
 * setCurrentDir do nothing.
 */
package obbetra.filexpert.model.implement.net;

import java.util.List;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.base.AbstractFileModel;

public abstract class NetListing extends AbstractFileModel implements NetSession {
    /** The account whose files this model lists: the mode it was made with. */
    protected int accountId;

    public NetListing(int loadMode) {
        super(loadMode);
        accountId = loadMode;
    }

    @Override
    protected void reloadSorted(int sortBy, int sortOrder) {
        setLevel(1);
        super.reloadSorted(sortBy, sortOrder);
    }

    @Override
    public List listItems(int order, String... p) {
        return null;
    }

    @Override
    public void reload() {}

    @Override
    public void setCurrentDir(FileInfo n) {}
}
