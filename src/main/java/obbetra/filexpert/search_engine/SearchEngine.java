/*
 * Contract shared by the local engines: a start-up hook, a keyword search under a base folder, a
 * search by an array of keywords, stopping, and index upkeep by path.
 */
package obbetra.filexpert.search_engine;

import java.io.File;
import java.util.List;

import obbetra.filexpert.dataprovider.FeLogicFile;

public interface SearchEngine
{
	public void onstart() throws Exception;
	public List<FeLogicFile> getSearchResult(FeLogicFile baseFile,
			String keyword) throws Exception;
	public List<FeLogicFile> getSearchResult(String[] keywords) throws Exception;
	public void stopSearch() throws Exception;
	public void addFile(String path) throws Exception;
	public void indexFiles(File rootFile) throws Exception;
	public void updataFile(String oldpath, String newpath) throws Exception;
}
