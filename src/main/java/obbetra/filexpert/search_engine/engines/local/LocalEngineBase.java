/*
 * Shared helpers for the local engines. One is a filter that decides which entries a directory
 * walk may report and descend into; another turns paths into FeLogicFile objects. The filter skips
 * dot-named and hidden entries. For directories it also skips a fixed blacklist of folders under
 * primary storage and any folder holding a .nomedia file. The blacklist is static and is built
 * once, by the first constructor to run.
 */
package obbetra.filexpert.search_engine.engines.local;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;

/* Provide some general methods that are likely to be used in search_engines */
public class LocalEngineBase
{
	/**
	 * Each entry is the primary storage root plus a lowercase folder name. isQualified compares
	 * entries with the directory's lowercased path.
	 */
	private static HashSet<String> blackList = null;
	protected Context mlist;
	public LocalEngineBase()
	{
		if(null == mlist)
			mlist = FileLister.getInstance();
		if(null == blackList)
		{
			getBlacklist();
		}
	}
	private static void getBlacklist()
	{
		String root = Environment.getExternalStorageDirectory().getPath();
		blackList = new HashSet<String>();
		blackList.add(new StringBuilder().append(root).append("/lost.dir").toString());
		blackList.add(new StringBuilder().append(root).append("/android").toString());
		blackList.add(new StringBuilder().append(root).append("/brut.googlemaps").toString());
		blackList.add(new StringBuilder().append(root).append("/navione").toString());
		blackList.add(new StringBuilder().append(root).append("/picstore").toString());
	}


	protected FeLogicFile changeFileToFeLogicFile(File file)
	{
		return FeLogicFileFactory.getFeLogicFile(file.getPath());
	}
	/**
	 * Applies the same checks as isQualified(File), and also pushes a qualifying directory onto
	 * the head of queue. Callers' walks grow only through this push.
	 */
	protected boolean isQualified(File file,LinkedList<File> queue)
	{
		if(file.getName().startsWith(".") || file.isHidden())
		{
			return false;
		}
		if(file.isDirectory())
		{
			if(file.getName().equals(".") || file.getName().equals(".."))
			{
				return false;
			}
			if(blackList.contains(file.getPath().toLowerCase()))
			{
				return false;
			}
			// A .nomedia marker excludes the folder's whole subtree, since the folder is neither
			// reported nor queued.
			if((new File(file.getPath() , ".nomedia")).exists())
			{
				return false;
			}
			queue.addFirst(file);
		}
		return true;
	}

	/**
	 * Same filter without queuing anything.
	 */
	protected boolean isQualified(File file)
	{
		if(file.getName().startsWith(".") || file.isHidden())
		{
			return false;
		}
		if(file.isDirectory())
		{
			if(file.getName().equals(".") || file.getName().equals(".."))
			{
				return false;
			}
			if(blackList.contains(file.getPath().toLowerCase()))
			{
				return false;
			}
			if((new File(file.getPath() , ".nomedia")).exists())
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 将Lucene中search到的文件路径整理为FeLogicFile（可为前台显示)
	 * @param result Set<String> 需要整理的结果
	 * @return
	 */
	protected static List<FeLogicFile> translateLucenceResult(Collection<String> result)
	{
		List<FeLogicFile> temp = new ArrayList<FeLogicFile>();
		for (String s : result)
		{
			temp.add(LocalNormalFileDataProvider.getLocalFeLogicFileInstance(s));
		}
		return temp;
	}
}
