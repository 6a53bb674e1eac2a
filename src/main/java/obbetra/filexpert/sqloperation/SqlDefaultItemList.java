/*
 * Supplies a list with a single entry, made by createEntry from a fixed string resource, 18688, an
 * empty string and zeros.
 */
package obbetra.filexpert.sqloperation;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class SqlDefaultItemList extends FileEntryFactory {

    @Override
    public List getItems() {
        ArrayList localList = new ArrayList();

        localList.add(createEntry(R.string.a0j, 18688, 0, "", 0L, 0L));

        return localList;
    }

}
