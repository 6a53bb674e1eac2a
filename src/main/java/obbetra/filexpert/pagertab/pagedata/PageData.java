/*
 * Contract for the content of one pager tab. It combines the search, toolbar and item-click
 * interfaces with methods named after fragment lifecycle steps, such as onAttach (which also
 * receives the BaseFragment), onCreate, onCreateView, onResume and onStop. It also adds tab
 * identity, title and back-key handling. AbstractPageData supplies defaults for most of these.
 */
package obbetra.filexpert.pagertab.pagedata;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.pagertab.client.search.SearchClient;
import obbetra.filexpert.toolbar.Toolbar;
import obbetra.filexpert.toolbar.ToolbarClient;

public interface PageData extends SearchClient, ToolbarClient, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public void setSearchClient(SearchClient searchClient);

	public void setToolbarClient(ToolbarClient toolbarClient);

	public void onAttach(Activity activity, BaseFragment fragment);

	public void onCreate(Bundle savedInstanceState);

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	public void onActivityCreated(Bundle savedInstanceState);

	public void onResume();

	public void setCreated(boolean created);

	public boolean isCreated();

	public String getTitle();

	public String getTabName();

	public void onStop();

	public int getTabId();

	public BaseFragment getFragment();

	public void setToolbar(Toolbar toolbar);

	public void refreshToolbar();

	public void onTitleBarClickListener(String tabName);

	public void refresh();

	public void onSaveInstanceState(Bundle outState);

	public boolean backProcess();

	/**
	 * Callback that receives a tab's new name, addressed by tab id.
	 */
	public static interface PageDataListener {

		public void doSetTabNameById(int tabId, String tabName);

	}
}
