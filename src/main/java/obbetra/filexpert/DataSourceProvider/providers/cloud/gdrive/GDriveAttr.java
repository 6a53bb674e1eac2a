/*
 * Plain holder for a Google Drive account's root folder id, user name, used capacity and total
 * capacity.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.gdrive;

public class GDriveAttr{
	public String rootFolderId;
	public String userName;
	public long totoalUsedCap;
	public long totalCap;

	public GDriveAttr() {
		rootFolderId = null;
		userName = null;
		totalCap = 0;
		totoalUsedCap = 0;
	}
}
