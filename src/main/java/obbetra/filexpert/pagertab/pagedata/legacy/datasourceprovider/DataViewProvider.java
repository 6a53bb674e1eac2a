package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

/**
 * getTabName is the tab label and getTitle is the current title, so the two may differ.
 */
public interface DataViewProvider 
{
	/**
	 * Receives the data provider whose items this view presents.
	 */
	public void setDataSource(FeDataProvider fd);
	/**
	 * Create one view of list or grid.
	 * 
	 * @param inflater
	 * @param container
	 * @return the view 
	 *  
	 */
	public View getView(LayoutInflater inflater, ViewGroup container);
	/**
	 * 
	 * Get the title of this provider. 
	 * This func will be called when showing "Tab" view title.
	 * 
	 * @return the Tab title
	 *        <p/>
	 */
	public String getTabName();
	/**
	 * Get current title for this tab whose type is provided by this Provider
	 */
	public String getTitle();
	
	/**
	 * 
	 * Called when menu will present, let the provider to change the menu
	 * 
	 * @param menu
	 *        <p/>
	 */
	public void processOptionsMenu(Menu menu);
	/**
	 * 
	 * Get the id of menu which should be used to show when this provider is attached to the tab. 
	 * If one provider has specific menu, and it want it to pop up to user when it is attached, it 
	 * should return the reference id of the menu. <br/>
	 * else a default menu will be used.
	 * 
	 * @return the id of menu which will be used instead of default menu
	 *        <p/>
	 */
	public int getMenuBarId();
	/**
	 * 
	 * Settings changed callback function<br/>
	 * This function will be called when any settings related to this Provider is changed.
	 * 
	 *        <p/>
	 */
	public void onSettingsChanged();
}
