/*
 * Holds one cleaner row: a label and a drawable resource id (path) that ClearAdapter shows.
 */
package obbetra.filexpert.pagertab.pagedata.clearcatch;

public class ClearMode {
	public String describ;
	public long clear_size = 0;
	public int path;
}
