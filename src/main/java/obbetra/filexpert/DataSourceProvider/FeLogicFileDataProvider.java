/*
 * A path-based provider that also hands out FeLogicFile objects: the current directory, or a file
 * found by position, wrapper object, name or full path.
 */
package obbetra.filexpert.DataSourceProvider;

public interface FeLogicFileDataProvider extends FePathDataProvider{
    FeLogicFile getCurrentPathLogicFile();
	FeLogicFile getWritableLogicFile(int position);
	FeLogicFile getWritableLogicFile(Object wrapper);
	FeLogicFile getWritableLogicFile(final String fileName);
    FeLogicFile getWritableLogicFileFromFullPath(final String fullPath);
}
