/*
 * Lists recycle-bin entries. gotoDir reloads every row from the DAO, ignoring its arguments, and
 * shows a one-time introduction page. Positions index recycleBinList, which feeds names, paths and
 * the selection snapshot that ManagerRecycleBin reads as VORecycleBin objects. Items are selected
 * by long press, and plain clicks do nothing. Writable logic files resolve to local files at the
 * bin path, so file operations act on the bin copy rather than the original location.
 */
package obbetra.filexpert.dataprovider.recyclebin;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.toolbar.RecycleBinToolBarClient;
import obbetra.filexpert.util.FeShowBootPage;

public class RecycleBinDataProvider extends LegacyDataProviderBase implements PasteboardDataProvider,FeLogicFileDataProvider {
	
	private DaoRecycleBin daoRecycleBin = null;
	/**
	 * Null until gotoDir runs, and every index-based method needs it loaded first.
	 */
	private ArrayList<VORecycleBin> recycleBinList;
	
	public RecycleBinDataProvider(LegacyPageData<?> mPageData,DataViewProvider mainView){
		super(mPageData,(LegacyDataViewProviderBase)mainView);
		this.init();
	}
	
	private void init() {
		daoRecycleBin = new DaoRecycleBin(getLister());
		setToolbarClient(new RecycleBinToolBarClient(this));
	}


	@Override
	public int gotoDir(String dir, DIR_ENTER_MODE mode) {
		recycleBinList = daoRecycleBin.getAllRecycleBinVO();
		FileExpertSettings setting = FeApp.getSettings();
		// The status is saved as true before the page is shown, so it appears only once even if
		// showing it fails.
		if(setting != null && !setting.getRecycleBinBootPageStatus()){
			setting.setRecycleBinBootPageStatus(true);
			
			// A single page made of one image and text pair.
			int[][] imageIds = {
					{
						R.drawable.boot_page_recycle_bin,
						R.string.boot_page_recycle_bin
					}
			};
			FeShowBootPage.showBootPages(imageIds, R.layout.boot_page_dir_1);
		}
		return recycleBinList.size();
	}
	
	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public int getHandleMode() {
		return Mode.RECYCLEBIN;
	}


	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Turns the checked positions into their VORecycleBin objects, so the indices must still
		// match the list loaded last.
		Set<Integer> sets = getMulResult();
		Set<Object> ds = new HashSet<Object>();
		for (Integer i : sets) {
			ds.add(recycleBinList.get(i));
		}
		return ds;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		// Returns the stored list element itself.
		return recycleBinList.get(index);
	}

	@Override
	public List<String> getContentsNames() {
		ArrayList<String> out = new ArrayList<String>();
		for(VORecycleBin vo : recycleBinList){
			out.add(vo.getFileName());
		}
		return out;
	}

	@Override
	public String getName(int index) {
		return recycleBinList.get(index).getFileName();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		CheckedTextView ctv_select_btn;
		// List and grid layouts use different checkbox view ids.
		if (getListMode() == LegacyPageData.LIST_MODE)
			ctv_select_btn = (CheckedTextView) view
					.findViewById(R.id.ctv_sel);
		else
			ctv_select_btn = (CheckedTextView) view
					.findViewById(R.id.ctv_select);
		// A long press only checks an item and never unchecks one that is already checked.
		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}
		
		return true;
	}

	@Override
	public String getPath(int position) {
		return recycleBinList.get(position).getRecycleBinPath();
	}
	
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path){
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path);
	}

	@Override
	public String getReadablePath() {
		// Returns null; RecycleBinViewProvider supplies the recycle-bin label as the path text.
		return null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(int pos) {
		return getWritableLogicFileFromFullPath(getPath(pos));
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object data) {
		// The data must be a VORecycleBin, and it resolves to the item's location inside the bin.
		return getWritableLogicFileFromFullPath(((VORecycleBin)data).getRecycleBinPath());
	}


}
