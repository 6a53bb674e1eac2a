/*
 * Operations a cloud storage backend supplies: deleting one or several paths, renaming, copying
 * singly or in batches, moving in batches, creating entries, uploading a local file, streaming a
 * download and listing a directory's files.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface CloudFileSystem {
	
	boolean delete(String path);
	boolean delete(String[] paths);
	boolean rename(String originPath, String newPath);
	boolean copy(List<Map<String,String>> copyList) ;
	boolean copy(String src, String destPath);
	boolean copy(String src, String destPath, String newSrcName);
	boolean move(List<Map<String, String>> copyList);
	boolean create(String path, int type);
	boolean upload(File file, String dest);
	InputStream download(String wholePath);
	List<CloudFile> list(String dir);
	
}
