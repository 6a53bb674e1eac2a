/*
 * Holds the in-memory listing of one local directory and serves it to list and grid views by
 * position. gotoDir is the common entry: it shows the first-run hint pages at most once, then
 * hands loading to the subclass's gotoDirImp, which refills the shared files list and records the
 * path. Every index-based accessor, the click handlers and the selection snapshot read that same
 * list, so positions in the view are positions in it. When a delete finishes, onOperationDone
 * prunes the selected entries and clears forceRefresh, so the next gotoDir to the same path
 * returns the pruned list instead of reloading. Long clicks select the item and, on Honeycomb and
 * newer, start a drag of the whole selection.
 */
package obbetra.filexpert.dataprovider.local;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.widget.CheckedTextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFileDragDropListener;
import obbetra.filexpert.dataprovider.TitleBarClickListener;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.popupmenu.Listeners.FastBackListener;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.toolbar.FileOperateToolbarClient;
import obbetra.filexpert.util.FeShowBootPage;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.SysInfo;

public abstract class LocalFileDataProviderBase extends LegacyDataProviderBase
        implements FeLogicFileDataProvider, PasteboardDataProvider, TitleBarClickListener {

    //href of buffer files
    private List<FeLogicFile> files;
    /**
     * Directory of the current listing, set by the subclass only after a successful listing; it
     * stays null until then, which getReadablePath and getCurrentPathLogicFile pass through as
     * null.
     */
    private String path;
    //show/hide hidden files in setting
    private boolean showHidden;

    //need refresh as default
    private boolean forceRefresh = true;

    public LocalFileDataProviderBase() {
        init();
    }

    public LocalFileDataProviderBase(LegacyPageData<?> tab, DataViewProvider viewProvider) {
        super(tab, (LegacyDataViewProviderBase) viewProvider);
        init();
    }

    /**
     * Runs from both constructors; settings are read before anything else so showHidden is set
     * before the first listing, and files is created only if still null.
     */
    private void init() {
        retriveSettings();
        setSearchClient(new DefaultSearchClient(getLister(), this));
        setToolbarClient(new FileOperateToolbarClient(this));
        if (files == null) {
            files = new ArrayList<FeLogicFile>();
        }
    }

    private void retriveSettings() {
        if (getLister() != null) {
            // When no lister is available the setting cannot be read, so hidden entries stay
            // hidden.
            showHidden = getLister().mSettings.isShowHiddenDirs();
        } else {
            showHidden = false;
        }
    }

    @Override
    public final int gotoDir(String path_new, DIR_ENTER_MODE dir_enter_mode) {
        //after a delete the cached list is reused once instead of reloading the dir
        if (!forceRefresh && (path != null && path.equals(path_new)) && files != null) {
            // Reset first so the call after this one reloads from disk again.
            forceRefresh = true;
            checkIfFileExist(files);
            return files.size();
        }

        FileExpertSettings settings = FeApp.getSettings();
        // The flag is saved before the pages are shown, so the hints appear only on the first
        // directory visit, even if later visits follow quickly.
        if (settings != null && settings.getDirBootPage() == false) {
            settings.setDirBootPage(true);
            // Honeycomb and newer get two pages, including the long-press hint that matches the
            // drag support in onItemLongClick; older versions get only the pull-to-refresh page.
            if (SysInfo.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
                int[][] pair = {
                        {R.drawable.boot_page_long_press, R.string.boot_page_dir_long_press},
                        {R.drawable.boot_page_pull_to_refresh, R.string.boot_page_dir_pull_to_refresh}
                        };
                FeShowBootPage.showBootPages(pair, R.layout.boot_page_dir_1);
            } else {
                int[][] pair = {
                        {R.drawable.boot_page_pull_to_refresh, R.string.boot_page_dir_pull_to_refresh}
                        };
                FeShowBootPage.showBootPages(pair, R.layout.boot_page_dir_1);
            }
        }

        // The result is whatever the subclass reports; LocalNormalFileDataProvider returns the
        // count of listed entries, or -1 when the directory cannot be listed.
        return gotoDirImp(path_new, dir_enter_mode);
    }

    /**
     * implement this entry method in extended dataprovider
     */
    public abstract int gotoDirImp(String path_new, DIR_ENTER_MODE dir_enter_mode);


    public boolean isShowHiddenFiles() {
        return showHidden;
    }

    public List<FeLogicFile> getFilesList() {
        return files;
    }


    @Override
    public String getCurrentPath() {
        return path;
    }

    @Override
    public void setCurrentPath(String p) {
        path = p;
    }


    @Override
    public void onOperationDone(int task_type) {
        switch (task_type) {
            case 2:
                //remove selected items from View.
                if (files != null && files.size() > 0) {
                    Set<Integer> rs = getMulResult();
                    if (rs != null && rs.size() != 0) {
                        List<FeLogicFile> del_files = new ArrayList<FeLogicFile>();
                        int size = files.size();
                        // Selected positions at or past the end of the list are skipped; entries
                        // are collected first and removed together with removeAll, because
                        // removing by index in the loop would shift the positions still to be
                        // handled.
                        for (int i : rs) {
                            if (size > i) {
                                del_files.add(files.get(i));
                            }
                        }
                        files.removeAll(del_files);
                        // The list now matches the disk without rereading the directory, so the
                        // next gotoDir to the same path may reuse it.
                        forceRefresh = false;
                    }
                }
                break;
            default:
                super.onOperationDone(task_type);
        }
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
        // Only showHidden is reread; the current list is not filtered again, so the change shows
        // on the next listing.
        retriveSettings();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onItemLongClick(AdapterView<?> aview, View view, int position, long id) {
        CheckedTextView ctv_select_btn = null;
        // The selection checkbox has a different view id in list mode and grid mode.
        if (getListMode() == LegacyPageData.LIST_MODE) {
            ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_sel);
        } else {
            ctv_select_btn = (CheckedTextView) view.findViewById(R.id.ctv_select);
        }
        // Selects only when not already checked, so long-pressing an item that is already selected
        // keeps it selected instead of toggling it off.
        if (!ctv_select_btn.isChecked()) {
            setChecked(position, true);
            ctv_select_btn.toggle();
        }

        if (SysInfo.getSDKVersion() >= Build.VERSION_CODES.HONEYCOMB) {
            LocalFileDataViewProvider localViewprovider = (LocalFileDataViewProvider) mPageData.getCurrentProvider()
                    .getViewProvider();
            FeLogicFileDragDropListener listener = (FeLogicFileDragDropListener) localViewprovider.getListener();

            List<FeLogicFile> lists = new ArrayList<FeLogicFile>();
            // The drag carries the whole current selection, including the item just pressed, each
            // entry mapped through getWritableLogicFile; null results are skipped.
            Set<Object> set = getSelectedDataSnapshot();
            for (Object obj : set) {
                FeLogicFile curFe = getWritableLogicFile(obj);
                if (curFe != null) {
                    lists.add(curFe);
                }
            }

            if (lists != null && lists.size() > 0) {
                listener.setTarget(lists);
                View.DragShadowBuilder shadow = listener.getDragShadowBulder(view, getLister());
                // No clip data is passed; the files travel only through listener.setTarget above,
                // with the pressed view as the local state.
                view.startDrag(null, shadow, view, 0);
            }

            showDeleteView(true);
            return true;
        } else {
            // Before Honeycomb the long click is still consumed, but it only selects the item,
            // with no drag and no delete view.
            return true;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // Ignores clicks on an empty list or on a position past its end.
        if (files == null || files.size() == 0 || position >= files.size()) {
            return;
        }
        FeLogicFile file = files.get(position);
        // In picker mode only plain files are returned to the caller; directories still open as
        // usual.
        if (getLister().isFilePickerMode() && file.getType() == FeLogicFile.TYPE_FILE) {
            //send content back to caller and finish self.
            getLister().sendContentBack(new File(file.getPath()));
            getLister().finish();
        } else {
            if (file.getType() == FeLogicFile.TYPE_DIR) {
                // Directories go through the page data with this provider's handle mode; anything
                // else is passed to the file operator as its FeLogicFile.
                mPageData.gotoDirGeneric(file.getPath(), getHandleMode());
            } else {
                FileOperator.perform_file_operation(getWritableLogicFile(position), getLister());
            }
        }
    }


    @Override
    public List<String> getContentsNames() {
        // Returns null, not an empty list, when there are no entries.
        if (files != null && files.size() > 0) {
            List<String> filenames = new ArrayList<String>(files.size());
            for (FeLogicFile f : files) {
                filenames.add(f.getName());
            }
            return filenames;
        }
        return null;
    }


    @Override
    public void sortResultIfNeeded() {
        if (files != null && files.size() > 0) {
            Comparator<FeLogicFile> myComparator = getFeLogicFileComparator();
            if (myComparator != null) {
                // Order mode 1 sorts with the reversed subclass comparator; with no comparator the
                // list keeps its current order. Sorting is done in place, so positions change for
                // every later lookup.
                if (getOrderMode() == 1) {
                    Collections.sort(files, new ReverseComparator(myComparator));
                } else {
                    Collections.sort(files, myComparator);
                }
            }
        }
    }

    @Override
    public String getName(int num) {
        // Null for an empty list or a position past the end; getPath and getFile(int) below use
        // the same guard.
        return (files != null && files.size() > 0 && num < files.size()) ? files.get(num).getName() : null;
    }

    @Override
    public String getPath(int num) {
        return (files != null && files.size() > 0 && num < files.size()) ? files.get(num).getPath() : null;
    }

    @Override
    public String getReadablePath() {
        return path;
    }

    public FeLogicFile getFile(int num) {
        return (files != null && files.size() > 0 && num < files.size()) ? files.get(num) : null;
    }

    /**
     * Returns a File for the first entry whose name matches exactly, or null when none does.
     */
    public File getFile(String filename) {
        File f = null;
        if (files != null && files.size() > 0) {
            for (FeLogicFile file : files) {
                if (file.getName().equals(filename)) {
                    f = new File(file.getPath());
                    break;
                }
            }
        }

        return f;
    }

    @Override
    public FeLogicFile getWritableLogicFile(int num) {
        return files.get(num);
    }

    public void setCurrentPathLogicFile(String p) {
        path = p;
    }

    @Override
    public FeLogicFile getWritableLogicFile(Object pasteData) {
        // Paste data handed out by getSelectedDataSnapshot and getSinglePasteDataCopy are the
        // FeLogicFile entries of this list, so the cast returns them unchanged.
        return (FeLogicFile) pasteData;
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        Set<Integer> results = getMulResult();
        // A HashSet, so the snapshot keeps no order of positions.
        Set<Object> data = new HashSet<Object>();
        for (int pos : results) {
            if (files.size() > 0) {
                data.add(files.get(pos));
            }
        }
        return data;
    }

    @Override
    public Object getSinglePasteDataCopy(int num) {
        return files.get(num);
    }

    public void removeSelected() {
        Set<Integer> result = getMulResult();
        if (result == null || result.isEmpty()) {
            return;
        }
        // Empties the set returned by getMulResult through its iterator; the files list itself is
        // not changed.
        Iterator<Integer> itr = result.iterator();
        while (itr.hasNext()) {
            itr.next();
            itr.remove();
        }
    }

    @Override
    public void onTitleBarClickListener(String title) {
        // A tap on the title bar opens the fast back menu for the current fragment.
        FastBackListener.showMenu(getLister(), mPageData.getFragment());
    }
}
