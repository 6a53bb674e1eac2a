/*
 * Declares a Set of the selected data, a List of all data, and a single Object found by an int id.
 */
package obbetra.filexpert.DataSourceProvider;

import java.util.List;
import java.util.Set;

public interface PasteboardDataProvider {
	public Set<Object> getSelectedDataSnapshot();
	public List<Object> getAllDataSnapshot();
	public Object getSinglePasteDataCopy(int id);
}
