/*
 * Lists the safe-box folders and shows their AES-encoded file names decoded. gotoDir keeps the
 * requested path only when it lies under safeboxDir or one of four extra category directories. For
 * the four category folders it also merges in the matching extra directory, and every index-based
 * method reads that merged array in files. It records the entry count in settings and returns it,
 * or -1 when the folder cannot be listed. Clicks open subfolders through the page data, send files
 * back in picker mode or open them with FileOperator, and selections are handed to paste
 * operations as File objects.
 */
package obbetra.filexpert.dataprovider.safebox;

import android.view.View;
import android.widget.AdapterView;

import com.valvolio.java.rijndael.AES;

import java.io.File;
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
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.toolbar.SafeBoxToolbarClient;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class SafeBoxProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider,IsLocalFile{

	/**
	 * Current folder, set only by gotoDir.
	 */
	private String mPath;    
	/**
	 * Merged listing from the last successful gotoDir; list positions index into it.
	 */
	private File[] files = null;
	/**
	 * Root of the safe box. setSafeboxDir must run before gotoDir or getReadablePath, since both
	 * call String methods on paths compared with it.
	 */
	private String safeboxDir;//加密文件的路径
	
	public SafeBoxProvider(LegacyPageData<?> pageData, DataViewProvider viewProvider) {
		super(pageData, (LegacyDataViewProviderBase) viewProvider);
		init();
	}

	public void setSafeboxDir(String safeboxdir) {
		this.safeboxDir = safeboxdir;
	}

	private void init() {
		setToolbarClient(new SafeBoxToolbarClient(this));
	}

	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
        // Paths outside the safe box and its four extra directories fall back to the root, so this
        // provider only lists those trees.
        if(path.startsWith(safeboxDir) || path.startsWith(FeUtil.getSafeBoxOtherExeDirName())
        		|| path.startsWith(FeUtil.getSafeBoxImagesExeDirName())
        		|| path.startsWith(FeUtil.getSafeBoxMusicExeDirName())
        		|| path.startsWith(FeUtil.getSafeBoxVideoExeDirName())){
            mPath=path; 
        }
        else {
            mPath = safeboxDir;
        }
        File dir = new File(mPath);
        List<File> allFiles = new ArrayList<File>();
        // listFiles returns null when the folder is missing or unreadable; that leaves files null
        // and yields -1 below.
        files = dir.listFiles();
        if (files != null) {
        	for (File file : files) {
				allFiles.add(file);
			}
        	// A category folder also shows the entries of its extra directory after its own. For
        	// example, 3 own entries and 2 extra entries give 5 rows.
        	if(mPath.equals(FeUtil.getSafeBoxOtherDirName())){
        		files = new File(FeUtil.getSafeBoxOtherExeDirName()).listFiles();
                if (files != null){
                	for (File file : files) {
                		allFiles.add(file);
    				}
                }
                
        	}
        	else if(mPath.equals(FeUtil.getSafeBoxMusicName())){
                files = new File(FeUtil.getSafeBoxMusicExeDirName()).listFiles();
                if (files != null){
                	for (File file : files) {
                		allFiles.add(file);
    				}
                }
      		}
        	else if(mPath.equals(FeUtil.getSafeBoxImagesDirName())){
                files = new File(FeUtil.getSafeBoxImagesExeDirName()).listFiles();
                if (files != null){
                	for (File file : files) {
                		allFiles.add(file);
    				}
                }
      		}
        	else if(mPath.equals(FeUtil.getSafeBoxVideoName())){
                files = new File(FeUtil.getSafeBoxVideoExeDirName()).listFiles();
                if (files != null){
                	for (File file : files) {
                		allFiles.add(file);
    				}
                }
      		}
        	// Replaces the raw listing with the merged one so indices match the displayed rows.
        	files = new File[allFiles.size()];
        	allFiles.toArray(files);
            FileExpertSettings mSetting = FeApp.getSettings();
            // The count is filed under the category that safeboxDir equals, with the other count
            // as the fallback. It is the total shown in this folder, extra directory included.
            if (safeboxDir.equals(FeUtil.getSafeBoxImagesDirName())) {
				mSetting.setsafebox_images_Count(files.length);
			}
            else if (safeboxDir.equals(FeUtil.getSafeBoxMusicName())) {
				mSetting.setsafebox_music_Count(files.length);
			}
            else if (safeboxDir.equals(FeUtil.getSafeBoxVideoName())) {
				mSetting.setsafebox_video_Count(files.length);
			}
            else{
            	mSetting.setsafebox_other_Count(files.length);
            }
            
			return files.length;
		}
        else{
        	return -1;
        }
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}

	@Override
	public List<String> getContentsNames() {
		if (files != null && files.length > 0) {
			List<String> list = new ArrayList<String>(files.length);
			for (File file : files) {
				list.add(file.getName());
			}

			return list;
		} else
			return null;
	}

	@Override
	public String getName(int index) {
	//解密文件名:
		if (files != null && files.length > 0 && index < files.length) {
			// Only the part before the last dot is decoded and the extension is kept as is:
			// abc.jpg gives decode4Filename of abc plus .jpg. A name without a dot is decoded
			// whole.
			String name = files[index].getName();
            String dstNamsSafebox;
            String dstType;
            if (name.contains(".")) {
            		dstType = name.substring(name.lastIndexOf("."));
                	dstNamsSafebox = name.substring(0, name.lastIndexOf("."));   
	                //AES 保险箱文件名解密处理
    				return AES.decode4Filename("FileXpert",dstNamsSafebox) + dstType;		
			}
			else{
                return AES.decode4Filename("FileXpert",name);		
			}	
		}
        else
            return null;
	}


	/**
	 * 本方法适用于IconMode和DetailMode
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view,
			int position, long id) {
		// List mode and the other modes use different checkbox ids in their row layouts.
		CheckedTextView ctv_select_btn = null;
		if (getListMode() == LegacyPageData.LIST_MODE) {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		} else {
			ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
		}
		
		// Long click only ever selects: an already checked row stays checked, and returning true
		// consumes the event.
		if (!ctv_select_btn.isChecked()) {
			setChecked(position, true);
			ctv_select_btn.toggle();
		}

		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Ignores clicks while there is no listing or the position is past its end.
		if (files == null || files.length == 0 || position >= files.length) {
			return;
		}

		final File file = files[position];
		// In picker mode a file is sent back and the activity finished instead of the file being
		// opened.
		if (getLister().isFilePickerMode() && file.isFile()) {
			getLister().sendContentBack(file);
			getLister().finish();
		}
		else if (file.isDirectory()) {
			mPageData.gotoDirGeneric(file.getPath(), getHandleMode());
		} else {
			// Plain files open through the safe-box opener, with a logic file built from the row's
			// path.
			FileOperator.opensafeboxFile(getWritableLogicFile(position), getLister());
		}
	}

	public File getFile(int index) {
		if (files != null && files.length > 0 && index < files.length)
			return files[index];
		else
			return null;
	}

	@Override
	public String getPath(int index) {
		if (files != null&&files.length>0&&index<files.length) {
			return files[index].getPath();
		} 
		else {
			return null;
		}
	}

	@Override
	public String getReadablePath() {

		//将FileName解密						
		String rootDir = safeboxDir;
		// When mPath is not under safeboxDir, the extra directory it starts with becomes the root
		// to strip.
		for (String exeDir : new String[] { FeUtil.getSafeBoxOtherExeDirName(), FeUtil.getSafeBoxImagesExeDirName(),
				FeUtil.getSafeBoxMusicExeDirName(), FeUtil.getSafeBoxVideoExeDirName() }) {
			if (!mPath.startsWith(rootDir) && mPath.startsWith(exeDir)) {
				rootDir = exeDir;
			}
		}
		// Example: with root /r and mPath /r/A/B, the rest is /A/B. Its leading separator is
		// dropped, A and B are each decoded, and the result is the safe-box title followed by
		// /decoded A/decoded B. The root itself shows only the title.
		String decrpytedPath = mPath.substring(rootDir.length());		
		if (decrpytedPath.length() == 0) {
			decrpytedPath = getLister().getString(R.string.safe_box);
		}
		else {
			decrpytedPath = decrpytedPath.substring(1);
			String[] dirs = decrpytedPath.split(File.separator);
			decrpytedPath = getLister().getString(R.string.safe_box);
			for (String dir : dirs) {
				dir = AES.decode4Filename("FileXpert",dir);
				decrpytedPath += File.separator + dir;						
			}
		}
		
		return decrpytedPath;
	}

	@Override
    public FeLogicFile getWritableLogicFile(final int index) {
		// Expects a valid index into the last listing; unlike getFile and getPath, there is no
		// bounds check here.
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(files[index].getPath());
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return mPath != null ? LocalNormalFileDataProvider.getLocalFeLogicFileInstance(mPath) : null;
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object obj) {
		File file = (File) obj;
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(file.getPath());
	}

	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String path) {
		return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path);
	}
	

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Maps each selected position to its File in the current listing, so the selection must
		// come from that listing.
		Set<Integer> sets = getMulResult();
		Set<Object> result = new HashSet<Object>();
		for (Integer i : sets) {
			result.add(files[i]);
		}
		return result;
	}

	@Override
	public Object getSinglePasteDataCopy(int index) {
		return files[index];
	}

	@Override
	public int getHandleMode() {
		// This value is passed as the mode when onItemClick enters a subfolder.
		return 0;
	}
}
