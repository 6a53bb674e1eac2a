/*
 * Supplies the single navigation entry for the document view, titled with the same string resource
 * that DocumentFolder uses for its root name.
 */
package obbetra.filexpert.model.implement.document;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class DocumentRootProvider extends FileEntryFactory {

    @Override
    public List getItems() {
        ArrayList contents = new ArrayList();
        // Passes an empty path, unlike the download provider, which passes "/".
        contents.add(createEntry(R.string.f5,
                0x2400,
                0,
                "",
                0L,
                0L));
        return contents;
    }
}
