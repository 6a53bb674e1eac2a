/*
 * Holds a Drive account's user name, capacity totals and root folder id.
 */
package obbetra.filexpert.dataprovider.cloud.gdrive;

public class GDriveAttr {
	public String userName;
	public long totalCap;
	public long totoalUsedCap;
	public String rootFolderId;
}
