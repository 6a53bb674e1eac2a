/*
 * Presents the downloader's tasks as one flat list for the file browser. Row 0 heads the
 * unfinished section and rows 1..U hold unfinished downloads, where U is the unfinished count. Row
 * U+1 heads the finished section and rows U+2 onward hold finished downloads. gotoDir calls
 * getdata, which copies the DownloaderService maps into the two lists, and the index-based methods
 * (names, paths, clicks, selection, paste) map a row back into a list with that same arithmetic.
 * Only finished downloads yield files, paths or selection snapshots, while clicks on unfinished
 * rows drive the download service, and the nested comparators order the finished list.
 */
package obbetra.filexpert.dataprovider.clss.downloader;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import com.valvolio.downloader.Bean;
import com.valvolio.downloader.DownloadMain;
import com.valvolio.downloader.DownloaderService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.FileDownloaderToolbarClient;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.ServerController;

public class FileDownloaderProvider extends LegacyDataProviderBase implements
		PasteboardDataProvider, FeLogicFileDataProvider {
	
	/**
	 * Snapshot of the service's unfinished downloads, rebuilt by getdata; its size U fixes where
	 * the second header row (U+1) sits and where the finished rows start.
	 */
	private List<DownloadMain> unFinishedList;
	/**
	 * Finished downloads; only this list is reordered by sortResultIfNeeded, so rows from U+2
	 * onward follow the chosen sort.
	 */
	private List<DownloadMain> finishedList;
	/**
	 * Ids of the finished downloads, filled in the same loop and order as finishedList each time
	 * getdata runs.
	 */
	private List<String> finishedIdList;
	/**
	 * The two section header rows, which the total row count includes and getDataCount removes.
	 */
	public static final int NumOfFixedItem = 2;
	
	public FileDownloaderProvider(LegacyPageData<?> pageData, DataViewProvider dataViewProvider) {
		super(pageData, (LegacyDataViewProviderBase) dataViewProvider);
		
		init();
	}
	
	@Override
	public int getListMode() {
		return 1;
	}
	
	/**
	 * Returns true when any selected row lies in rows 0..U, the unfinished section with its
	 * header; an empty selection gives false.
	 */
	public boolean hasUnFinishItem(){
		boolean out = false;
		
		Set<Integer> set = getMulResult();
		
		for (Integer index : set) {
			if (index <= unFinishedList.size()) {
				out = true;
			}
		}
		
		return out;
	}
	
	private void init(){
		setToolbarClient(new FileDownloaderToolbarClient(this));
	}
	
	public List<DownloadMain> getUnFinishedDownloads(){
		return unFinishedList;
	}
	
	public List<DownloadMain> getFinishedDownloads(){
		return finishedList;
	}
	
	public List<String> getFinishedUrls(){
		return finishedIdList;
	}

	/**
	 * Reloads both lists, starts the download service if unfinished work exists and it is not
	 * already running, and returns the row count; e.g. 3 unfinished and 2 finished downloads give
	 * 3 + 2 + 2 = 7 rows.
	 */
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		getdata();
		
		if (unFinishedList.size() > 0) {
			if (!ServerController.isDownloadServerStarted()) {
				ServerController.startDownloadService(FileLister.getInstance(), null, null, 0, 0, "");
			}
		}
		
		return unFinishedList.size() + finishedList.size() + NumOfFixedItem;
	}
	
	/**
	 * Reports only download rows: the base count minus the two headers, so 7 rows give 5.
	 */
	@Override
	public int getDataCount() {
		return super.getDataCount() - NumOfFixedItem;
	}
	
	/**
	 * Refills the lists in place rather than replacing them, so references handed out by the
	 * getters see the new contents; an empty service map empties the matching list.
	 */
	private void getdata(){
		if (unFinishedList==null) {
			unFinishedList = new ArrayList<DownloadMain>();
		}
		
		Map<String, DownloadMain> unFinishedMap =  DownloaderService.getUnFinishedMap();
		
		if (unFinishedMap.size() == 0) {
			unFinishedList.clear();
		}
		
		if (unFinishedMap!=null&&unFinishedMap.size()>0) {
			unFinishedList.clear();
			
			Collection<DownloadMain> collection = unFinishedMap.values();
			
			unFinishedList.addAll(collection);
		}
		
		if (finishedList==null) {
			finishedList = new ArrayList<DownloadMain>();
		}
		
		if (finishedIdList==null) {
			finishedIdList = new ArrayList<String>();
		}
		
		Map<String, DownloadMain> finishedMap =  DownloaderService.getFinishedMap();
		
		if (finishedMap.size()==0) {
			finishedList.clear();
			finishedIdList.clear();
		}
		
		if (finishedMap!=null&&finishedMap.size()>0) {
			finishedList.clear();
			finishedIdList.clear();
			Collection<DownloadMain> collection = finishedMap.values();
			
			// Downloads are copied in the map's iteration order, and each id is appended alongside
			// its download.
			for (DownloadMain downloadMain : collection) {
				finishedList.add(downloadMain);
				finishedIdList.add(downloadMain.getId());
			}
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public int getHandleMode() {
		return Mode.FILE_DOWNLOADER;
	}
	
	/**
	 * Sorts only the finished section; unfinished rows keep the map order from getdata. Order mode
	 * 1 wraps the comparator so the order is reversed.
	 */
	@Override
	public void sortResultIfNeeded() {
		Comparator<DownloadMain> comparator = getStringComparator();
		if (comparator != null) {
            if (getOrderMode() == 1) {
            	Collections.sort(finishedList, new DownloadReverseComparatorStrng(comparator));
            } else {
            	Collections.sort(finishedList, comparator);
            }
        }
	}

	/**
	 * Maps the sort-mode string resource to a comparator; last-modified serves both its own mode
	 * and any unmatched mode, so this never returns null.
	 */
	public Comparator<DownloadMain> getStringComparator() {
        return getSortMode() == R.string.sort_by_name ? new DownloadFileStringComparator() : (getSortMode() == R.string.sort_by_size ? new DownloadFileSizeComparator()
                : (getSortMode() == R.string.sort_by_type ? new DownloadFileTypeComparator() : getSortMode() == R.string.sort_by_last_modify ? new DownloadLastModifiedComparator()
                        : new DownloadLastModifiedComparator()));
    }
	
	/**
	 * Collects selected finished downloads only: header rows are skipped and unfinished rows match
	 * neither test. With U = 2, row 5 maps to finished index 5 - 2 - 2 = 1. Returns null while
	 * either list has not yet been created by getdata.
	 */
	@Override
	public Set<Object> getSelectedDataSnapshot() {
		if(unFinishedList ==null||finishedList==null){
			return null;
		}
		Set<Object> set = new HashSet<Object>();
		Set<Integer> selectedSet = getMulResult();
		for (Integer position : selectedSet) {
			if (position == 0||position == unFinishedList.size()+1) {
				continue;
			}

			if (position >= unFinishedList.size()+2) {
				int finishedIndex =position-unFinishedList.size()-2;
				DownloadMain downloadMain = finishedList.get(finishedIndex);
				if (downloadMain != null) {
					set.add(downloadMain);
				}
			}
		}
		return set;
	}

	/**
	 * Accepts rows above U and below U + m + 2, where m is the finished count; for row U+1, the
	 * finished header, getWritableLogicFile gives null, and unfinished rows return null here.
	 */
	@Override
	public Object getSinglePasteDataCopy(int index) {
		
		if(index>unFinishedList.size()&&index<finishedList.size()+unFinishedList.size()+NumOfFixedItem){
			return getWritableLogicFile(index);
		}else{
			return null;
		}
	}

	/**
	 * Builds names in row order (header with count, unfinished names, second header with count,
	 * finished names), so a position in this list equals its row index.
	 */
	@Override
	public List<String> getContentsNames() {
		List<String> list = new ArrayList<String>();
		list.add(getLister().getString(R.string.downloading_file) + " (" + unFinishedList.size()
		+ ")");
		for (DownloadMain download : unFinishedList) {
			list.add(download.getFileName());
		}
		list.add(getLister().getString(R.string.already_downloding) + " (" + finishedList.size()
				+ ")");
		for (DownloadMain download : finishedList) {
			list.add(download.getFileName());
		}
		return list;
	}

	/**
	 * Headers get a label with their section count. A finished APK is named by its package label
	 * and version plus .apk when the archive can be parsed, otherwise by its file name.
	 */
	@Override
	public String getName(int index) {
		String result = null;
		if (index == 0) {
			result = getLister().getString(R.string.downloading_file) + " (" + unFinishedList.size()
					+ ")";
		} else if (index == unFinishedList.size()+1) {
			result = getLister().getString(R.string.already_downloding) + " ("
					+ finishedList.size() + ")";
		} else if (index <= unFinishedList.size()) {
			result = unFinishedList.get(index -1).getFileName();
		} else if (index >= unFinishedList.size()+2) {
			int finishedIndex = index-unFinishedList.size()-2;
			DownloadMain downloadMain = finishedList.get(finishedIndex);
			if (FileOperator.isApkPackage(downloadMain.getFileName())) {
				final String name = getApkDesc(downloadMain.getSaveAsPath());
				result = name == null ? downloadMain.getFileName() : name + ".apk";
			} else {
				result = downloadMain.getFileName();
			}
		}

		return result;
	}

	/**
	 * Header rows return false so the long press is not consumed. On other rows it only selects:
	 * an unchecked box becomes checked and the row is marked, while an already checked row is left
	 * as it is. The check box id depends on the list mode.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean result = true;
		if(position == 0||position == unFinishedList.size()+1) {
			result = false;
		} else {
			CheckedTextView ctv_select_btn;
            if (getListMode() == LegacyPageData.LIST_MODE){
            	ctv_select_btn = ((CheckedTextView)view.findViewById(R.id.ctv_sel));
            }else{
                ctv_select_btn = ((CheckedTextView)view.findViewById(R.id.ctv_select));
            }
            
            boolean newChecked = !ctv_select_btn.isChecked();
            
            if (newChecked == true){
                setChecked(position, newChecked);
                
                ctv_select_btn.toggle();
            }
		}
		
		return result;
	}
	
	/**
	 * Header rows do nothing. On an unfinished row, a running download is stopped, a stopped,
	 * failed or network-error task is restarted, and a waiting task is pushed to start. A finished
	 * row opens its saved file through FileOperator.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		if (position == 0||position == unFinishedList.size()+1) {
		} else if (position <=unFinishedList.size()) {
			DownloadMain downloadingMain = unFinishedList.get(position - 1);
			switch (downloadingMain.getCurState()) {
			case Bean.STATE_DOWNLOADING:
				DownloaderService.stopBackgroudTask(false, downloadingMain.getId(), downloadingMain.getReasourceUrl());
				break;
			case Bean.STATE_STOP_DOWNLOAD:
				DownloaderService.restartBackgroudTask(downloadingMain.getId(), downloadingMain.getReasourceUrl());
				break;
			case Bean.STATE_DOWNLOAD_FAIL:
				DownloaderService.restartBackgroudTask(downloadingMain.getId(), downloadingMain.getReasourceUrl());
				break;
			case Bean.STATE_WAIT_DOWNLOAD:
				DownloaderService.witingGoStartDownload(downloadingMain.getId(), downloadingMain.getReasourceUrl());
				break;
			case Bean.STATE_NET_EXCEPTION:
				DownloaderService.restartBackgroudTask(downloadingMain.getId(), downloadingMain.getReasourceUrl());
				break;
			default:
				break;
			}
		} else if (position >= unFinishedList.size()+2) {
			int finishedIndex = position-unFinishedList.size()-2;
			DownloadMain downloadMain = finishedList.get(finishedIndex);
			if (downloadMain != null) {
				FeLogicFile xComponentfile = FeLogicFileFactory.getFeLogicFile(downloadMain.getSaveAsPath());
				FileOperator.perform_file_operation(xComponentfile, getLister());
			}
		}
	}

	/**
	 * Only finished rows have a path, their saved location; headers and unfinished rows give null.
	 */
	@Override
	public String getPath(int index) {
		String path = null;
		
		if(index>unFinishedList.size()+1){
			if (index >= unFinishedList.size()+2) {
				int finishedIndex = index -unFinishedList.size()-2;
				DownloadMain downloadMain = finishedList.get(finishedIndex);
				path = downloadMain.getSaveAsPath();
			}
		}
		
		return path;
	}

	@Override
	public String getReadablePath() {
		return null;
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return null;
	}

	/**
	 * Wraps the saved file of a finished row; headers and unfinished rows give null.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(int index) {
		FeLogicFile logicFileOut = null;
		
		if (index == 0||index == unFinishedList.size()+1) {
			
		}else if (index > unFinishedList.size()+1) {
			
			if (index >= unFinishedList.size()+2) {
				int finishedIndex = index -unFinishedList.size()-2;
				
				DownloadMain downloadMain = finishedList.get(finishedIndex);
				
				if (downloadMain!=null) {
					logicFileOut = FeLogicFileFactory.getFeLogicFile(downloadMain.getSaveAsPath());
				}
			}
		}

		return logicFileOut;
	}

	/**
	 * Resolves the DownloadMain entries produced by getSelectedDataSnapshot to their saved files;
	 * any other object gives null.
	 */
	@Override
	public FeLogicFile getWritableLogicFile(Object object) {
		if (object instanceof DownloadMain) {
			DownloadMain downloadMain = (DownloadMain) object;
			if (downloadMain != null) {
				return FeLogicFileFactory
						.getFeLogicFile(downloadMain.getSaveAsPath());
			}
		}

		return null;
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return null;
	}
	
	/**
	 * Reads the archive at the given path and returns its application label and versionName joined
	 * by a space, or null when the archive cannot be parsed.
	 */
	private String getApkDesc(String fileName) {
		String apkDesc = null;
		PackageManager pm = getLister().getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(fileName,
				PackageManager.GET_ACTIVITIES
						| PackageManager.GET_META_DATA);

		if (pi != null && pm != null) {
			// Pointing the application info at the archive lets PackageManager load the label from
			// the uninstalled file itself.
			pi.applicationInfo.sourceDir = fileName;
			pi.applicationInfo.publicSourceDir = fileName;
			apkDesc = pm.getApplicationLabel(pi.applicationInfo).toString()
					+ " " + pi.versionName;
		}

		return apkDesc;
	}
	
	/**
	 * Compares an APK with the installed package of the same name by versionCode. A higher
	 * installed version gives newer_version_installed, an equal one gives already_installed, and a
	 * lower or absent one gives newer_version_install. Returns null when the archive cannot be
	 * parsed or the installed package lookup fails.
	 */
	public String getApkInfo(String fileName) {
		String apkInfo = null;
		PackageManager pm = getLister().getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(fileName,
				PackageManager.GET_ACTIVITIES);

		if (pi != null) {
			if (FePackage.isPackageInstalled(pi.packageName, pm)) {
				PackageInfo opi = null;
				try {
					opi = pm.getPackageInfo(pi.packageName, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return apkInfo;
				}

				if (opi.versionCode > pi.versionCode) {
					apkInfo = getLister().getString(
							R.string.newer_version_installed);
				} else if (opi.versionCode == pi.versionCode) {
					apkInfo = getLister().getString(
							R.string.already_installed);
				} else {
					apkInfo = getLister().getString(R.string.newer_version_install);
				}
			} else {
				apkInfo = getLister().getString(R.string.newer_version_install);
			}
		}

		return apkInfo;
	}

    /**
     * Orders by download time, earliest first; a null on either side compares as less.
     */
    protected class DownloadLastModifiedComparator implements Comparator<DownloadMain>
    {

        public int compare(DownloadMain lhs, DownloadMain rhs)
        {
            if (lhs == null || rhs == null)
                return -1;
            long lll = lhs.getDownloadedTime();
            long rll = rhs.getDownloadedTime();
            Date ldate = new Date(lll);
            Date rdate = new Date(rll);
            
            return ldate.compareTo(rdate);
        }
    }

    /**
     * Orders by total size, smallest first; e.g. 10 against 20 gives -1, and equal sizes give 0.
     */
    protected class DownloadFileSizeComparator implements Comparator<DownloadMain>
    {

        public int compare(DownloadMain lhs, DownloadMain rhs)
        {
            if (lhs == null || rhs == null){
                return -1;
            }
            long llfs = lhs.getTotalSize();
            long rlfs = rhs.getTotalSize();
            if(llfs == rlfs){
                return 0;
            }
            return llfs <= rlfs ? -1 : 1;
        }
    }

    /**
     * Orders by extension, then by full file name when extensions match, both case-sensitive.
     */
    protected class DownloadFileTypeComparator implements Comparator<DownloadMain>
    {

        public int compare(DownloadMain lhs, DownloadMain rhs)
        {
            if (lhs == null || rhs == null){
                return -1;
            }
            String lfn = null;
			String rfn = null;
			if (lhs instanceof DownloadMain
					&& rhs instanceof DownloadMain) {
				lfn = FileOperator.getExtendFileName(lhs.getFileName());
				rfn = FileOperator.getExtendFileName(rhs.getFileName());
			}
            int out = lfn.compareTo(rfn);
            if(out == 0)
                out = lhs.getFileName().compareTo(rhs.getFileName());
            return out;
        }
    }
    
    /**
     * Orders by file name, ignoring case by lower-casing both sides.
     */
    public class DownloadFileStringComparator implements Comparator<DownloadMain>
    {

        public int compare(DownloadMain a1, DownloadMain a2){
        	if (a1 == null || a2 == null){
        		return -1;
        	}
        	return a1.getFileName().toLowerCase().compareTo(a2.getFileName().toLowerCase());
        }
        
    }
	
	/**
	 * Reverses a wrapped comparator; sortResultIfNeeded uses it for order mode 1.
	 */
	public class DownloadReverseComparatorStrng implements Comparator<DownloadMain>, Serializable
    {

        public int compare(DownloadMain o1, DownloadMain o2) {
            // OR-ing cmp with cmp >>> 1 keeps its sign and keeps it nonzero, so negating it is
            // sound even for Integer.MIN_VALUE. That value becomes 0xC0000000, whose negation is
            // positive, whereas plain -cmp would stay negative.
            int cmp = com.compare(o1, o2);
            // Flips the sign of the wrapped comparator's result
            return -(cmp >>> 1 | cmp);
        }

        private static final long serialVersionUID = 1L;
        private Comparator<DownloadMain> com;

        public DownloadReverseComparatorStrng(Comparator<DownloadMain> mComparator) {
            com = mComparator;
        }
    }

}
