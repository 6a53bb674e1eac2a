/*
 * Supplies one root entry for the app tree, labelled with the same string as the "/" entry, with
 * numeric values passed through.
 */
package obbetra.filexpert.model.implement.app;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class AppRootProvider extends FileEntryFactory {

    @Override
    public List getItems() {
        List items = new ArrayList();
        items.add(createEntry(R.string.bm, 9472, 0, "", 0L, 0L));
        return items;
    }
}
