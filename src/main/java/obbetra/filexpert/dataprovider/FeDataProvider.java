/*
 * Contract for a browsable data source. It combines search, search-result and toolbar roles with
 * listing, selection, navigation, history position and operation callbacks. The constants give the
 * operation ids passed to onOperationDone and the two pull directions.
 */
package obbetra.filexpert.dataprovider;

import java.util.HashSet;
import java.util.List;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.pagertab.client.search.SearchClient;
import obbetra.filexpert.toolbar.ToolbarClient;

public interface FeDataProvider extends SearchClient, SearchClient.SearchClientListener, ToolbarClient {

    /** 操作id */
    public static final int OPER_COPY = 0;
    /**
     * Operation ids continue from OPER_COPY at 0 and run up to 3.
     */
    public static final int OPER_CUT = 1;
    public static final int OPER_DELETE = 2;
    public static final int OPER_CREATE_FOLDER = 3;

    public static final int PULL_UP = 0;//向上
    public static final int PULL_DOWN = 1;//向下

    /**
     * 获取文件列表
     ***/
    public List<String> getContentsNames();

    /**
     * Mode codes whose values are defined by implementers.
     */
    public int getListMode();

    public int getHandleMode();
    
    public FileLister getLister();
    
    /**
     * 验证异步数据加载时是否可以继续往下执行数据加载
     */
    public boolean isNeedBackgroudRunning(boolean result);
    
    /**
     * The no-argument form lets callers query without passing a load result.
     */
    public boolean isNeedBackgroudRunning();

    /**
     * interface for onBackPressed
     **/
    public boolean backProcess();

    public void deselectAll();

    public void selectAll();

    public void sortResultIfNeeded();

    /**
     * opt is expected to be one of the OPER_ ids above.
     */
    public void onOperationDone(int opt);

    public void onCopySucceeded();

    public void onProviderExit();

    public void onSettingsChanged();

    /**
     * Returns the view side that was paired through DataViewProvider.setDataSource.
     */
    public DataViewProvider getViewProvider();

    public String getWaitMessage();

    public HashSet<String> getBlacklist();
    
    public String getCurrentPath();
    
    public void setCurrentPath(String path);
    
    /**
     * Both overloads take a DIR_ENTER_MODE; the shorter one leaves out the history flag.
     */
    public int gotoDir(String subFolder, DIR_ENTER_MODE mode, boolean isInHistory);
    
    public int gotoDir(String subFolder, DIR_ENTER_MODE mode);
    
    /**
     * Together with getPos, holds a list position that callers can save and restore.
     */
    public void setPos(int index);
    
    public int getPos();
}
