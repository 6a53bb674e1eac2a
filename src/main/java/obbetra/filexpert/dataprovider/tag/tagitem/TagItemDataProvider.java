/*
 * Lists the files and folders attached to one tag, identified by the static tag field that
 * TagDataProvider sets before navigating here. gotoDir loads tagFilesList through TagManager, and
 * every other accessor indexes that list directly by position, with no fixed leading row. For
 * clicks, selection snapshots and paste copies, entries are turned into FeLogicFile objects via
 * FeLogicFileFactory from their stored paths. A click returns the file to the caller in
 * file-picker mode, opens a folder in its own provider's mode, or passes a file to FileOperator.
 */
package obbetra.filexpert.dataprovider.tag.tagitem;

import android.view.View;
import android.widget.AdapterView;

import com.valvolio.tag.TagManager;
import com.valvolio.tag.VOTag;
import com.valvolio.tag.VOTagFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.IsLocalFile;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.local.LocalNormalFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class TagItemDataProvider extends LegacyDataProviderBase implements FeLogicFileDataProvider, PasteboardDataProvider, IsLocalFile {

    /**
     * Null until gotoDir runs; every accessor below assumes gotoDir has already loaded it.
     */
    private ArrayList<VOTagFiles> tagFilesList = null;
    /**
     * Shared static state that must be non-null before gotoDir, which reads its id.
     */
    public static VOTag tag = null;

    public TagItemDataProvider(LegacyPageData<?> pageData, DataViewProvider TagItemDataViewProvider) {
        super(pageData, (LegacyDataViewProviderBase) TagItemDataViewProvider);
        setToolbarClient(new FileOperateToolbarClient(this));
    }

    @Override
    public int gotoDir(String path, DIR_ENTER_MODE mode) {
        tagFilesList = TagManager.getTagFilesByTagId(tag.getId());
        // The row count equals the number of tagged entries for that tag.
        return tagFilesList.size();
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return false;
    }

    @Override
    public int getHandleMode() {
        return 2;
    }

    @Override
    public List<String> getContentsNames() {
        List<String> out = new ArrayList<String>();
        for (VOTagFiles vo : tagFilesList) {
            out.add(vo.getName());
        }
        return out;
    }

    @Override
    public String getName(int index) {
        return tagFilesList.get(index).getName();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FeLogicFile file = getWritableLogicFile(position);
        // In picker mode only an entry that exists as a local java.io.File is sent back; the
        // activity then finishes.
        if (getLister().isFilePickerMode()){
            File f = new File(file.getPath());
            if (f != null && f.exists()){
                getLister().sendContentBack(f);
                getLister().finish();
            } else {
                FeUtil.showToast(getLister(), R.string.cannot_select_remote_file);
            }
        } else {
            // The mode comes from the file's own data provider, so a tagged folder opens under the
            // provider that handles that path.
            int mode = file.getAttachedDataProvider().getHandleMode();
            // 类型1为目录
            if (file.getType() == FeLogicFile.TYPE_DIR) {
                mPageData.gotoDirGeneric(file.getPath(), mode);
            } else {
                    FileOperator.perform_file_operation(file, getLister());
            }
        }
    }

    @Override
    public String getPath(int index) {
        return tagFilesList.get(index).getPath();
    }

    @Override
    public String getReadablePath() {
        // Both the readable path and the tab name shown by TagItemDataViewProvider come from the
        // tag's name.
        return tag.getName();
    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFile(int index) {
        String path = getPath(index);
        return FeLogicFileFactory.getFeLogicFile(path);
    }

    @Override
    public FeLogicFile getWritableLogicFile(Object obj) {
        // A FeLogicFile is returned unchanged and a java.io.File is converted by its path; any
        // other object yields null.
        FeLogicFile file = null;
        if (obj instanceof FeLogicFile) {
            file = (FeLogicFile) obj;

        } else if (obj instanceof File) {
            File plainFile = (File) obj;
            file = FeLogicFileFactory.getFeLogicFile(plainFile.getPath());

        }
        return file;
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        Set<Integer> sets = getMulResult();
        Set<Object> result = new HashSet<Object>();
        FeLogicFile file = null;
        for (Integer i : sets) {
            // Positions map straight into tagFilesList, because this listing has no fixed leading
            // row.
            file = FeLogicFileFactory.getFeLogicFile(tagFilesList.get(i)
                    .getPath());
            result.add(file);
        }
        return result;
    }

    public ArrayList<VOTagFiles> getSelectedVOTagFiles() {
        Set<Integer> sets = getMulResult();
        ArrayList<VOTagFiles> result = new ArrayList<VOTagFiles>();
        for (Integer i : sets) {
            // Returns the raw tag-file records in the selection set's iteration order.
            result.add(tagFilesList.get(i));
        }
        return result;
    }

    @Override
    public Object getSinglePasteDataCopy(int index) {
        return FeLogicFileFactory.getFeLogicFile(getPath(index));
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String path) {
        // Full paths are always resolved as local files through LocalNormalFileDataProvider.
        return LocalNormalFileDataProvider.getLocalFeLogicFileInstance(path);
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
		   CheckedTextView ctv_select_btn = null;
		   // The checkbox id depends on the layout. A long press only ever checks a row and always
		   // consumes the event.
		   if (getListMode() == LegacyPageData.LIST_MODE){
			   ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
		   } else {
			   ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
		   }
		   
		   if (!ctv_select_btn.isChecked()) {
			   setChecked(position, true);
			   ctv_select_btn.toggle();
		   }

	     return true; 
    }
}
