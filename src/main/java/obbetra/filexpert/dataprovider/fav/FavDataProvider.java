/*
 * Backs the bookmark (favourites) tab with the bookmarks held by FeBookmarkMgr rather than with a
 * directory listing. gotoDir reloads the bookmarks from the database, and the name and path
 * lookups then read FeBookmarkMgr by list position. Each bookmark is turned into a local file
 * logic object by LocalNormalFileDataProvider, which gives clicks, selection snapshots and paste
 * data real files to work on. A click either hands the file back to a picker or opens it.
 * removeSelected deletes the checked bookmarks.
 */
package obbetra.filexpert.dataprovider.fav;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.Bookmark.Bookmark;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class FavDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider,
		PasteboardDataProvider, IsLocalFile
{

	public FavDataProvider(LegacyPageData<?> pageData, DataViewProvider viewProvider)
	{
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	private void init()
	{
		setToolbarClient(new FileOperateToolbarClient(this));
	}

	/**
	 * path and mode are ignored. Each call reloads the whole bookmark list and records its size in
	 * the settings, and that size is returned as the item count.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode)
	{
		FeBookmarkMgr.readDataFromDatabase();
		int count = FeBookmarkMgr.getCount();
		FeApp.getSettings().setFavFileCount(count);
		return count;
	}


	@Override
	public boolean isNeedBackgroudRunning()
	{
		return false;
	}
	
	public void sortResultIfNeeded(){}

	@Override
	public int getHandleMode()
	{
		return Mode.BOOKMARK_MODE;
	}

	@Override
	public List<String> getContentsNames()
	{
		return FeBookmarkMgr.list();
	}

	@Override
	public String getName(int index)
	{
		return FeBookmarkMgr.getBookmark(index).getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
	{
		// 调整长按时自动选中
		CheckedTextView ctv_select_btn = null;
		if (getListMode() == LegacyPageData.LIST_MODE)
		{
			ctv_select_btn = (CheckedTextView) v.findViewById(R.id.ctv_sel);
		}
		else
		{
			ctv_select_btn = (CheckedTextView) v.findViewById(R.id.ctv_select);
		}

		if (!ctv_select_btn.isChecked())
		{
			setChecked(position, true);
			ctv_select_btn.toggle();
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		FeLogicFile flf = getWritableLogicFile(position);

		// In picker mode only an existing local file is returned and the activity closes.
		// Otherwise a toast is shown and the picker stays open.
		if (getLister().isFilePickerMode())
		{
			File f = new File(flf.getPath());
			if (f != null && f.exists())
			{
				getLister().sendContentBack(f);
				getLister().finish();
			}
			else
			{
				FeUtil.showToast(getLister(), R.string.cannot_select_remote_file);
			}
		}
		else
		{
			// Folders are entered with the handle mode of the provider attached to the logic file,
			// not with BOOKMARK_MODE, so the target opens as a normal folder view.
			int mode = flf.getAttachedDataProvider().getHandleMode();

			if (flf.getType() == FeLogicFile.TYPE_DIR)
			{
				mPageData.gotoDirGeneric(flf.getPath(), mode);
			}
			else
			{
				FileOperator.perform_file_operation(flf, getLister());
			}
		}
		
	}

	@Override
	public String getPath(int item)
	{
		return FeBookmarkMgr.getBookmark(item).getPath();
	}

	@Override
	public String getReadablePath()
	{
		// A bookmark list has no single backing directory, so there is no path to report.
		return null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile()
	{
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String item)
	{
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(item);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int item)
	{
		String path = getPath(item);
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path);
	}

	/**
	 * Accepts a Bookmark, an FeLogicFile or a File and rebuilds a local logic file from its path.
	 * Any other type gives null.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object item)
	{
		FeLogicFile flf = null;
		if (item instanceof Bookmark)
		{
			Bookmark fb = (Bookmark) item;
			flf = LocalNormalFileDataProvider.getLocalFeLogicFileInstance(fb.getPath());
		}
		else if (item instanceof FeLogicFile)
		{
			FeLogicFile logicFile = (FeLogicFile) item;
			flf = LocalNormalFileDataProvider.getLocalFeLogicFileInstance(logicFile.getPath());
		}
		else if (item instanceof File)
		{
			File file = (File)item;
			flf = LocalNormalFileDataProvider.getLocalFeLogicFileInstance(file.getPath());
		}
		return flf;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot()
	{
		// Each checked position is turned into a logic file through its bookmark path. With
		// nothing checked, an empty set is returned.
		Set<Integer> sets = getMulResult();
		Set<Object> result = new HashSet<Object>();

		if (sets.size() > 0)
		{
			for (Integer k : sets)
			{
				result.add(FeLogicFileFactory.getFeLogicFile(FeBookmarkMgr.getPath(k)));
			}
			return result;
		}
		else
		{
			return result;
		}

	}

	@Override
	public Object getSinglePasteDataCopy(int item)
	{
		// The paste copy is the plain local File at the bookmark's path.
		return new File(getPath(item));
	}


	public void removeSelected()
	{
		Set<Integer> indexs = getMulResult();
		if (null == indexs || indexs.isEmpty())
		{
			return;
		}

		// Every index is resolved to its Bookmark before anything is removed, so all indices are
		// read against the unchanged list. Lookups that give null are skipped, and the rest are
		// removed in one call.
		ArrayList<Bookmark> bms = new ArrayList<Bookmark>(indexs.size());
		Iterator<Integer> ite = indexs.iterator();
		while (ite.hasNext())
		{
			Bookmark fb = FeBookmarkMgr.getBookmark(ite.next());
			if (null != fb)
			{
				bms.add(fb);
			}
		}
		FeBookmarkMgr.remove(bms);

	}
}
