/*
 * Supplies the downloads root as a one-entry list, built by the inherited createEntry from a
 * string resource and fixed arguments, with a new list on each call.
 */
package obbetra.filexpert.model.implement.downloads;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class DownloadRootList extends FileEntryFactory {

    @Override
    public List getItems() {
        List entries = new ArrayList();
        entries.add(createEntry(R.string.pi, 21248, 0, "", 0, 0));
        return entries;
    }

}
