/*
 * Supplies the file list for one document category. It takes the SD card scanner's results and
 * wraps them as FeLogicFile objects in the result list, which every position-based getter, click
 * handler and paste snapshot reads. gotoDir fills that list, and setFormats must be called before
 * it because gotoDir reads formats[0]. After filling, gotoDir stores the item count in
 * FileExpertSettings for four first-format values, which ClassDataViewProvider reads to label
 * mydoc entries.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.SDCardScanner;
import obbetra.filexpert.pagertab.client.search.DefaultSearchClient;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.DataViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileFactory;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.PasteboardDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.local.LocalDirLongClickListener;

public abstract class MyDocFsDataProvider extends LegacyDataProviderBase implements
        PasteboardDataProvider, FeLogicFileDataProvider {

    /**
     * Extensions passed to the scanner; the first element also decides which settings count
     * gotoDir updates.
     */
    private String[] formats;

    /**
     * The current listing. gotoDir rebuilds it on any non-refresh entry, a refresh only
     * revalidates it, and onProviderExit clears it.
     */
    private List<FeLogicFile> result = new ArrayList<FeLogicFile>();

    private int handleMode;
    /**
     * A string resource id, resolved in getWaitMessage.
     */
    private int waitMsg;

    public MyDocFsDataProvider(LegacyPageData pageData, DataViewProvider viewProvider, int hm,
            int msg) {
        super(pageData, (LegacyDataViewProviderBase) viewProvider);
        this.handleMode = hm;
        this.waitMsg = msg;
        setSearchClient(new DefaultSearchClient(this));
    }

    public void setFormats(String[] formats2Search) {
        formats = formats2Search;
    }

    @Override
    public String getPath(int position) {
        // An empty list or a position past the end returns null instead of throwing.
        if (result != null && result.size() > 0) {
            if (position < result.size()) {
                return result.get(position).getPath();
            }
        }
        return null;
    }

    public File getFile(int position) throws FileNotFoundException {
        File file = null;
        // Returns null when the position is past the end or the entry has no path.
        if (result != null && position < result.size()) {
            String path = result.get(position).getPath();
            if (path != null) {
                file = new File(path);
            }
        }
        return file;
    }

    @Override
    public int gotoDir(String path, DIR_ENTER_MODE mode) {
        // A non-refresh entry clears and rebuilds the list from the scanner, while REFRESH goes to
        // the revalidation path at the end.
        if (result != null && mode != DIR_ENTER_MODE.REFRESH) {
            result.clear();
            SDCardScanner scanner = SDCardScanner.getInstance();
            // When the scan has already finished, its results are wrapped and then filtered
            // through the inherited validateData.
            if (scanner.isFinished()) {
                result.addAll(createLogicFileFromPathAndTab(scanner.getScanResultStringsWithoutFormat()));
                if (result != null && !result.isEmpty()) {
                    result = validateData(result);
                }
            } else {
                // The scan is started with this category's formats and polled every 44 ms until it
                // finishes, blocking the calling thread. Interrupts are swallowed and polling
                // continues. Results taken here are not passed through validateData.
                if (result == null || result.isEmpty()) {
                    // Block until the SD card scan has finished
                    scanner.startScanIfNotRunning(formats);
                    while (!scanner.isFinished()) {
                        try {
                            Thread.sleep(44);
                        } catch (InterruptedException e) {
                        }
                    }
                    result.addAll(createLogicFileFromPathAndTab(scanner.getScanResultStringsWithoutFormat()));
                } else {
                    result = validateData(result);
                }
            }
            FileExpertSettings mSetting = FileLister.getInstance().mSettings;
            // For example, formats starting with apk store result.size() as the app-file count.
            // doc stores it as the ebook count and ppt as the doc count, and any other first
            // format updates nothing.
            if (formats[0].toString().equals("apk")) {
                mSetting.setAppFileCount(result.size());
            }
            else if (formats[0].toString().equals("tar")) {
                mSetting.setZipFileCount(result.size());
            }
            else if (formats[0].toString().equals("doc")) {
                mSetting.setEbookCount(result.size());
            }
            else if (formats[0].toString().equals("ppt")) {
                mSetting.setDocCount(result.size());
            }
            return result == null ? -1 : result.size();
        }

        // On refresh an empty list returns 0 without calling validateData.
        if (result.isEmpty()) {
            return 0;
        }
        result = validateData(result);
        return result == null ? -1 : result.size();
    }

    @Override
    public void onProviderExit() {
        super.onProviderExit();
        if (result != null) {
            result.clear();
        }
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public void sortResultIfNeeded() {
        // Sorts in place only when the base class supplies a comparator; otherwise the scanner
        // order is kept.
        Comparator<FeLogicFile> comparator = getFeLogicFileComparator();
        if (comparator != null) {
            Collections.sort(result, comparator);
        }
    }

    @Override
    public int getHandleMode() {
        return handleMode;
    }

    @Override
    public List<String> getContentsNames() {
        List<String> names = null;
        // An empty listing returns null, not an empty list.
        if (result.size() == 0)
            return null;
        names = new ArrayList<String>();
        for (FeLogicFile file : result) {
            names.add(file.getName());
        }
        return names;
    }

    @Override
    public String getName(int position) {
        return result.get(position).getName();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        FeLogicFile file = getWritableLogicFile(position);
        // Type 0 gets the file menu and type 1 the directory menu; other types show nothing but
        // the long click is still consumed.
        if (file.getType() == 0) {
            new ClassLocalFileLongClickListener(mPageData, file).showMenu(getLister());
        } else if (file.getType() == 1) {
            new LocalDirLongClickListener(mPageData, file).showMenu(getLister());
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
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
        // References are copied into a new list, so a later clear of result does not empty the
        // snapshot.
        List<Object> r = new ArrayList<Object>();
        for (FeLogicFile file : result) {
            r.add(file);
        }
        return r;
    }

    @Override
    public Set<Object> getSelectedDataSnapshot() {
        // Selected positions from getMulResult are mapped to their FeLogicFile objects.
        Set<Integer> sets = getMulResult();
        Set<Object> results = new HashSet<Object>();
        for (Integer i : sets) {
            results.add(getWritableLogicFile(i.intValue()));
        }
        return results;
    }

    @Override
    public Object getSinglePasteDataCopy(int position) {
        return (Object) getWritableLogicFile(position);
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
    public FeLogicFile getWritableLogicFile(String name) {
        return null;
    }

    @Override
    public FeLogicFile getWritableLogicFileFromFullPath(String fullPathName) {
        // Full paths are resolved through the factory, not looked up in result.
        return FeLogicFileFactory.getFeLogicFile(fullPathName);
    }

    @Override
    public FeLogicFile getWritableLogicFile(int position) {
        return result.get(position);
    }

    @Override
    public FeLogicFile getWritableLogicFile(Object abstract_obj) {
        return (FeLogicFile) abstract_obj;
    }

    @Override
    public FeLogicFile getCurrentPathLogicFile() {
        // The current directory is a FakeFeLogicFileDir built over the live result list with a
        // fixed name.
        return new FakeFeLogicFileDir(result, "SIMU_FOLDER");
    }

    @Override
    public String getWaitMessage() {
        return getLister().getString(waitMsg);
    }

}
