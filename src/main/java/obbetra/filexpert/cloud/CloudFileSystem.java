package obbetra.filexpert.cloud;

import java.util.List;

/** A cloud drive seen as a file system: the entries of a folder. */
public interface CloudFileSystem {
	List<CloudFile> list(String path);
}
