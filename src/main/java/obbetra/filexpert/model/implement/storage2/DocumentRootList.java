/*
 * Supplies the document root as a one-entry list, passing a string resource and the
 * "new_document_root_uri" string to the inherited createEntry, with a new list on each call.
 */
package obbetra.filexpert.model.implement.storage2;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class DocumentRootList extends FileEntryFactory {
    @Override
    public List getItems() {
        List entries = new ArrayList();
        entries.add(createEntry(R.string.n9, 18432, 0, "new_document_root_uri", 0, 0));
        return entries;
    }

}
