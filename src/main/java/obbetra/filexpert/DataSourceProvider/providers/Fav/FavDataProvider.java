/*
 * Presents the bookmark list as a data source, with FeBookmarkMgr as its only store: counts,
 * names, paths and selections are all looked up by list position through it, and no listing is
 * held here. Positions are turned into FeLogicFile objects on demand by passing the bookmark path
 * to FeLogicFileFactory. A click opens a bookmarked directory with the handle mode of the provider
 * that owns its path, and sends any other entry to the file operation handler. Copy and paste see
 * bookmarks as java.io.File objects.
 */
package obbetra.filexpert.DataSourceProvider.providers.Fav;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.Bookmark.Bookmark;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFileFactory;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;

public class FavDataProvider extends FeDataProviderBase implements
		FeLogicFileDataProvider, PasteboardDataProvider {

	public FavDataProvider(FileLister lister, DataViewProvider vp, int tab) {
		super(lister, vp, tab);
	}

	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE dem) {
		// The dir argument is ignored; the listing is always the whole bookmark set, so the count
		// comes straight from the manager.
		return FeBookmarkMgr.getCount();
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
	}

	@Override
	public int getHandleMode() {
		return 2;
	}

	@Override
	public List<String> getContentsNames() {
		return FeBookmarkMgr.list();
	}

	@Override
	public String getName(int position) {
		Bookmark b = FeBookmarkMgr.getBookmark(position);
		return b.getName();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		FavLongClickListener.showMenu(getLister(), position);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		FeLogicFile file = getWritableLogicFile(position);

		// Taking the mode from the file's own provider lets a bookmark to a remote folder open
		// with that provider's handling rather than this one's.
		int mode = file.getAttachedDataProvider().getHandleMode();

		if (file.getType() == 1) {
			getLister().gotoDirGeneric(file.getPath(), DIR_ENTER_MODE.FORWARD,
					mode);
		} else {
			FileOperator.perform_file_operation(getWritableLogicFile(position),
					getLister());
		}
	}

	@Override
	public void onProviderExit() {
		super.onProviderExit();
	}

	@Override
	public void onProviderCreated() {
		super.onProviderCreated();
	}

	public boolean isSingleInstance() {
		return true;
	}

	@Override
	public String getPath(int position) {
		Bookmark b = FeBookmarkMgr.getBookmark(position);
		return b.getPath();
	}

	@Override
	public String getPath(String name) {
		return null;
	}

	@Override
	public String getListingPath() {
		return null;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Each selected position becomes a java.io.File built from its bookmark path, the same
		// type that getSinglePasteDataCopy returns.
		Set<Integer> sets = getMulResult();
		Set<Object> result = new HashSet<Object>();
		for (Integer integer : sets) {
			result.add(new File(FeBookmarkMgr.getPath(integer)));
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return new File(getPath(index));
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullpath) {
		return FeLogicFileFactory.getFeLogicFile(fullpath);
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		// Asks the factory for a logic file from the bookmark's path on every call; the factory
		// also decides which provider the file is attached to.
		return FeLogicFileFactory.getFeLogicFile(getPath(position));
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		// Accepts a Bookmark or a java.io.File and resolves either one by its path; any other
		// object gives null.
		FeLogicFile file = null;
		if (obj instanceof Bookmark) {
			Bookmark data = (Bookmark) obj;
			file = FeLogicFileFactory.getFeLogicFile(data.getPath());
		} else if (obj instanceof File) {
			file = FeLogicFileFactory.getFeLogicFile(((File) obj).getPath());
		}
		return file;
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return null;
	}

	public void removeSelected() {
		Set<Integer> indexs = getMulResult();
		if (indexs != null && !indexs.isEmpty()) {
			// Every selected position is resolved to its Bookmark object before anything is
			// removed, so the single remove call works on entries rather than on positions;
			// positions with no bookmark are skipped.
			List<Bookmark> bms = new ArrayList<Bookmark>(indexs.size());
			Iterator<Integer> ite = indexs.iterator();
			while (ite.hasNext()) {
				Bookmark fb = FeBookmarkMgr.getBookmark(ite.next());
				if (fb != null) {
					bms.add(fb);
				}
			}
			FeBookmarkMgr.remove(bms);
		}
	}

}
