/*
 * Path provider that also hands out FeLogicFile objects for the current path, a destination path,
 * a full path, a list index or a source object.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

public interface FeLogicFileDataProvider
		extends obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.FePathDataProvider {
	public FeLogicFile getCurrentPathLogicFile();
	
	public FeLogicFile getWritableLogicFile(String destpath);
	
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath);
	
	public FeLogicFile getWritableLogicFile(int index);

	public FeLogicFile getWritableLogicFile(Object src);
}
