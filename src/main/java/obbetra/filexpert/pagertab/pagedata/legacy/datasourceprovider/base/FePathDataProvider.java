package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base;

/**
 * The Interface FePathDataProvider.
 */
public interface FePathDataProvider {

	/**
	 * Gets the path.
	 * 
	 * @param position
	 *            the position
	 * @return the path
	 */
	String getPath(int position);

	/**
	 * Gets the path.
	 * 
	 * @param selectItem
	 *            the select item
	 * @return the path
	 */
	public String getPath(String selectItem);

	/**
	 * Gets the dir of the data provide listing upon.
	 * 
	 * @return the listing path
	 */
	public String getListingPath();

}
