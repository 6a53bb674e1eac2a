/*
 * Ties a TabHost tab strip to a ViewPager in the file lister, with one BaseFragment page per tab
 * held by PagerTabProvider. init() builds the toolbar, provider, adapter and view, wires
 * listeners, then adds the startup tabs chosen in settings. Tab clicks reach onTabChanged(), which
 * moves the pager; pager swipes reach onPageSelected(), which moves the tab. Incoming intents can
 * open a file directly or in a new directory tab. Adding and removing tabs go through the
 * provider, and the current selection is then fixed up by index.
 */
package obbetra.filexpert.pagertab;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.valvolio.java.L;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.EditText;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.notificationbar.NotifyMgr;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.popupmenu.Listeners.TabOperationListener;
import obbetra.filexpert.toolbar.Toolbar;
import obbetra.filexpert.util.FeShowBootPage;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.Shortcut;

public class PagerTab implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener,
		View.OnClickListener, BaseFragment.FragmentListener, PageData.PageDataListener,
		View.OnLongClickListener {

	protected PagerTabProvider mProvider;
	protected DefaultFragmentPagerAdapter mAdapter;
	protected PagerTabView mView;
	protected Toolbar mToolbar;

	protected FileLister mLister;

	public PagerTab(FileLister lister) {
		mLister = lister;
	}

	public FileLister getLister() {
		return mLister;
	}

	public void init() {
		// The order is required: listeners need the provider, adapter and view that initData()
		// creates, and adding tabs needs the listeners in place.
		initData();
		initListeners();

		// Initialize screen
		initTabs();
	}

	public void initData() {
		initToolbar();

		// The provider needs the toolbar, the adapter wraps the provider, and initView() needs the
		// adapter, so these three steps cannot be reordered.
		mProvider = new PagerTabProvider(mLister, mToolbar);
		mAdapter = new DefaultFragmentPagerAdapter(mLister, mProvider);

		initView();
	}

	protected void initToolbar() {
		mToolbar = new Toolbar(mLister);
	}

	protected void initView() {
		mView = new PagerTabView(mLister, mAdapter);
	}

	private void initListeners() {
		mProvider.setListener(mView, mAdapter, mView);

		mView.setListener(this, this, this, this);
	}

	@Override
	public boolean onLongClick(View v) {
		// The tab view's tag holds the tab id as a decimal string; a tag that is not a number
		// throws NumberFormatException here.
		int id = Integer.parseInt(v.getTag().toString());
        TabOperationListener.showMenu(mLister,id,mView.getTabNameById(id));
		return true;
	}

	/**
	 * Stays -1 unless initTabs() adds the tool tab; onTabChanged() uses it to show the tool boot
	 * page once.
	 */
	private int curtooltab_id = -1;
	private void initTabs() {

		boolean tabsShowForMydoc = FeApp.getSettings().isTabsShowForMydoc();
		boolean tabsShowForFiledir = FeApp.getSettings().isTabsShowForFiledir();
		boolean tabsShowForMyTool = FeApp.getSettings().isTabsShowForMyTool();
		if (tabsShowForMydoc) {
			Intent intent = new Intent();
			intent.putExtra("mode", Mode.CLASS_MODE);
			intent.putExtra("path", "fe://mydoc");
			addNewTab(FileLister.TabType.FILE, intent);
		}

		if (tabsShowForFiledir) {
			Intent intent = new Intent();
			intent.putExtra("mode", Mode.CLASS_MODE);
			intent.putExtra("path", "fe://myfile");
			addNewTab(FileLister.TabType.DIR, intent);
		}

		if (tabsShowForMyTool) {
			Intent intent = new Intent();
			intent.putExtra("mode", Mode.CLASS_MODE);
			intent.putExtra("path", "fe://tool");
			curtooltab_id = addNewTab(FileLister.TabType.TOOL, intent);

		}

		// Deferred until after the pager's pending layout. If the fragment last attached is not
		// one the provider holds, the adapter is told to rebuild every page.
		mView.getViewPager().post(new Runnable() {	
				@Override
				public void run() {
					mLister.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!mProvider.getFragments().containsValue(
							BaseFragment.lastAttachedFragment)) {		
								L.d("Frank", "reDraw");
								mAdapter.onFragmentChange();
							}	
						}
					});
				}
			});
		
		mView.initAddButton();
	}

	public void onNewIntent(Intent intent) {
		try {
			L.d("Frank", "intent=" + intent);
			L.d("Frank", "intent.getData()=" + intent.getData());
			L.d("Frank", "intent.getExtras()=" + intent.getExtras());
		} catch (NullPointerException e) {

		}
		
		// The shortcut handler and then the notification handler get first claim on the intent;
		// only an intent neither consumes is treated as a file to open.
		if ( Shortcut.onNewIntentShortcutProcess(this, intent) ) {
			return;
		}
		
		// If it is a the state bar shortcut process
		if ( NotifyMgr.onNewIntentShortcutProcess(mLister, intent) ) {
			return;
		}
		
		String fname = getIntentFileName( intent);

		if ( fname != null) {
			FeLogicFile file2open = FeLogicFileFactory
					.getFeLogicFile(fname);
			// A format that can be opened directly is opened in place; anything else gets a new
			// directory tab in LOCAL_DIR_MODE at the file's path, and that tab is selected.
			if (FileOperator.isSupportedDirectlyOpenFormat(file2open)) {
				FileOperator.perform_file_operation(file2open, mLister);
			} else {
				L.d("Frank", "mode=0");
				L.d("Frank", "path=" + file2open.getPath());
				Intent intentTemp = new Intent();
				intentTemp.putExtra("mode", Mode.LOCAL_DIR_MODE);
				intentTemp.putExtra("path", file2open.getPath());
				int tabId = addNewTab(FileLister.TabType.DIR, intentTemp);
				setCurrentTabById(tabId);
			}
		}

	}

	/**
	 * Get the file\'s name when click the file to open it.
	 * 
	 * @param intent
	 * @return The file\'s path,if there isn't a such file,return null.
	 */
	private String getIntentFileName(Intent intent) {
		String fname = null;
		try {
			if ("file".equals(intent.getData().getScheme())) {
				fname = intent.getData().getPath();
			}
		} catch (Exception e) {
		}
		return fname;
	}
	
	public int getCurrentTabIndex() {
		return mView.getCurrentTabIndex();
	}

	public int getCurrentTabId() {
		return mView.getCurrentTabId();
	}

	public int addNewTab(FileLister.TabType type, Intent intent) {
		return mProvider.addTab(type, BaseFragment.class, null, intent);
	}

	public int getTabCount() {
		return mProvider.getTabCount();
	}

	public void onSettingsChanged() {
		mProvider.onSettingsChanged();
		
		// The sort flag is consumed once: when it is set it is only cleared and the pages are not
		// rebuilt; otherwise every page is refreshed.
		if (FeApp.getSettings().getSortOrNotMode() == true) {
			FeApp.getSettings().setSortOrNotMode(false);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setCurrentTabByIndex(int index) {
		mView.setCurrentTabByIndex(index);
	}

	public void setCurrentTabById(int id) {
		mView.setCurrentTabById(id);
	}

	public boolean backProcess() {
		return getCurrentFragment().backProcess();
	}

	public BaseFragment getCurrentFragment() {
		// Assumes the view's tab index and the provider's fragment order match, so the current
		// tab's index picks its fragment.
		return (BaseFragment) mProvider.getFragments().getByIndex(getCurrentTabIndex());
	}

	public PageData getCurrentPageData() {
		return getCurrentFragment().getPageData();
	}

	public void showTabs(boolean show) {
		mView.showTabs(show);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged
	 * (int)
	 */
	@Override
	public void onPageScrollStateChanged(int arg) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled
	 * (int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected
	 * (int)
	 */
	@Override
	public void onPageSelected(int position) {
		// Select the correct tab
		final TabHost host = mView.getTabHost();
		final TabWidget widget = host.getTabWidget();
		final int oldFocusability = widget.getDescendantFocusability();
		// Descendant focus in the tab strip is blocked while the tab is switched and then
		// restored. setCurrentTab() fires onTabChanged(), which sets the pager to the same
		// position it already shows.
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		host.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		// While the provider is removing tabs, tab-change events are ignored so the pager is not
		// moved to a half-updated position.
		if ( mProvider.removeProcessing ) {
			return;
		}
		// Sync the Pager with selected tab
		int position = getCurrentTabIndex();
		mView.getViewPager().setCurrentItem(position);
		scrollToTab(position);

		// Show the tool tab boot page once
		if (curtooltab_id != -1 && Integer.parseInt(tabId) == curtooltab_id && FileLister.getInstance().mSettings != null) {
			if ( !FileLister.getInstance().mSettings.getToolBootPage() ) {
				FileLister.getInstance().mSettings.setToolBootPage(true);
				int[] images_id = {
					R.layout.boot_page_wps,
				};
				FeShowBootPage.showBootPages( images_id );
			}
		}
		
        try {
    		// Restore the search bar look of the current fragment
        	BaseFragment bf = getCurrentFragment();
        	// Re-applies the search bar styling, with 8dp padding on the bar and its icons and
        	// 38dp left padding on the text field; a view that is missing throws a
        	// NullPointerException, which is swallowed.
        	if ( bf.isShowSearch() ) {
				View v = bf.findViewById(R.id.search_bar);
				int dip = FeApp.getInstance().dip2px(8);
				v.setBackgroundDrawable(getLister().getResources().getDrawable(R.drawable.main_path_serach_bg));
				v.setPadding(dip, dip, dip, dip);
				 
				ImageView iv_blank = (ImageView) v.findViewById(R.id.iv_search_button_blank);
				iv_blank.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_pathbar_search_icon));
				iv_blank.setPadding(dip, dip, dip, dip);

				ImageView search = (ImageView)v.findViewById(R.id.iv_search_button);
				search.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_pathbar_search_icon));
				search.setPadding(dip, dip, dip, dip);

				ImageView search_clear = (ImageView)v.findViewById(R.id.search_clear);
				search_clear.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_pathbar_search_clear_icon));
				search_clear.setPadding(dip, dip, dip, dip);
				 
				
				EditText et = (EditText) mLister.getCurrentFragment().findViewById(R.id.et_search);
				et.setPadding(FeApp.getInstance().dip2px(38), 0, 0, 0);
				
            	v.setVisibility(View.VISIBLE);
        	}
        } catch ( NullPointerException e ){}

		
		// Runs on every handled tab change so the toolbar reflects the newly current page.
		mToolbar.refresh(getCurrentPageData());
	}

	public void scrollToTab(int index) {
		final TabHost host = mView.getTabHost();
		// Keeps the selected tab visible in the horizontal scroll view that holds the tab strip.
		final TabHorizontalScrollView view = (TabHorizontalScrollView) host
				.findViewById(R.id.scrollview);
		view.setCurrentTab(index);
	}

	public int removeTab(int id) {
		// This is the current tab's index, not its id; it is read before removal because removal
		// shifts indices.
		final int curId = getCurrentTabIndex();
		final int removeIndex = mProvider.getFragmentIndexById(id);
		final int ret = mProvider.removeTab(id);

		if (ret > 0) {
			// When the removed tab sat before the current one, the current tab moves down one
			// index. Example: current index 3, removed index 1, so index 2 is selected, which
			// keeps the same tab. The old index is also stepped back when ret is not above it.
			if (curId > removeIndex || ret <= curId) {
				setCurrentTabByIndex(curId - 1);
			} else {
				// So the onTabChange() is triggered
				setCurrentTabByIndex(curId);
			}
		}

		return ret;
	}

	public void removeOtherTabs(int survivedTabId) {
		mProvider.removeOtherTabs(survivedTabId);
	}

	public BaseFragment getFragmentById(int id) {
		return mProvider.getFragmentById(id);
	}

	public BaseFragment getFragmentByIndex(int index) {
		return mProvider.getFragmentByIndex(index);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (R.id.add_tab == v.getId()) {
			final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					FileLister.TabType type = null;
					
					// Dialog items map by position: 0 documents, 1 files, 2 tools, 3 a web tab
					// with no mode or path extras, and any other value falls back to documents.
					switch (which) {
						case 0:
							type = FileLister.TabType.FILE;
							intent.putExtra("mode", Mode.CLASS_MODE);
							intent.putExtra("path", "fe://mydoc");
							break;
						case 1:
							type = FileLister.TabType.DIR;
							intent.putExtra("mode", Mode.CLASS_MODE);
							intent.putExtra("path", "fe://myfile");
							break;
						case 2:
							type = FileLister.TabType.TOOL;
							intent.putExtra("mode", Mode.CLASS_MODE);
							intent.putExtra("path", "fe://tool");
							break;
						case 3:
							type = FileLister.TabType.WEB;
							break;
						default:
							type = FileLister.TabType.FILE;
							intent.putExtra("mode", Mode.CLASS_MODE);
							intent.putExtra("path", "fe://mydoc");
					}

					addNewTab(type, intent);
					// Selects the last index, assuming the provider appends new tabs at the end.
					setCurrentTabByIndex(mProvider.getTabCount() - 1);
				}
			};

			// Show a menu to allow the user to choose the tab type
			new AlertDialog.Builder(mLister)
					.setTitle(R.string.add_tab_title)
					.setItems(R.array.add_new_tab, clickListener).show();
		} else if (R.id.tab_delete == v.getId()) {
			// The last remaining tab can never be closed.
			if ( getTabCount() > 1 ) {
				int id = Integer.parseInt((String) v.getTag());
				// For a tab that is not current, the close icon's background is reset before
				// removal, with one drawable for theme mode 2 and another for all other modes.
				if ( id != mLister.getCurrentTabId() ) {
					ImageView img = (ImageView) v;
					if (FeApp.getSettings().getFeThemeMode() != 2) {
						img.setBackgroundDrawable(mLister.getResources().getDrawable(R.drawable.img_close_tag_normal_2_icon_dark));
					} else {
						img.setBackgroundDrawable(mLister.getResources().getDrawable(R.drawable.img_close_tag_normal_2_icon));
					}
				}
				removeTab(id);
			}
		}
	}

	@Override
	public void onFragmentChange() {
		// Page changes are forwarded to the provider, which notifies the view and adapter
		// registered in initListeners().
		mProvider.onFragmentChange();
	}

	@Override
	public void doSetTabNameById(int id, String name) {
		mView.setTabNameById(id, name);
	}

	public TabHost getPageTabViewTabHost() {
		return mView.getTabHost();
	}
}
