/*
 * Finds files by scanning the filesystem on every call, with no index. The keyword search walks
 * the tree under a base folder and keeps entries whose lowercased name contains the keyword. The
 * array search walks every attached storage root and keeps regular files whose extension is in the
 * array. Both walks call LocalEngineBase.isQualified, which both filters entries and pushes
 * subfolders onto the walk's queue. The suffix list sits in a field set at the start of each array
 * search and read by addToResult. Stop, add, index and update calls do nothing.
 */
package obbetra.filexpert.search_engine.engines.local;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.search_engine.SearchEngine;

public class GeneralEngine extends LocalEngineBase implements SearchEngine
{
	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static GeneralEngine Instance;
	/**
	 * Entries must be lowercase extensions without the dot to match, because addToResult compares
	 * them with the lowercased text after the last dot.
	 */
	private List<String> suffixs;

	/**
	 * The LocalEngineBase constructor still runs here, building the shared blacklist on first use.
	 */
	private GeneralEngine() {}

	public static GeneralEngine getInstance()
	{
		if(null == Instance)
		{
			Instance = new GeneralEngine();
		}
		return Instance;
	}

	
	/**
	 * Returns every qualified file or directory under baseFile whose name contains keyword. The
	 * keyword comes lowercased (the search client lowercases it) and is matched against lowercased names; a null keyword throws from contains.
	 */
	public List<FeLogicFile> getSearchResult(FeLogicFile baseFile,
			String keyword) throws Exception
	{
		List<FeLogicFile> temp = new ArrayList<FeLogicFile>();
		LinkedList<File> queue = new LinkedList<File>();
		// The queue acts as a stack: isQualified pushes subfolders at the head and remove takes
		// from the head, so the walk goes depth-first.
		queue.addFirst(new File(baseFile.getPath()));
		File current;
		while(!queue.isEmpty())
		{
			current = queue.remove();
			if(null != current)
			{
				File[] files = current.listFiles();
				// A null listing (unreadable folder or non-directory) and an empty folder are both
				// skipped.
				if(null != files && files.length != 0)
				{
					int location = 0;
					int length = files.length;
					// The loop is unrolled by four, and turns counts the full groups: 10 entries
					// give 2 turns covering indices 0 to 7.
					int turns = length >> 2;
					for(int i = 0; i < turns; i++)
					{
						// isQualified runs first, so a qualifying folder is queued even when its
						// name doesn't match; a matching folder is also reported itself.
						if(isQualified(files[location], queue) && files[location].getName().toLowerCase().contains(keyword))
						{
							temp.add(changeFileToFeLogicFile(files[location]));
						}
						if(isQualified(files[location + 1], queue) && files[location + 1].getName().toLowerCase().contains(keyword))
						{
							temp.add(changeFileToFeLogicFile(files[location + 1]));
						}
						if(isQualified(files[location + 2], queue) && files[location + 2].getName().toLowerCase().contains(keyword))
						{
							temp.add(changeFileToFeLogicFile(files[location + 2]));
						}
						if(isQualified(files[location + 3], queue) && files[location + 3].getName().toLowerCase().contains(keyword))
						{
							temp.add(changeFileToFeLogicFile(files[location + 3]));
						}
						location += 4;
					}

					// Leftover entries are handled by fall-through with no breaks: with 10
					// entries, 10 % 4 = 2 enters case 2 and checks indices 8 and 9.
					switch(length % 4)
					{
						case 3:
							if(isQualified(files[length - 3], queue) && files[length - 3].getName().toLowerCase().contains(keyword))
							{
								temp.add(changeFileToFeLogicFile(files[length - 3]));
							}
						case 2:
							if(isQualified(files[length - 2], queue) && files[length - 2].getName().toLowerCase().contains(keyword))
							{
								temp.add(changeFileToFeLogicFile(files[length - 2]));
							}
						case 1:
							if(isQualified(files[length - 1], queue) && files[length - 1].getName().toLowerCase().contains(keyword))
							{
								temp.add(changeFileToFeLogicFile(files[length - 1]));
							}
					}
				}
			}
		}
		return temp;
	}

	
	/**
	 * Sets the suffix field, then scans each storage root in order and concatenates their results.
	 */
	public List<FeLogicFile> getSearchResult(String[] keywords)
	{
		List<FeLogicFile> results = new ArrayList<FeLogicFile>();
		suffixs = Arrays.asList(keywords);
		List<File> paths = generateAllScanTargets();
		for (File startPath : paths)
		{
			results.addAll(search(startPath));
		}
		return results;
	}

