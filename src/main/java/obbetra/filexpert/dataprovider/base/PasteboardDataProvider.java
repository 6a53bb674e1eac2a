/*
 * Exposes the selected positions, a snapshot of the selected data, and a copy of the data at one
 * position for pasting.
 */
package obbetra.filexpert.dataprovider.base;

import java.util.Set;

public interface PasteboardDataProvider {
    Set<Integer> getMulResult();

    Set<Object> getSelectedDataSnapshot();

    Object getSinglePasteDataCopy(int position);
}
