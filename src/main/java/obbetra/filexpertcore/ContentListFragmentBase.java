/*
 * A pageable fragment that lists the contents of one location in a RecyclerView, with a
 * swipe-to-refresh list, a separate swipe-to-refresh empty view, a progress view and a path
 * spinner fed by a stack of names. onAttach must run before onCreateView: it reads the tab
 * arguments, creates the ContentManager, pushes the first name, starts a load and shares the
 * manager with the host activity. onCreateView reads the overridable flags, builds the views, gets
 * the adapter from createAdapter and starts the first loader. Every later load goes through
 * startLoader, which restarts one loader under loaderId with the adapter as its callbacks. The
 * loading flag doubles as the select-mode marker read by resetAdapterState.
 */
package obbetra.filexpertcore;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Stack;

import me.relex.viewpagerheaderscrolldemo.fragment.BaseViewPagerFragment;

import obbetra.filexpertcore.adapter.ContentListCallback;
import obbetra.filexpertcore.adapter.FileLoaderCallbacks;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.data.PathTracker;
import obbetra.filexpertcore.header.PathHeader;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.widgets.FeSpanner;
import obbetra.filexpertcore.widgets.Fev7SwipeRefreshLayout;
import obbetra.filexpertcore.widgets.girdview.VerticalGridView;

public abstract class ContentListFragmentBase extends BaseViewPagerFragment implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener, ContentListCallback {

	/**
	 * Refresh layout around the list; the empty state has its own in emptySwipeContainer, and
	 * showEmptyView and showSwipeView keep only one of the two visible.
	 */
	Fev7SwipeRefreshLayout swipeContainer;
	private VerticalGridView recyclerView;
	Fev7SwipeRefreshLayout emptySwipeContainer;
	/**
	 * Created in onAttach and also handed to the host activity, so both read the same current URI
	 * and position.
	 */
	ContentManager dataManager;
	private RelativeLayout progressLayout;
	private RelativeLayout emptyLayout;

	private FeSpanner pathSpinner;
	private LinearLayout spinnerLayout;
	private LinearLayout selectLayout;
	private LinearLayout countLayout;
	private TextView countNameView;
	private TextView countView;
	private TextView memoryNameView;
	private View selectView;
	private TextView memoryView;

	private boolean searchable;
	private boolean hasParent;
	private boolean archiveFlag;
	private String titleText;
	private boolean loading;
	private boolean canSelect;
	private boolean canRefresh;
	int viewMode;
	/**
	 * onRefresh sets -2; updateRefreshState acts on -2 (only with needRefresh) and on -3, and does
	 * nothing for -1 or any other value.
	 */
	private int refreshState;
	/**
	 * Pixel value of 56dp, used as the end offset of both refresh indicators; it must be computed
	 * before those layouts are configured.
	 */
	private int refreshOffset;
	/**
	 * Taken from the "loader_id" argument; every load destroys and recreates the loader under this
	 * same id.
	 */
	private int loaderId;

	/**
	 * Names shown by the path spinner, bottom entry being parentName or tabName; the spinner holds
	 * this same Stack, so pushes and pops show after notifyDataChanged.
	 */
	private Stack<String> pathStack = null;
	private String extraInfo;
	private RelativeLayout spinnerContainer;
	public GridLayoutManager gridLayoutManager;
	RecyclerView.Adapter adapter;
	private String tabUri;
	private String tabName;
	private String parentName;
	private me.relex.viewpagerheaderscrolldemo.a.a_2 touchHelper = new me.relex.viewpagerheaderscrolldemo.a.a_2();
	private BaseActivity activity;
	public LinearLayoutManager linearLayoutManager;
	/**
	 * Supplies the path string that every load passes as its sort order; the getters create one
	 * lazily if onAttach has not run.
	 */
	private PathTracker pathTracker;
	/**
	 * Cleared by onRefresh; in refresh state -2, updateRefreshState scrolls and schedules a reload
	 * only if something set it back to true.
	 */
	private boolean needRefresh;
	private PathHeader pathHeader;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops cached view holders so they are not kept after the fragment goes away.
		if (recyclerView != null)
			recyclerView.getRecycledViewPool().clear();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a BaseActivity, so the check below always holds once
		// this line has passed.
		this.activity = (BaseActivity) activity;

