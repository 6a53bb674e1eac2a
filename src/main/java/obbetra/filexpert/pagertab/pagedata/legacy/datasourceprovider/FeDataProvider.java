package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

import java.util.HashSet;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.pagertab.client.search.SearchClient;
import obbetra.filexpert.pagertab.client.toolbar.ToolbarClient;

/**
 * Combines search client, search listener and toolbar client, so every data provider also answers
 * the toolbar queries used by the ToolbarClient implementations.
 */
public interface FeDataProvider extends SearchClient, SearchClient.SearchClientListener, ToolbarClient {
	// operation type for operation done callback
	public final static int OPER_CUT = 1;// operation cut
    public final static int OPER_COPY = 0;// operation copy
	public final static int OPER_CREATE_FOLDER = 3;// operation create_folder
	public final static int OPER_DELETE = 2;// operation delete


	public String getWaitMessage();

	public int getHandleMode();

	public boolean backProcess(); 

	public boolean isProcessOperationLifyCycle();

	public boolean isNeedBackgroudRunning();

	public void attachViewProvider(DataViewProvider viewProvider);

	public DataViewProvider getViewProvider();

	public int getTabId();

	public HashSet<String> getBlacklist();
	/**
	 * 
	 * provider发生改变触发回调函数
	 * @param mode
	 *        <p/>
	 */
	public void onProviderChange(DIR_ENTER_MODE mode);
	/**
	 * 
	 * provider创建触发回调函数
	 *        <p/>
	 */
	public void onProviderCreated();
	/**
	 * 
	 * 实现操作锁定,返回值决定是否需要锁定操作
	 * @return
	 *        <p/>
	 */
	public boolean isSingleInstance();
	
	/**
	 * 是否在结束时保存原始数据 
	 * @return
	 *        <p/>
	 */
	public boolean isSavedOnExit();
	
	/**
	 * 
	 * provider退出触发回调函数
	 *        <p/>
	 */
	public void onProviderExit();	
	
	/**
	 * Goto the specified directory <br>
	 * This function should be called from the same thread which is used to create this dataprovider
	 * 
	 * @param path the Uri or local path of the directory
	 * @param dir_enter_mode
	 *        <p/>
	 */
	public int gotoDir(String path, DIR_ENTER_MODE dir_enter_mode);
	
	public void selectAll();
	
	public void deselectAll();
	
	public void onSettingsChanged();

	public void beforeGotoDir(String path, DIR_ENTER_MODE dir_enter_mode);

	public void afterGotoDir();
	
	/**
	 * 在Service后台执行有效
	 * @param oper_type 
	 * */
	public void onOperationDone(int oper_type);
}
