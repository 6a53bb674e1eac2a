/*
 * Caches lists of FeLogicFile under an int mask, together with a per-mask list of the tab ids that
 * use each cached list. setData stores a list and records the calling tab as a reference; cleanRef
 * drops one tab's reference and then evicts every list that no tab still references. When the
 * current provider is a LegacyDataProviderBase, both setData and getData pass the list through its
 * validateData. addRawData only appends to a list that is already cached.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;

public class MyDocsRawDbData {
	public static final int MUSIC_RAW_DATA = 0;
	public static final int IMAGE_RAW_DATA = 1;
	public static final int VIDEO_RAW_DATA = 2;
	/**
	 * Mask to cached file list; a key being present is exactly what isDataAvailable reports.
	 */
	private Map<Integer, List<FeLogicFile>> data;
	/**
	 * Mask to the tabs using that mask's list, each tab at most once, because setData checks
	 * contains before adding.
	 */
	private Map<Integer, List<Integer>> ref;
	
	public MyDocsRawDbData()
	{
		data = new HashMap<Integer, List<FeLogicFile>>();
		ref = new HashMap<Integer, List<Integer>>();
	}
	
	public List<FeLogicFile> getData(int mask)
	{
		// Null when nothing is cached for this mask.
		List<FeLogicFile> src = data.get(mask);
		
		FeDataProvider dProvider = FileLister.getInstance().getCurrentProvider();
		if (dProvider instanceof LegacyDataProviderBase)
		{
			LegacyDataProviderBase provider = (LegacyDataProviderBase)dProvider;
		    src = provider.validateData(src);
		}
		
		return src;
	}
	
	
	
	public void setData(int mask, List<FeLogicFile> data, int tab)
	{
		FeDataProvider dProvider = FileLister.getInstance().getCurrentProvider();
		if (dProvider instanceof LegacyDataProviderBase)
		{
			LegacyDataProviderBase provider = (LegacyDataProviderBase)dProvider;
			
			// This reassigns the parameter, not the field, so the validated list is the one cached
			// below.
			data = provider.validateData(data);
			
		}
		
		this.data.put(mask, data);
		
		// The first tab for a mask creates its list; a repeated setData from the same tab adds no
		// second entry, so one cleanRef from that tab is enough to release it.
		List<Integer> refSet = ref.get(mask);
		if (refSet == null)
		{
			refSet = new ArrayList<Integer>();
			refSet.add(tab);
			ref.put(mask, refSet);
		}
		else
		{
			if (!refSet.contains(tab))
			{
				refSet.add(tab);
			}
		}
	
	}
	
	public void cleanRef(int mask, int tab)
	{
		List<Integer> refSet = ref.get(mask);
		if (refSet != null && !refSet.isEmpty())
		{
			try
			{
				// Boxing picks remove(Object) over remove(int index): with tab 3 and refs [3, 7],
				// this removes the value 3 instead of trying index 3.
				refSet.remove(new Integer(tab));
			}
			catch (Throwable e)
			{
				FeUtil.FeLog("Exception in MyDocsRawDbData.cleanRef(int mask, int tab)", e.getMessage());
			}
		}
		
		// Runs even when this mask had no references, so any mask whose reference list is empty
		// gets evicted here.
		cleanDataIfPossibile();
	}
	
	private void cleanDataIfPossibile()
	{
		Set<Integer> masks = data.keySet();
		
		if (masks != null)
		{
			List<Integer> needClean = new ArrayList<Integer>();
			
			// Keys are collected first and removed after the loop, because removing from data
			// while iterating its keySet would throw ConcurrentModificationException.
			for (Integer m : masks)
			{
				List<Integer> r = ref.get(m);
				// A mask cached with no reference list at all is treated the same as one whose
				// tabs have all left.
				if (r == null || r.isEmpty())
				{
					ref.remove(m);
					needClean.add(m);
				}
			}
			
			int size = needClean.size();
			for (int i = 0; i < size; i++)
			{
				data.remove(needClean.get(i));
			}
		}	
	}
	
	public boolean isDataAvailable(int mask)
	{
	  return data.containsKey(mask);	
	}

	public void addRawData(int mask, FeLogicFile f) 
	{
		List<FeLogicFile> fe = data.get(mask);
		// For an uncached mask no list is created and f is dropped.
		if (fe != null)
		{
			 fe.add(f);
		}
		
	}
}
