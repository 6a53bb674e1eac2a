/*
 * Presents the outcome of an application search as a page of installed apps. Its source is the
 * provider that SearchProcess recorded when the search finished. gotoDir pulls results from that
 * source on the first call and afterwards switches to this provider's own search results when
 * there are any, so a further search narrows the current set. Results can be sorted by label, APK
 * file size or system flag; a click launches the app and a long press opens the app menu. All
 * three pasteboard methods return null.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.client.search.AppSearchClient;
import obbetra.filexpert.pagertab.client.toolbar.DefaultLegacyToolbarClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.app.AppDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.app.AppLongClickListener;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;

public class AppSearchResultDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider
{
	/**
	 * getName prefers this cache over PackageManager lookups when it is set and long enough for
	 * the index.
	 */
	private List<String> appNames = null;
	/**
	 * Current result list; null until the first gotoDir, sorted in place by sortResultIfNeeded and
	 * cleared in place on exit.
	 */
	private List<ApplicationInfo> results;
	/**
	 * Read once when the object is created; the cast throws ClassCastException if the recorded
	 * provider is some other non-null type.
	 */
	private AppDataProvider source = (AppDataProvider)SearchProcess.getLastSearchProvider();

	public AppSearchResultDataProvider (LegacyPageData pageData,
			DataViewProvider viewProvider)
	{
		super (pageData,(LegacyDataViewProviderBase)viewProvider);
		init();
	}

	private void init()
	{
		setSearchClient(new AppSearchClient(this));
		setToolbarClient(new AppSearchToolbarClient(this));
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE enterMode)
	{
		// Returns the number of results, or -1 when there is no source or no result list.
		int ret = -1;
		if(source == null)
			return ret;

		if(results == null)
			results = source.getSearchResults ();
		else if(getSearchResults() != null){
			// 在当前结果下继续搜索
			results = getSearchResults();
		}

		if(results != null)
			ret = results.size();
		else
			ret = -1;
		return ret;
	}

	/**
	 * 取得下标为index的数据条目
	 * @param index 下标（从0基开始）
	 * @return 数据条目
	 */
	public ApplicationInfo getRawData(int index)
	{
		// Only the upper bound is checked: an index at or past the end gives null.
		return (index < results.size()) ? results.get(index) : null;
	}

	/**
	 * 返回指定数据条目
	 * @param name 数据条目自定义名称
	 * @return 数据条目
	 */
	public ApplicationInfo getRawData (String name)
	{
		// Linear scan comparing package names; returns the first match or null.
		ApplicationInfo target = null;
		Iterator<ApplicationInfo> iter = results.iterator();
		while (iter.hasNext())
		{
			ApplicationInfo info = iter.next();
			if (info.packageName.equals(name))
			{
				target = info;
				break;
			}
		}
		return target;
	}

	public List<ApplicationInfo> getAllApps()
	{
		// 这里返回的是搜索结果
		return results;
	}

	public String getPackageName(int index){
		// Returns "" for a null list or an out-of-range index, e.g. index 5 with 5 results.
		String ret="";
		if (results==null)
			return ret;
		if (index<0||index>results.size()-1)
			return ret;
		ApplicationInfo info=results.get(index);
		String packageName=info.packageName;
		return packageName;
	}

	@Override
	public boolean isNeedBackgroudRunning()
	{
		return false;
	}

	@Override
	public void sortResultIfNeeded()
	{
		Comparator<ApplicationInfo> comp = getComparator();
		if(comp != null)
		{
			// Sorting in place changes which app each adapter position refers to.
			Collections.sort(results, comp);
		}
	}

	/**
	 * 获取比较器
	 * @return 比较器
	 */
	private Comparator<ApplicationInfo> getComparator()
	{
		Comparator<ApplicationInfo> comp = null;
		// The sort mode is a string resource id; any other value falls back to name ordering.
		switch (getSortMode())
		{
			case R.string.sort_by_name:
				comp = new NameComparator();
				break;
			case R.string.sort_by_size:
				comp = new SizeComparator();
				break;
			case R.string.sort_by_type:
				comp = new TypeComparator();
				break;
			default:
				comp = new NameComparator();
		}
		return comp;
	}

	@Override
	public int getHandleMode()
	{
		return 31;
	}

	@Override
	public List<String> getContentsNames()
	{
		// A fresh list each call, with labels resolved through PackageManager in result order.
		List<String> names = new ArrayList<String>();
		PackageManager pm = getLister().getPackageManager();
		Iterator<ApplicationInfo> iter = results.iterator();
		while(iter.hasNext())
		{
			ApplicationInfo ai = iter.next();
			String label = pm.getApplicationLabel(ai).toString();
			names.add(label);
		}
		return names;
	}

	@Override
	public String getName(int index)
	{
		// 先使用appNames中已存储的数据，如果没有，
		// 再从results中获取
		String name;
		if(appNames != null && index < appNames.size())
			name = appNames.get(index);
		else if(results != null && index < results.size())
		{
			PackageManager pm = getLister().getPackageManager();
			ApplicationInfo ai = results.get(index);
			name = pm.getApplicationLabel(ai).toString();
		}
		else
			name = "";

		return name;
	}

	@Override
	public void onSettingsChanged()
	{
		super.onSettingsChanged();
	}

	@Override
	public void onProviderExit()
	{
		super.onProviderExit();
		// Empties the list in place rather than dropping the reference.
		if (results!=null)
			results.clear();
	}

	@Override
	public boolean onItemLongClick (AdapterView<?> parent, View view, int position, long id)
	{
		AppLongClickListener.showMenu(getLister(), mPageData, position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		FileLister fl = getLister();
		// getRawData yields null for a position past the end of the results.
		FePackage.runApplication(fl,getRawData(position));

	}
	@Override
	public boolean isSingleInstance()
	{
		return true;
	}


	public List<ApplicationInfo> getRawData()
	{
		return results;
	}

	private static class AppSearchToolbarClient extends DefaultLegacyToolbarClient
	{
		public AppSearchToolbarClient (LegacyDataProviderBase provider)
		{
			super(provider);
		}
		@Override
		public int getSelectToolbarId()
		{
			return R.id.rv_toolbar_apps;
		}
	}

	/**
	 * 按名字排序的比较器类
	 */
	protected class NameComparator implements Comparator<ApplicationInfo>
	{

		/**
		 * Taken once per comparator, and a new comparator is built on each sort.
		 */
		private PackageManager pm = getLister().getPackageManager();
		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs)
		{
			// Lowercasing makes the order case-insensitive, e.g. "beta" sorts before "Gamma".
			String name1 = getAppLabel(lhs).toLowerCase();
			String name2 = getAppLabel(rhs).toLowerCase();
			return name1.compareTo(name2);
		}

		/**
		 * 获取应用程序名
		 * @param ai ApplicationInfo
		 * @return 程序名
		 */
		private String getAppLabel(ApplicationInfo ai)
		{
			return pm.getApplicationLabel(ai).toString();
		}
	}

	/**
	 * 按类型进行排序的比较器类
	 * 系统程序置后
	 */
	protected class TypeComparator implements Comparator<ApplicationInfo>
	{

		@Override
		public int compare (ApplicationInfo lhs, ApplicationInfo rhs)
		{
			int t1, t2;
			t1 = getType(lhs);
			t2 = getType(rhs);
			// Types are only 0 or 1, so the difference stays within -1..1; non-system apps sort
			// first and, since Collections.sort is stable, keep their relative order.
			return t1 - t2;
		}

		public int getType(ApplicationInfo ai)
		{
			return (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ? 0 : 1;
		}
	}

	/**
	 * 按大小进行排序的比较器类
	 */
	protected class SizeComparator implements Comparator<ApplicationInfo>
	{

		@Override
		public int compare (ApplicationInfo lhs, ApplicationInfo rhs)
		{
			File f1 = new File(lhs.sourceDir);
			File f2 = new File(rhs.sourceDir);
			// File.length gives 0 for a missing file; longs are compared rather than subtracted
			// because a difference such as 5 GB would overflow an int.
			long l1 = f1.length();
			long l2 = f2.length();
			if(l1 == l2)
				return 0;
			else
				return l1 > l2 ? 1 : -1;
		}
	}

	@Override
	public List<Object> getAllDataSnapshot ()
	{
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot ()
	{
		return null;
	}

	@Override
	public Object getSinglePasteDataCopy (int index)
	{
		return null;
	}

	@Override
	public void onSearchFinish ()
	{
		// Re-enters this provider with the same handle mode as getHandleMode, which runs gotoDir
		// again and picks up the new search results.
		mPageData.gotoDirGeneric("appSearch", DIR_ENTER_MODE.FORWARD, 31);
	}
}
