/*
 * Defines what every data source implements. It covers lifecycle hooks, operation codes,
 * navigation hooks around a directory change, and multi-selection by list position. It also covers
 * item names and counts, click handling and the link to its DataViewProvider. FeDataProviderBase
 * gives defaults for much of it. Provider-specific navigation, item data and click handling are
 * left to each implementation.
 */
package obbetra.filexpert.DataSourceProvider;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.Set;

import obbetra.filexpert.DIR_ENTER_MODE;

/**
 * FE的数据接口。所有实现该接口的类为FE提供数据（例如本地文件或应用程序或某些内容提供器）
 */
public interface FeDataProvider {
    // 操作类型:
    final static int OPER_CREATE_FOLDER = 3;
    /**
     * The codes are not in declaration order: create-folder is 3, while copy, cut and delete are 0
     * to 2.
     */
    final static int OPER_COPY = 0;
    final static int OPER_CUT = 1;
    final static int OPER_DELETE = 2;

    void attachViewProvider(DataViewProvider provider);

    void onProviderExit();
    void onProviderCreated();
    boolean isSingleInstance();
    void onOperationDone(int operation);
    boolean isProcessOperationLifyCycle();

    void onProviderChange(DIR_ENTER_MODE mode);
    String getWaitMessage();

    void sortResultIfNeeded();
    void beforeGotoDir(String dir, DIR_ENTER_MODE mode);
    int gotoDir(String dir, DIR_ENTER_MODE mode);
    void afterGotoDir();

    /**
     * Selection is stored by position, so a position only has meaning against the listing that is
     * currently shown.
     */
    void setChecked(int position, boolean check);
    Set<Integer> getMulResult();
    boolean isChecked(int position);
    void selectAll(boolean select);
    boolean isSelectAll();

    String getName(int position);
    int getDataCount();
    List<String> getContentsNames();

    boolean onItemLongClick(AdapterView<?> parentView, View childView, int position, long id);
    void onItemClick(AdapterView<?> parentView, View childView, int position, long id);

    int getTab();
    DataViewProvider getViewProvider();

    boolean backProcess();

    boolean isSavedOnExit();

    boolean isNeedBackgroudRunning();

    int getHandleMode();

    void onSettingsChanged();
}
