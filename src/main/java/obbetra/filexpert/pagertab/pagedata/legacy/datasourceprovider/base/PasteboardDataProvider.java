/*
 * Declares what a paste-capable data source exposes: snapshots of all and of selected data, the
 * set of selected indexes, and a copy of one item.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base;

import java.util.List;
import java.util.Set;

public interface PasteboardDataProvider {
    List<Object> getAllDataSnapshot();

    Set<Object> getSelectedDataSnapshot();

    Set<Integer> getMulResult();

    Object getSinglePasteDataCopy(int result);
}
