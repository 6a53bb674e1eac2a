package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

/**
 * Unrelated by type to base.FePathDataProvider, which is the one FeLogicFileDataProvider extends.
 */
public interface FePathDataProvider 
{	
	/**
	 * Get the current directory path
	 * 
	 * @return the current listing path such as /sdcard/
	 *        <p/>
	 */
	public String getListingPath();
	/**
	 * 
	 * Get the selected or dblClicked file's path
	 * 
	 * @param position the index of the item
	 * @return the path of the entry at the specified position
	 *        <p/>
	 */
	public String getPath(int position);

	/**
	 * Get the path for the file name
	 * 
	 * @param filename
	 * @return
	 *        <p/>
	 */
	public String getPath(String filename);
}
