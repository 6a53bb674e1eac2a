/*
 * Holds a static set of path strings gathered in advance by indexFiles, and also offers a live
 * keyword walk that ignores that set. indexFiles walks a folder with the shared isQualified filter
 * and records the path of every qualifying file and folder. Repeated calls add to the same set, so
 * several roots can be indexed. getSearchResult(String[]) reads the set, so indexFiles must run
 * first; otherwise the set is null and the loop throws. The keyword walk matches names
 * case-sensitively.
 */
package obbetra.filexpert.search_engine.engines.local;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.search_engine.SearchEngine;

public class PreloadEngine extends LocalEngineBase implements SearchEngine
{
	private static PreloadEngine Instance;
	/**
	 * The set is static, so it is shared by every call. Paths are only ever added, so entries for
	 * files deleted since indexing remain.
	 */
	private static Set<String> allfiles = null;
	private PreloadEngine() {}

	public static PreloadEngine getInstance()
	{
		if(null == Instance)
		{
			Instance = new PreloadEngine();
		}
		return Instance;
	}

	
	public List<FeLogicFile> getSearchResult(FeLogicFile baseFile, String keyword) throws Exception 
	{
		List<FeLogicFile> temp = new ArrayList<FeLogicFile>();
		LinkedList<File> queue = new LinkedList<File>();
		// This is the same stack-based walk as in GeneralEngine: isQualified pushes subfolders at
		// the head and remove pops them.
		queue.addFirst(new File(baseFile.getPath()));
		File current;
		while(!queue.isEmpty())
		{
			current = queue.remove();
			if(null != current)
			{
				File[] files = current.listFiles();
				if(null != files && files.length != 0)
				{
					int location = 0;
					int length = files.length;
					int turns = length >> 2;
					for(int i = 0; i < turns; i++)
					{
						// Matching is case-sensitive on the raw name, so keyword "pdf" does not
						// match "Doc.PDF".
						if(isQualified(files[location], queue) && files[location].getName().contains(keyword))
						{
							temp.add(changeFileToFeLogicFile(files[location]));
						}
						if(isQualified(files[location + 1], queue) && files[location + 1].getName().contains(keyword))
						{
							temp.add(changeFileToFeLogicFile(files[location + 1]));
						}
						if(isQualified(files[location + 2], queue) && files[location + 2].getName().contains(keyword))
						{
							temp.add(changeFileToFeLogicFile(files[location + 2]));
						}
						if(isQualified(files[location + 3], queue) && files[location + 3].getName().contains(keyword))
						{
							temp.add(changeFileToFeLogicFile(files[location + 3]));
						}
						location += 4;
					}

					// Leftover entries are handled by fall-through: 7 entries give 7 % 4 = 3 and
					// check indices 4, 5 and 6.
					switch(length % 4)
					{
						case 3:
							if(isQualified(files[length - 3], queue) && files[length - 3].getName().contains(keyword))
							{
								temp.add(changeFileToFeLogicFile(files[length - 3]));
							}
						case 2:
							if(isQualified(files[length - 2], queue) && files[length - 2].getName().contains(keyword))
							{
								temp.add(changeFileToFeLogicFile(files[length - 2]));
							}
						case 1:
							if(isQualified(files[length - 1], queue) && files[length - 1].getName().contains(keyword))
							{
								temp.add(changeFileToFeLogicFile(files[length - 1]));
							}
					}
				}
			}
		}
		return temp;
	
	}

	
	public List<FeLogicFile> getSearchResult(String[] keywords)
	{
		List<FeLogicFile> temp = new ArrayList<FeLogicFile>();
		// break stops at the first matching keyword, so each path is added at most once even if
		// several keywords match.
		for(String path : allfiles)
		{
			for(String keyword : keywords)
			{
				FeLogicFile file = FeLogicFileFactory.getFeLogicFile(path);
				// Only entries whose getType() is 0 go on; names without a dot are skipped.
				if(file.getType() == 0)
				{
					if(file.getName().indexOf(".") != -1)
					{
						// endsWith tests the whole name, case-sensitively and without requiring a
						// dot before the keyword: "mp3" matches "song.mp3" and also "a.xmp3".
						// exists() drops files deleted since indexing.
						if(file.exists() && file.getName().endsWith(keyword))
						{
							temp.add(file);
							break;
						}
					}
				}
			}
		}
		return temp;
	}

	
	public void stopSearch()
	{
	}

	
	public void addFile(String path) throws Exception
	{
	}

	
	/**
	 * The set is created on the first call only, so later calls extend it rather than replace it.
	 */
	public void indexFiles(File folder)
	{
		if(null == allfiles)
		{
			allfiles = new HashSet<String>();
		}
		LinkedList<File> queue = new LinkedList<File>();
		queue.addFirst(folder);
		File current;
		while(!queue.isEmpty())
		{
			current = queue.remove();
			if(null != current)
			{
				File[] files = current.listFiles();
				if(null != files && files.length != 0)
				{
					int location = 0;
					int length = files.length;
					int turns = length >> 2;
					for(int i = 0; i < turns; i++)
					{
						// Both qualifying files and folders are recorded; folders are also queued
						// for descent.
						if(isQualified(files[location], queue))
						{allfiles.add(files[location].getPath());}
						if(isQualified(files[location + 1], queue))
						{allfiles.add(files[location + 1].getPath());}
						if(isQualified(files[location + 2], queue))
						{allfiles.add(files[location + 2].getPath());}
						if(isQualified(files[location + 3], queue))
						{allfiles.add(files[location + 3].getPath());}
						location += 4;
					}

					switch(length % 4)
					{
						case 3:
							if(isQualified(files[length - 3], queue))
							{allfiles.add(files[length - 3].getPath());}
						case 2:
							if(isQualified(files[length - 2], queue))
							{allfiles.add(files[length - 2].getPath());}
						case 1:
							if(isQualified(files[length - 1], queue))
							{allfiles.add(files[length - 1].getPath());}
					}
				}
			}
		}

	}

	
	/**
	 * The body is empty, so the preloaded set keeps the old path after a rename.
	 */
	public void updataFile(String oldpath, String newpath) throws Exception
	{
	}
	
	public void onstart() throws Exception
	{}
}