		dataManager = new ContentManager();
		pathStack = new Stack<String>();
		// Without arguments, no name is pushed, no load starts and tabUri stays null.
		if (getArguments() != null) {
			tabName = getArguments().getString("tab_name");
			tabUri = getArguments().getString("tab_uri");
			loaderId = getArguments().getInt("loader_id");
			parentName = getArguments().getString("parent_name");
			// A parent name, when given, is used instead of the tab name both as the first spinner
			// entry and as the name passed to the load; either way the tab URI is loaded with 0.
			if (parentName != null) {
				pathStack.push(parentName);
				getDataManager().load(Uri.parse(tabUri), parentName, 0);
			} else {
				pathStack.push(tabName);
				getDataManager().load(Uri.parse(tabUri), tabName, 0);
			}
		}

		// The activity keeps this manager; onItemClick later reads URIs back from the top
		// activity's manager.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).setContentManager(this.getDataManager());
			((BaseActivity) activity).setToolbarVisible(false);
		}

		pathTracker = new PathTracker();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When true, the loader is started at the end of this method.
		hasParent = supportsViewPager();
		// Flags must be read before the empty, swipe and header views are configured, as they read
		// canRefresh, canSelect and searchable.
		initFlags();
		initRefreshOffset();
		View view = inflater.inflate(LayoutResources.qrh__listview_container, null);
		initProgressView(view);
		initEmptyView(view, inflater);
		initViews(view);
		// Creates the RecyclerView and adapter; this must precede initLinearLayout, which sets a
		// layout manager on it, and startLoader, which casts the adapter.
		initRecyclerView(view);
		initSwipeView(view);
		// Runs after the views are built; it needs tabUri set by onAttach.
		resetFlags();
		initLinearLayout();
		// The first load uses the tab URI, the "parent" selection tag and the tracker's path as
		// sort order.
		if (hasParent)
			startLoader(getTabUriParsed(), null, "parent", null, getCurrentPathUri());
		activity.removeFragment(this);
		notifyActivityAttached();
		return view;
	}

	/**
	 * init empty view
	 * 
	 * @param root
	 */
	private void initEmptyView(View root, LayoutInflater inflater) {
		// The empty state gets a refresh layout configured like the list's, so pulling to refresh
		// still works when there are no items.
		emptyLayout = (RelativeLayout) root.findViewById(IdResources.customview_empty);
		emptySwipeContainer = (Fev7SwipeRefreshLayout) root.findViewById(IdResources.empty_file);
		emptySwipeContainer.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		emptySwipeContainer.setProgressViewOffset(false, 0, refreshOffset);
		emptySwipeContainer.setOnRefreshListener(this);
		emptySwipeContainer.setNeedRefresh(canRefresh);
		addEmptyContent(emptyLayout, inflater);
	}

	/**
	 * add empty content layout
	 * 
	 * @param layout
	 * @param inflater
	 */
	private void addEmptyContent(RelativeLayout layout, LayoutInflater inflater) {
		// A null view from an override leaves the empty layout without content.
		View contentView = createEmptyView(inflater);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		if (contentView != null)
			layout.addView(contentView, lp);
	}

	/**
	 * override this method to return a specific empty view
	 * 
	 * @param inflater
	 * @return
	 */
	public View createEmptyView(LayoutInflater inflater) {
		return inflater.inflate(LayoutResources.default_empty_file, null);
	}

	/**
	 * show empty content view
	 */
	public void showEmptyView() {
		progressLayout.setVisibility(View.GONE);
		swipeContainer.setVisibility(View.GONE);
		emptySwipeContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * show the list container
	 */
	public void showSwipeView() {
		progressLayout.setVisibility(View.GONE);
		emptySwipeContainer.setVisibility(View.GONE);
		swipeContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * find the progress view in the content view
	 * 
	 * @param root
	 */
	private void initProgressView(View root) {
		progressLayout = (RelativeLayout) root.findViewById(IdResources.fragment_progress_dialog);
	}

	public void showProgress() {
		// Only the empty view is hidden here; the list container keeps its visibility.
		progressLayout.setVisibility(View.VISIBLE);
		emptySwipeContainer.setVisibility(View.GONE);
	}

	public void hideProgress() {
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * if true, the content is loaded as soon as the view is created
	 * 
	 * @return
	 */
	public boolean supportsViewPager() {
		return true;
	}

	/**
	 * initial the widgets and add them to container
	 * 
	 */
	private void initViews(View view) {
		// Must run first, since it creates selectView, which is added to the select layout below.
		initPathHeader();
		spinnerLayout = (LinearLayout) view.findViewById(IdResources.linearlayout_spinner);
		spinnerContainer = (RelativeLayout) view.findViewById(IdResources.relative_spinner);
		countLayout = (LinearLayout) view.findViewById(IdResources.linearlayout_contain_count);
		countNameView = (TextView) view.findViewById(IdResources.tv_count_name);
		countView = (TextView) view.findViewById(IdResources.tv_count);
		memoryNameView = (TextView) view.findViewById(IdResources.tv_memory_name);
		memoryView = (TextView) view.findViewById(IdResources.tv_memory_count);
		selectLayout = (LinearLayout) view.findViewById(IdResources.linear_layout_select);
		selectLayout.addView(selectView);
		// The select header stays hidden until setSelectMode(true).
		selectLayout.setVisibility(View.GONE);
		pathSpinner = (FeSpanner) view.findViewById(IdResources.path_spinner);
		pathSpinner.setOnListItemClickListener(this);
		pathSpinner.setDataList(pathStack);
		// Falls back to the tab name when the stack is empty.
		pathSpinner.setText(pathStack.isEmpty() ? tabName : pathStack.peek());
		activity.setSearchMode(canSelect, searchable);
		if (!canSelect) {
			spinnerContainer.setVisibility(View.GONE);
		} else {
			spinnerContainer.setVisibility(View.VISIBLE);
		}
		if (!searchable) {
			countLayout.setVisibility(View.GONE);
		} else {
			countLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initPathHeader() {
		pathHeader = new PathHeader(activity, this);
		selectView = pathHeader.createView();
		// Full screen width by 48dp tall.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtils.getScreenWidth(activity),
				CommonUtils.dpToPx(48, activity));
		selectView.setLayoutParams(lp);
	}

	/**
	 * push current path to the spinner stack
	 * 
	 * @param path
	 */
	public void pushPath(String path) {
		// Before onCreateView the spinner is null, so the call does nothing and the name is not
		// pushed.
		if (pathSpinner != null && path != null) {
			if (pathStack == null) {
				pathStack = new Stack<String>();
			}
			pathStack.push(path);
			pathSpinner.notifyDataChanged();
			pathSpinner.setText(pathStack.peek());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Pops until position + 1 entries remain. Example: stack [root, a, b, c], click position
		// 1: i runs 4 and 3, two pops leave [root, a] and the spinner shows a. A position at or
		// beyond the last entry pops nothing.
		int popTimes = pathStack.size();
		for (int i = popTimes; i > position + 1; i--) {
			pathStack.pop();
		}
		pathSpinner.setText(pathStack.peek());
		// The URI comes from the top activity's content manager at the same position as the
		// clicked spinner entry.
		Uri uri = BaseActivity.getTopActivity().getContentManager().getUriAt(position);
		onPathChanged(uri.toString());
		startLoader(uri, null, "parent", null, getCurrentPathUri());
	}

	/**
	 * override this to know when path arrived
	 * 
	 * @param path
	 */
	protected void onPathChanged(String path) {

	}

	/**
	 * init SwipeRefreshLayout, this allow users to refresh content page
	 * 
	 * @param root
	 */
	private void initSwipeView(View root) {
		swipeContainer = (Fev7SwipeRefreshLayout) root.findViewById(IdResources.swipe_container);
		swipeContainer.setOnRefreshListener(this);
		swipeContainer.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeContainer.setProgressViewOffset(false, 0, refreshOffset);
		swipeContainer.setNeedRefresh(canRefresh);
	}

	/**
	 * Whenever the view is created, should reset the flags such as
	 * archiveFlag,etc
	 */
	public void resetFlags() {
		archiveFlag = this.tabUri.contains(".zip") || this.tabUri.contains(".rar") || this.tabUri.contains(".7z");
		extraInfo = "";
	}

	/**
	 * notify activity that i have been attached
	 */
	public void notifyActivityAttached() {
		// Only hosts implementing FileActivityCallback get the tab name as their current path.
		if (activity instanceof FileActivityCallback) {
			activity.setCurrentPath(this.tabName);
		}
	}

	/**
	 * default layout is linear, inherit this could change it to GridLayout
	 */
	public void initLinearLayout() {
		setupLinearLayout();
	}

	public void setupLinearLayout() {
		linearLayoutManager = new LinearLayoutManager(activity);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		// Clears holders built for a previous layout manager so none are reused under the new one.
		recyclerView.getRecycledViewPool().clear();
	}

	public void setupGridLayout() {
		// Four columns; setSpanCount below sets the same count again.
		gridLayoutManager = new GridLayoutManager(activity, 4, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		gridLayoutManager.setSpanCount(4);
		recyclerView.getRecycledViewPool().clear();
	}

	public void backToPosition(int position) {
		// Any failure, including an out-of-range position, is caught and its stack trace printed.
		try {
			// The tracker is trimmed first, so the path read for the sort order reflects the
			// chosen position.
			pathTracker.backTo(position);
			Uri uri = getDataManager().getCurrentUri();// directory
			startLoader(uri, null, "parent", null, getCurrentPathUri());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void resetAndReload() {
		// Resets the tracker before reloading, so the load gets the reset path as its sort order.
		pathTracker.reset();
		reloadContent();
	}

	public Fev7SwipeRefreshLayout getSwipeContainer() {
		return swipeContainer;
	}

	public void reloadContent() {
		// A null data manager or current URI raises NullPointerException (uri.toString() in
		// startLoader included), which is printed and no loader starts.
		try {
			Uri uri = getDataManager().getCurrentUri();// directory
			startLoader(uri, null, "parent", null, getCurrentPathUri());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * refresh is a simple reload
	 */
	public void refreshContent() {
		try {
			Uri uri = getDataManager().getCurrentUri();// directory
			// Same as reloadContent except that the selection tag is "refresh" instead of
			// "parent".
			startLoader(uri, null, "refresh", null, getCurrentPathUri());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * start a loader in this ContentViewer with specified uri
	 * 
	 * @param uri
	 * @param projection
	 * @param selection
	 * @param selectionArgs
	 * @param sortOrder
	 */
	public void startLoader(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The sort-order slot ("sortorder") carries the path tracker's path in every call made
		// from this class.
		Bundle args = new Bundle();
		args.putString("uri", uri.toString());
		args.putStringArray("projection", projection);
		args.putString("selection", selection);
		args.putStringArray("selection_args", selectionArgs);
		args.putString("sortorder", sortOrder);
		try {
			// initLoader returns an existing loader with the same id unchanged and ignores the new
			// arguments, so destroying first forces a fresh load with these ones. If the adapter
			// is not a FileLoaderCallbacks, the cast throws, the exception is printed and no
			// loader starts.
			activity.getLoaderManager().destroyLoader(loaderId);
			activity.getLoaderManager().initLoader(loaderId, args, (FileLoaderCallbacks) adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * init the recyclerView
	 * 
	 * @param root
	 */
	private void initRecyclerView(View root) {
		recyclerView = (VerticalGridView) root.findViewById(IdResources.localfile_recyclerview);
		// The base returns null, so subclasses supply the adapter; only a FileLoaderCallbacks
		// adapter gets this fragment as its callback and receives recycle notifications.
		adapter = createAdapter();
		if (adapter instanceof FileLoaderCallbacks) {
			FileLoaderCallbacks callback = (FileLoaderCallbacks) adapter;
			callback.setCallback(this);
			recyclerView.setRecyclerListener(callback);
		}
		recyclerView.setAdapter(adapter);
		recyclerView.setOnScrollListener(new ScrollListener(this));
	}

	public int getViewMode() {
		return viewMode;
	}

	public Fev7SwipeRefreshLayout getEmptySwipeContainer() {
		return emptySwipeContainer;
	}

	public RecyclerView.Adapter createAdapter() {
		return null;
	}

	@Override
	public void onRefresh() {
		// Order: the RefreshRunnable is posted for 3 s later, the state is marked -2 and
		// needRefresh cleared, then the adapter and select mode are reset before the reload.
		hideProgress();
		new Handler().postDelayed(new RefreshRunnable(this), 3000);
		setRefreshState(-2);
		needRefresh = false;
		notifyAdapterRefresh();
		resetAdapterState();
		reloadContent();
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	public void notifyAdapterRefresh() {
		if (adapter instanceof FileLoaderCallbacks) {
			((FileLoaderCallbacks) adapter).notifyChanged(true);
		}
	}

	/**
	 * when refresh finished.Call this method enable swipe layout again.
	 */
	public void updateRefreshState() {
		// Both spinners are stopped, guarded only by the list container being non-null.
		if (swipeContainer != null) {
			swipeContainer.setRefreshing(false);
			emptySwipeContainer.setRefreshing(false);
		}
		if (refreshState == -2) {
			if (needRefresh) {
				// Scrolls to the manager's saved position, then schedules a reload one second
				// later; state -3 does the same without needing needRefresh.
				recyclerView.scrollToPosition(getDataManager().getPosition());
				delayedRefresh();
			}

		} else if (refreshState == -1) {

		} else if (refreshState == -3) {
			recyclerView.scrollToPosition(getDataManager().getPosition());
			delayedRefresh();
		}

	}

	/**
	 * run the delayed task one second later
	 */
	private void delayedRefresh() {
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new ReloadRunnable(this), 1000);
	}

	public boolean resetAdapterState() {
		try {
			// loading is true only after enterSelectMode or setLoading(true); the method returns
			// true only in that case, and it also disables the path header.
			if (loading) {
				setLoading(false);
				pathHeader.setEnabled(false);
				if (adapter instanceof FileLoaderCallbacks) {
					((FileLoaderCallbacks) adapter).reset();
					setSelectMode(false);
				}
				return true;
			} else {
				// Both branches reset the adapter and leave select mode, so the return value only
				// tells whether select mode had been entered.
				if (adapter instanceof FileLoaderCallbacks) {
					((FileLoaderCallbacks) adapter).reset();
					setSelectMode(false);
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public PathHeader getPathHeader() {
		return pathHeader;
	}

	public void enterSelectMode() {
		// The flag is set even when the adapter is not a FileLoaderCallbacks; the header is then
		// not switched to select mode.
		setLoading(true);
		if (adapter instanceof FileLoaderCallbacks) {
			((FileLoaderCallbacks) adapter).prepare();
			setSelectMode(true);
		}
	}

	public void setRefreshState(int refreshState) {
		this.refreshState = refreshState;
	}

	/**
	 * override it to decide whether this window shows the path spinner
	 * 
	 * @return
	 */
	public boolean canSelectAll() {
		return true;
	}

	/**
	 * if true, the SwipeRefreshLayout can be used ,else can't refresh this
	 * window
	 * 
	 * @return
	 */
	public boolean canRefreshList() {
		return true;
	}

	/**
	 * if you hava a list window, you would like to search something in it,
	 * please override this method and return true
	 * 
	 * @return
	 */
	public boolean isSearchable() {
		return false;
	}

	/**
	 * read the window flags from the overridable methods
	 */
	private void initFlags() {
		// Read once per onCreateView, so an override's answer is fixed until the view is
		// recreated.
		canSelect = canSelectAll();
		canRefresh = canRefreshList();
		searchable = isSearchable();
	}

	public String getTabName() {
		// A null tab name reads as "".
		return tabName == null ? "" : tabName;
	}

	public String getTabUri() {
		return tabUri == null ? "" : tabUri;
	}

	public Uri getTabUriParsed() {
		return Uri.parse(tabUri);
	}

	public ContentManager getDataManager() {
		return dataManager;
	}

	public void setDataManager(ContentManager dataManager) {
		this.dataManager = dataManager;
	}

	public VerticalGridView getRecyclerView() {
		return recyclerView;
	}

	public String getTitle() {
		return tabName == null ? "" : tabName;
	}

	public void setCountNameText(String name) {
		countNameView.setText(name);
	}

	public TextView getCountNameView() {
		return countNameView;
	}

	/** The label over the list that names what it shows. */
	public TextView getTitleView() {
		return countNameView;
	}

	/** True once a title was fixed for the list (an archive keeps the title it was opened with). */
	public boolean isTitleSet() {
		return titleText != null;
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
		// Stores the title so isTitleSet turns true and shows it in the count-name view.
		countNameView.setText(titleText);
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public TextView getCountView() {
		return countView;
	}

	@Override
	public void setCountText(String text) {
		// The text goes both to the count view and to the path header.
		countView.setText(text);
		pathHeader.setText(text);
	}

	@Override
	public void setCountValue(int value) {
		pathHeader.setCount(value);
	}

	/**
	 * offset of the refresh indicator, 56dp
	 */
	public void initRefreshOffset() {
		refreshOffset = CommonUtils.dpToPx(56, activity);
	}

	public int getLoaderId() {
		return loaderId;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	public BaseActivity getActivity2() {
		return activity;
	}

	public void setAdapter(RecyclerView.Adapter createAdapter) {
		// Only the field and the callback wiring change; the RecyclerView keeps the adapter set
		// earlier, while later startLoader calls cast the new one. A FileLoaderCallbacks adapter
		// requires the RecyclerView to exist.
		this.adapter = createAdapter;
		if (adapter instanceof FileLoaderCallbacks) {
			FileLoaderCallbacks callback = (FileLoaderCallbacks) adapter;
			callback.setCallback(this);
			recyclerView.setRecyclerListener(callback);
		}
	}

	/**
	 * switch the header between select mode and normal mode
	 */
	public void setSelectMode(boolean isSelectMode) {
		// Before attach, activity is null and the call does nothing.
		if (activity != null) {
			activity.showFragment(this, isSelectMode);
			toggleSpinnerLayout(isSelectMode);
		}
	}

	private void toggleSpinnerLayout(boolean isSelectMode) {
		// Exactly one of the select header and the spinner row is visible.
		if (isSelectMode) {
			selectLayout.setVisibility(View.VISIBLE);
			spinnerLayout.setVisibility(View.GONE);
		} else {
			selectLayout.setVisibility(View.GONE);
			spinnerLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * set the flag to all List items
	 * 
	 * @param select
	 */
	public void setAdapterFlag(boolean select) {
		if (adapter != null && adapter instanceof FileLoaderCallbacks) {
			FileLoaderCallbacks callback = (FileLoaderCallbacks) adapter;
			callback.setFlag(select);
		}
	}

	public boolean isAdapterReady() {
		// False when there is no adapter or it is not a FileLoaderCallbacks.
		return adapter != null && adapter instanceof FileLoaderCallbacks ? ((FileLoaderCallbacks) adapter).isReady()
				: false;
	}

	public FileLoaderCallbacks getFileAdapter() {
		return adapter != null && adapter instanceof FileLoaderCallbacks ? (FileLoaderCallbacks) adapter : null;
	}

	public String getCurrentPath() {
		// Stack.peek throws EmptyStackException when no name was pushed, e.g. after onAttach
		// without arguments.
		return pathStack.peek();
	}

	public RecyclerView.Adapter getAdapterBase() {
		return adapter;
	}

	public String getCurrentPathUri() {
		if (pathTracker == null) {
			pathTracker = new PathTracker();
		}
		return pathTracker.getPath();
	}

	public PathTracker getPathTracker() {
		if (pathTracker == null) {
			pathTracker = new PathTracker();
		}
		return pathTracker;
	}

	public int getPathCount() {
		// Unlike the two getters above it, this needs the tracker created by onAttach.
		return pathTracker.getCount();
	}

	public boolean isArchive() {
		return archiveFlag;
	}

	public void setArchive(boolean archive) {
		this.archiveFlag = archive;
	}

	public void popPath() {
		// The current name is removed; if any remain, the spinner shows the new top and the
		// content is reloaded, while an emptied stack triggers no reload. Example: [root, a]
		// becomes [root], showing root.
		if (pathStack != null && !pathStack.isEmpty())
			pathStack.pop();
		if (!pathStack.isEmpty()) {
			pathSpinner.setText(pathStack.peek());
			pathSpinner.notifyDataChanged();
			reloadContent();
		}

	}

	@Override
	public boolean a(MotionEvent e) {
		return touchHelper.a(e, recyclerView);
	}

}
