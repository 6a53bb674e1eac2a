/*
 * Hosts one search tab whose toolbar carries a search view, and turns typed text into loader
 * queries on a SearchFragment. Each text change is stored in searchText and scheduled on a thread
 * pool for 500 ms. SearchRunnable then drops the run if newer text has arrived; otherwise
 * SearchTabFactory posts performSearch to the UI thread, which hides the keyboard and 600 ms later
 * lets SearchDelayedTask start the fragment's search with filterArgs[0] and searchUri. A submitted
 * query skips the first delay. An emptied or closed query clears searching and reloads the
 * fragment through initTabs so it shows history again.
 */
package obbetra.filexpert.activity.search;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import obbetra.filexpert.R;
import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.adapter.SearchResultAdapter;
import obbetra.filexpert.footer.ContentListViewFactory;
import obbetra.filexpert.footer.DefaultListView;
import obbetra.filexpert.footer.FileListView;
import obbetra.filexpert.footer.FileTypeListView;
import obbetra.filexpert.footer.FileViewBuilder;
import obbetra.filexpert.helper.AppBootstrap;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpert.widget.SearchHistoryView;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.adapter.FileLoaderCallbacks;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class SearchActivity extends FeMainActivityBase
{
  /**
   * Latest text from the query listener; SearchRunnable compares against it to drop stale typed
   * queries, and closing or emptying the search sets it to an empty string.
   */
  public String searchText;
  private SearchView searchView;
  /**
   * Brings a debounced search from the scheduler thread back to the UI thread for performSearch.
   */
  SearchTabFactory searchHelper;
  String searchUri;
  private InputMethodManager inputMethodManager;
  private LayoutInflater layoutInflater;
  private AutoCompleteTextView searchAutoComplete;
  /**
   * Runs the delayed SearchRunnable checks; onDestroy shuts it down so queued searches do not fire
   * after the activity ends.
   */
  private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(10);

  private String contentUri;
  /**
   * Seven entries, keys 0 to 6, all false after initViews; handed to the filter dialog together
   * with items.
   */
  ArrayMap tabStates;
  ArrayList<String> items;

  /**
   * Set from the home_page_search extra; only when it is true does the toolbar get the filter menu
   * and does onMenuItemClick react.
   */
  boolean homePageSearch = false;
  /**
   * True from a started search until the query is closed or emptied; passed to the filter dialog.
   */
  boolean searching = false;

  /**
   * Element 0 is the filter that SearchDelayedTask passes to startSearch; the whole array is what
   * the filter dialog receives.
   */
  String[] filterArgs={""};

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // The extras are read before super.onCreate so the uri fields are already set for anything the
    // base class calls while creating the activity.
    searchUri=getIntent().getStringExtra("?searchuri");
    contentUri=getIntent().getStringExtra("contentprovider_uri");
    homePageSearch=getIntent().getBooleanExtra("home_page_search",false);

    super.onCreate(savedInstanceState);

    items=new ArrayList<String>();

    tabStates=new ArrayMap<Integer,Boolean>();

    // tabStates must exist before initViews fills it.
    initViews();
    inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    searchHelper = new SearchTabFactory(this);

    handleBackPress();

    setupContent();

    AppBootstrap.handleSearchUri(searchUri);
  }

  final void initViews()
  {
    // Inclusive bound: keys 0 through 6 give seven entries, each starting false.
    for(int i=0;i<=6;i++)
      tabStates.put(i,false);
  }

  /**
   * Returns the content provider uri; SearchFragment picks its saved list mode and sort keys by
   * comparing it with the search provider uris.
   */
  public String initHelper() {return contentUri;}

  /**
   * Returns the search uri; SearchFragment checks whether it starts with application/zip to choose
   * between compression and document settings keys.
   */
  public String initFooter() {return searchUri;}

  @Override
  public boolean hasSlideHeader() {return false;}

  private void handleBackPress()
  {
    // The single tab gets loader id 1 and the content provider uri through the fragment's
    // arguments.
    fragments.add(createTabFragment(getString(R.string.search), contentUri, 1));
    setupPagerAdapter();
  }

  /**
   * Debounces typing: the text is searched only if it is still the current searchText 500 ms
   * later. Example: typing a, ab, abc within half a second schedules three runs, and only the abc
   * run matches and searches.
   */
  public void removeLocalFile(String query)
  {
    scheduleTask(new SearchRunnable(this, query), 500L);
  }

  @Override
  public void initToolbarAppearance()
  {
    layoutInflater = (LayoutInflater)getSystemService("layout_inflater");
    View view = layoutInflater.inflate(R.layout.search_view_title, null);
    searchView = (SearchView)view.findViewById(R.id.search_view);

    // Not iconified, so the text field is open as soon as the toolbar appears.
    searchView.setIconified(false);
    searchAutoComplete = ((SearchView.SearchAutoComplete)searchView.findViewById(R.id.search_src_text));
    searchAutoComplete.setTextColor(getResources().getColor(R.color.white));
    searchAutoComplete.setHintTextColor(getResources().getColor(R.color.search_text_normal));
    updateHeaderLayout();
    toolbar.setNavigationIcon(R.drawable.toolbar_back);
    Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    toolbar.addView(view, layoutParams);
    if(homePageSearch)
    {
      toolbar.inflateMenu(R.menu.menu_search_screen);
      toolbar.setOnMenuItemClickListener(this);
    }
  }

  private void updateHeaderLayout()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    {
      searchView.onActionViewExpanded();
      searchView.setOnCloseListener(new SearchViewListener(this));
    }
    searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
    searchView.setOnCloseListener(new SearchCloseListener(this));
    searchView.setOnQueryTextListener(new SearchQueryListener(this));
    // Resizes the layout for the keyboard and asks for the keyboard to be shown when the window
    // gains focus.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
  }

  public void initTabs()
  {
    try
    {
      // Works on the top activity's current fragment and only when it is a SearchFragment; any
      // failure is printed and the current list stays.
      ContentListFragmentBase currentFragment = BaseActivity.getTopActivity().getCurrentFragment();
      if ((currentFragment instanceof SearchFragment))
      {
        SearchFragment searchFragment = (SearchFragment) currentFragment;
        // The fresh adapter is set on both the recycler view and the fragment, so the list and the
        // fragment's own adapter reference stay the same.
        SearchResultAdapter searchResultAdapter = new SearchResultAdapter(this, searchFragment.getLoaderId(), searchFragment);
        searchFragment.getRecyclerView().setAdapter(searchResultAdapter);
        searchFragment.setAdapter(searchResultAdapter);
        // false clears the fragment's custom-query flag, so its next startLoader call loads search
        // history instead of results.
        searchFragment.toggleSpinnerLayout(false);
        searchFragment.setListMode(true);
        searchFragment.initLinearLayout();
        searchFragment.reloadContent();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void performSearch(String text, boolean submitted)
  {
    searching=true;
    this.searchAutoComplete.setText(text);
    // Hides the keyboard and clears the search view's focus before results load.
    initDrawer();
    // The fragment is taken now and handed to SearchDelayedTask, which runs 600 ms later on this
    // thread's looper and skips the search if the activity is finishing or the fragment has lost
    // its activity.
    SearchFragment searchFragment=(SearchFragment)getCurrentFragment();
    showFooter();
    (new Handler()).postDelayed(new SearchDelayedTask(this, searchFragment, text), 600L);
  }

  @Override
  public boolean onMenuItemClick(MenuItem item)
  {
    EventStatistics.recordEvent(55);
    // Returns true only for the filter button in a home page search, marking that click as
    // handled.
    boolean bool=false;
    if(homePageSearch)
    {
      if(item.getItemId()==R.id.btn_screen)
      {
        FileOpener.showFilterDialog(this,filterArgs,searching,tabStates,items);
        bool=true;
      }
    }
    return bool;
  }

  /**
   * Runs the task once on the pool after the delay; the returned future lets a caller cancel it.
   */
  public ScheduledFuture<?> scheduleTask(Runnable runnable, long delayMillis)
  {
    return scheduler.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
  }

  /**
   * Hides the soft keyboard from the focused view and clears the search view's focus; with no
   * input manager or no focused view it does nothing.
   */
  public void initDrawer()
  {
    if (this.inputMethodManager != null)
    {
      View focusedView = getCurrentFocus();
      if (focusedView != null)
      {
        this.inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 2);
        this.searchView.clearFocus();
      }
    }
  }

  /**
   * Tab name, uri and loader id travel in the fragment's arguments, so they come back when the
   * system recreates the fragment.
   */
  public SearchFragment createTabFragment(String tabName, String tabUri, int loaderId)
  {
    SearchFragment fragment = new SearchFragment();
    Bundle bundle = new Bundle();
    bundle.putString("tab_name", tabName);
    bundle.putString("tab_uri", tabUri);
    bundle.putInt("loader_id", loaderId);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public Class<? extends FeMainActivityBase> getMainActivityClass() {
    return SearchActivity.class;
  }

  @Override
  public void onClick(View view)
  {
    // Any click handled here hides the keyboard first and then closes the activity.
    initDrawer();
    closeActivity();
  }

  @Override
  public View createCompactFooter(ContentListFragmentBase mainFragmentBase)
  {
    // Example of the choice below: 4103 gives FileListView, any other value from 4096 up gives
    // ContentListViewFactory, 9 gives FileTypeListView, 13 gives FileViewBuilder, and anything
    // else DefaultListView.
    int type = CommonUtils.getFileCategory(getContentProviderClient(), Uri.parse(this.searchUri));

    // the provider type of the search uri picks the footer view
    return (type == 9 ? new FileTypeListView(this, mainFragmentBase)
        : type >= 4096 ? type == 4103 ? new FileListView(this, mainFragmentBase) : new ContentListViewFactory(this, mainFragmentBase)
        : type == 13 ? new FileViewBuilder(this, mainFragmentBase) : new DefaultListView(this, mainFragmentBase)).buildFooterView();
  }

  @Override
  public View createDefaultFooter(ContentListFragmentBase mainFragmentBase)
  {
    // The default footer lists search history.
    SearchHistoryView historyView=new SearchHistoryView(this,mainFragmentBase);
    return historyView.buildView();
  }

  @Override
  public void inflateMenu()
  {
    toolbar.inflateMenu(R.menu.menu_search_screen);
  }

  @Override
  public boolean usesFooterList()
  {
    return false;
  }

  @Override
  protected void setBottomMarginLarge()
  {
    // Leaves 56 dp below the pager; the cast needs the pager to sit in a RelativeLayout.
    RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
    layoutParams.bottomMargin = CommonUtils.dpToPx(56,this);
    viewPager.setLayoutParams(layoutParams);
  }

  @Override
  protected void resetHeaderPosition() {}

  @Override
  protected void onDestroy()
  {
    tabStates.clear();
    // Drops queued debounced searches before the activity goes away; a run already past its check
    // still meets the isFinishing test in SearchTabFactory.
    scheduler.shutdownNow();

    super.onDestroy();
  }

  /**
   * One search tab under the toolbar: the pager takes the place of the tab strip.
   */
  private void setupContent()
  {
    setSearchMode(false, false);
  }

  /** Starts the search of a typed text on the UI thread. */
  static class SearchTabFactory
  {
    private final SearchActivity activity;

    SearchTabFactory(SearchActivity activity)
    {
      this.activity = activity;
    }

    void search(final String text)
    {
      // The scheduler thread must not touch views, so the search is posted to the UI thread and
      // skipped once the activity is finishing.
      activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          if (!activity.isFinishing())
            activity.performSearch(text, false);
        }
      });
    }
  }

  /** Runs a search for the text typed, unless more was typed in the meantime. */
  static class SearchRunnable implements Runnable
  {
    private final SearchActivity activity;
    private final String query;

    SearchRunnable(SearchActivity activity, String query)
    {
      this.activity = activity;
      this.query = query;
    }

    @Override
    public void run()
    {
      // Runs on a scheduler thread; if a newer change has replaced searchText, this older query is
      // dropped.
      if (query.equals(activity.searchText))
        activity.searchHelper.search(query);
    }
  }

  /** Closing the expanded search view leaves the text to the close listener. */
  static class SearchViewListener implements SearchView.OnCloseListener
  {
    private final SearchActivity activity;

    SearchViewListener(SearchActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public boolean onClose()
    {
      // false lets the search view carry on with its own close handling.
      return false;
    }
  }

  /** The keyboard shows while the search text has focus. */
  static class SearchFocusListener implements View.OnFocusChangeListener
  {
    private final SearchActivity activity;

    SearchFocusListener(SearchActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
      // Shows the keyboard for the view that actually holds focus inside the search view.
      if (hasFocus && activity.inputMethodManager != null)
        activity.inputMethodManager.showSoftInput(v.findFocus(), 0);
    }
  }

  /** Clearing the search shows the history again. */
  static class SearchCloseListener implements SearchView.OnCloseListener
  {
    private final SearchActivity activity;

    SearchCloseListener(SearchActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public boolean onClose()
    {
      // Resets state as an emptied query does, then reloads the fragment into history.
      activity.searchText = "";
      activity.searching = false;
      activity.initTabs();
      return false;
    }
  }

  /**
   * A submitted text is searched at once; a typed one after a pause; an emptied one brings back
   * the history.
   */
  static class SearchQueryListener implements SearchView.OnQueryTextListener
  {
    private final SearchActivity activity;

    SearchQueryListener(SearchActivity activity)
    {
      this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
      // Setting searchText also drops any pending typed run for different text, while a pending
      // run for the same text still searches again.
      activity.searchText = query;
      activity.performSearch(query, true);
      return true;
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
      activity.searchText = newText;
      // Empty text ends searching and returns the fragment to history at once, with no delay.
      if (newText.length() == 0)
      {
        activity.searching = false;
        activity.initTabs();
      }
      else
      {
        // Non-empty text is only scheduled; removeLocalFile applies the 500 ms debounce.
        activity.removeLocalFile(newText);
      }
      return true;
    }
  }

  /** Starts the tab's loader on the search text, with the filter chosen and the search uri (a type's search: its mime type). */
  static class SearchDelayedTask implements Runnable
  {
    private final SearchActivity activity;
    private final SearchFragment fragment;
    private final String text;

    SearchDelayedTask(SearchActivity activity, SearchFragment fragment, String text)
    {
      this.activity = activity;
      this.fragment = fragment;
      this.text = text;
    }

    @Override
    public void run()
    {
      // The fragment can be detached during the 600 ms wait, and startSearch needs its activity
      // for the loader manager.
      if (activity.isFinishing() || fragment.getActivity() == null)
        return;
      // The fragment's adapter doubles as the loader callbacks; a null searchUri gives a
      // two-argument search.
      fragment.startSearch(text, activity.filterArgs[0], (FileLoaderCallbacks) fragment.getAdapterBase(), activity.searchUri);
    }
  }
}
