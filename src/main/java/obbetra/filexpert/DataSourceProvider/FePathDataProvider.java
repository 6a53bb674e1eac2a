/*
 * Declares path lookups by an int and by a string, plus the listing path.
 */
package obbetra.filexpert.DataSourceProvider;

public interface FePathDataProvider {
	public String getPath(int d);
	public String getPath(String path);
	public String getListingPath();
}
