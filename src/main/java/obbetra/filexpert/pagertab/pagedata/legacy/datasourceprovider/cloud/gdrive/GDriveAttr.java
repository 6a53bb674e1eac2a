/*
 * Holds Google Drive account quota figures, the root folder id and the user name as plain public
 * fields.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.gdrive;

/**
 * 存储GDrive的attributes信息
 */
public class GDriveAttr{
	public long totoalUsedCap;
	public long totalCap;
	public String rootFolderId;
	public String userName;
}