	/**
	 * 
	 * @discribe:get all decive path
	 * @return list<File> Device list
	 */	
	private List<File> generateAllScanTargets()
	{
		// Roots are checked in a fixed order: primary external storage, external SD card, then USB
		// disks 1 to 3. Each root is kept only if its path is non-null and exists.
		List<File> targets = new ArrayList<File>();
		File sdCardFile = Environment.getExternalStorageDirectory();
		if (sdCardFile.exists())
		{
			targets.add(sdCardFile);
		}

		String exSdcardPath = ClassDataProvider.getExternalSdCardPath();
		if (exSdcardPath != null)
		{
			File exSdCard = new File(exSdcardPath);
			if (exSdCard.exists())
			{
				targets.add(exSdCard);
			}
		}

		String exUsbDisk1Path = ClassDataProvider
				.getExternalUsbDiskPath(1);
		if (exUsbDisk1Path != null)
		{
			File exUsbDisk1 = new File(exUsbDisk1Path);
			if (exUsbDisk1.exists())
			{
				targets.add(exUsbDisk1);
			}
		}

		String exUsbDisk2Path = ClassDataProvider
				.getExternalUsbDiskPath(2);
		if (exUsbDisk2Path != null)
		{
			File exUsbDisk2 = new File(exUsbDisk2Path);
			if (exUsbDisk2.exists())
			{
				targets.add(exUsbDisk2);
			}
		}

		String exUsbDisk3Path = ClassDataProvider
				.getExternalUsbDiskPath(3);
		if (exUsbDisk3Path != null)
		{
			File exUsbDisk3 = new File(exUsbDisk3Path);
			if (exUsbDisk3.exists())
			{
				targets.add(exUsbDisk3);
			}
		}

		return targets;
	}
	
	/**
	 * 
	 * @param startPath
	 * @return List<FeLogicFile> Result,It should be displayed
	 */
	private List<FeLogicFile> search(File startPath)
	{
		List<FeLogicFile> Result = new ArrayList<FeLogicFile>();
		LinkedList<File> queue = new LinkedList<File>();
		queue.addFirst(startPath);
		File current;
		// This is the same stack-based walk as the keyword search, but the match test is
		// addToResult.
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
						// Folders pass isQualified and get queued. addToResult then drops them,
						// since it accepts regular files only.
						if(isQualified(files[location], queue))
						{addToResult(Result, files[location], suffixs);}
						if(isQualified(files[location + 1], queue))
						{addToResult(Result, files[location + 1], suffixs);}
						if(isQualified(files[location + 2], queue))
						{addToResult(Result, files[location + 2], suffixs);}
						if(isQualified(files[location + 3], queue))
						{addToResult(Result, files[location + 3], suffixs);}
						location += 4;
					}

					switch(length % 4)
					{
						case 3:
							if(isQualified(files[length - 3], queue))
							{addToResult(Result, files[length - 3], suffixs);}
						case 2:
							if(isQualified(files[length - 2], queue))
							{addToResult(Result, files[length - 2], suffixs);}
						case 1:
							if(isQualified(files[length - 1], queue))
							{addToResult(Result, files[length - 1], suffixs);}
					}
				}
			}
		}
		return Result;
	}
	
	/**
	 * Judge the file, if it is a file and has one of
	 * suffixs then add it to the Result.
	 * 
	 * @param Result
	 *            : The list to save the search result.(in this method,the file
	 *            will be add to the Result)
	 * @param file
	 *            : The file needed to be check whether it should be add to
	 *            Result.
	 * @param suffixs
	 *            : The suffix for the file.
	 */
	private void addToResult(List<FeLogicFile> Result, File file,
			List<String> suffixs)
	{
		if(file.isFile())
		{
			// The extension is the text after the last dot, lowercased: "Photo.JPG" gives "jpg"
			// and "a.tar.gz" gives "gz". A name with no dot is skipped, and "file." gives an empty
			// suffix.
			int location = file.getName().lastIndexOf('.');
			if(location != -1)
			{
				String suffix = file.getName().substring(location + 1)
						.toLowerCase();
				if(suffixs.contains(suffix))
				{
					Result.add(changeFileToFeLogicFile(file));
				}
			}
		}
	}

	
	/**
	 * Both searches run to completion on the calling thread, so there is nothing here to
	 * interrupt.
	 */
	public void stopSearch()
	{

	}

	
	public void addFile(String path) throws Exception
	{

	}

	
	/**
	 * No index is kept; every search scans live.
	 */
	public void indexFiles(File folder)
	{

	}

	
	public void updataFile(String oldpath, String newpath) throws Exception
	{

	}

	
	public void onstart() throws Exception {}
}
