/*
 * Lists the files found by the shared SDCardScanner for a set of formats as one flat list with no
 * real folder behind it. gotoDir fills the result list, either from a finished scan or by starting
 * or joining a scan and polling until it ends. The list is then filtered through validateData, and
 * its size is returned. Every position-based method (names, clicks, pasteboard snapshots) indexes
 * into that same list, so positions are only valid for the listing gotoDir last produced.
 * Subclasses supply the constructor's type, handle mode and wait-message resource.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.DataSourceProvider.DataViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.DataSourceProvider.FeLogicFileFactory;
import obbetra.filexpert.DataSourceProvider.PasteboardDataProvider;
import obbetra.filexpert.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import obbetra.filexpert.DataSourceProvider.providers.local.LocalDirLongClickListener;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.SDCardScanner;

public abstract class MyDocFsDataProvider extends FeDataProviderBase implements
        PasteboardDataProvider, FeLogicFileDataProvider, SearchResultDataSource {
    /**
     * Current listing; cleared on every non-REFRESH gotoDir and on provider exit.
     */
    private List<FeLogicFile> result = new ArrayList<FeLogicFile>();
    /**
     * Formats handed to the scanner when this provider starts a scan; set them before gotoDir, or
     * a scan is started with null.
     */
    private String[] formats;
    private int handleMode;
    /**
     * String resource id, resolved against the lister in getWaitMessage.
     */
    private int waitMsg;

    public MyDocFsDataProvider(FileLister lister, DataViewProvider vi, int type, int mode, int msg) {
        super(lister, vi, type);
        this.handleMode = mode;
        this.waitMsg = msg;
    }

    public void setFormats(String[] formats2Search) {
        this.formats = formats2Search;
    }

    @Override
    public String getPath(int position) {
        // Positions at or past the end give null instead of throwing.
        if (result != null && result.size() > 0
                && position < result.size()) {
            return result.get(position).getPath();
        }
        return null;
    }

    @Override
    public int gotoDir(String path, DIR_ENTER_MODE dir_enter_mode) {
        int length = -1;
        if (result != null && dir_enter_mode != DIR_ENTER_MODE.REFRESH) {
            // Every non-REFRESH entry discards the old list and reloads it from the scanner.
            result.clear();
            SDCardScanner instance = SDCardScanner.getInstance();
            // A finished scan's results are reused; otherwise a scan is started, or one already
            // running is joined.
            if (!instance.isFinished()) {
                if (result == null || result.isEmpty()) {
                    instance.startScanIfNotRunning(formats);
                    // wait for the scan to complete
                    while (!instance.isFinished()) {
                        try {
                            Thread.sleep(44);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag and returns -1 with the list left empty.
                            Thread.currentThread().interrupt();
                            return length;
                        }
                    }
                    result.addAll(createLogicFileFromPathAndTab(instance.getScanResultStringsWithoutFormat(),
                            this.getTab()));
                } else {
                    result = validateData(result);
                }
            } else {
                // A finished scan is reused without rescanning, then its entries pass through
                // validateData.
                result.addAll(createLogicFileFromPathAndTab(instance.getScanResultStringsWithoutFormat(), this.getTab()));
                if (result != null && !result.isEmpty()) {
                    result = validateData(result);
                }
            }
            if (result != null) {
                length = result.size();
            }
        } else if (!result.isEmpty()) {
            // REFRESH with a non-empty list revalidates the existing entries without touching the
            // scanner.
            result = validateData(result);
            if (result != null) {
                length = result.size();
            }
        } else {
            // REFRESH on an empty list returns 0, whereas an interrupted wait returns -1.
            length = 0;
        }
        return length;
    }

    @Override
    public void onProviderExit() {
        super.onProviderExit();
        if (result != null) {
            // Leaves the list empty, so the next visit reloads from the scanner.
            result.clear();
        }

    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public void sortResultIfNeeded() {
        Comparator<FeLogicFile> feLogicFileComparator = getFeLogicFileComparator();
        // A null comparator leaves the scanner's order unchanged.
        if (feLogicFileComparator != null) {
            Collections.sort(result, feLogicFileComparator);
        }
    }

    @Override
    public int getHandleMode() {
        return handleMode;
    }

    @Override
    public List<String> getContentsNames() {
        List<String> names = null;
        // Returns null, not an empty list, when there are no results.
        if (result.size() != 0) {
            names = new ArrayList<String>();
            for (FeLogicFile file : result) {
                names.add(file.getName());
            }
        }
        return names;
    }

    @Override
    public String getName(int position) {
        return result.get(position).getName();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        FeLogicFile feLogicFile = getWritableLogicFile(arg2);
        // Type 0 gets the file menu and type 1 the folder menu; any other type gets no menu, but
        // the click is still consumed by returning true.
        if (feLogicFile.getType() == 0)
            new ClassLocalFileLongClickListener(feLogicFile).showMenu(getLister());
        else if (feLogicFile.getType() == 1)
            new LocalDirLongClickListener(feLogicFile).showMenu(getLister());
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
        FileOperator.perform_file_operation(result.get(position), getLister());
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    @Override
    public List<Object> getAllDataSnapshot() {
        // A new list holding the same FeLogicFile objects as the result list.
        List<Object> r = new ArrayList<Object>();
        for (FeLogicFile f : result) {
            r.add(f);
        }
        return r;
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        // Selected positions from getMulResult are mapped to their files; the HashSet drops
        // selection order.
        Set<Integer> sets = getMulResult();
        Set<Object> results = new HashSet<Object>();
        for (Integer i : sets) {
            results.add(getWritableLogicFile(i.intValue()));
        }
        return results;
    }

    @Override
    public Object getSinglePasteDataCopy(int index) {
        return getWritableLogicFile(index);
    }

    @Override
    public String getListingPath() {
        /** no listing path */
        return null;
    }

    @Override
    public String getPath(String dir) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String path) {
        return FeLogicFileFactory.getFeLogicFile(path);
    }

    @Override
    public FeLogicFile getWritableLogicFile(int index) {
        return result.get(index);
    }

    @Override
    public FeLogicFile getWritableLogicFile(String parent) {
        return null;
    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        // A new placeholder folder wrapping the result list on each call, standing in for a real
        // current directory.
        return new FakeFeLogicFileDir(result, "SIMU_FOLDER");
    }

    @Override
    public FeLogicFile getWritableLogicFile(Object file) {
        // Throws ClassCastException for anything that is not an FeLogicFile.
        return (FeLogicFile) file;
    }

    @Override
    public String getWaitMessage() {
        return getLister().getString(waitMsg);
    }

}
