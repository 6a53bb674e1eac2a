/*
 * Runs one pager tab that browses entries from FeDataProvider objects in a pull-to-refresh list or
 * grid that share one FileAdapter. Every navigation goes through the private gotoDirGeneric: it
 * runs provider.gotoDir either inside a BackgroudTask driven by FeGotoTaskCallback or inline.
 * afterGotoGeneric then pushes the previous provider on a FORWARD step, makes the new one current,
 * fills the adapter and repaints toolbar, path bar and tab name. The mGotoDirProcessing flag stops
 * navigations from overlapping: a request that arrives while one is running is dropped unless
 * mustGoto is set, in which case it is saved and replayed when the running one ends. backProcess
 * pops the provider stack to return to earlier locations. onCreate starts navigation through
 * initData before any list view exists, and onActivityCreated later wires the widgets.
 */
package obbetra.filexpert.pagertab.pagedata.legacy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;
import com.valvolio.java.L;
import com.valvolio.java.task.FeAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.EmptyStackException;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.FrameLayout;
import org.holoeverywhere.widget.GridView;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.DIR_ENTER_MODE;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileAdapter;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.DataViewProvider;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.Mode;
import obbetra.filexpert.dataprovider.ProviderFactory;
import obbetra.filexpert.dataprovider.TitleBarClickListener;
import obbetra.filexpert.dataprovider.base.DataThumbViewProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;
import obbetra.filexpert.pagertab.pagedata.AbstractPageData;
import obbetra.filexpert.painter.PathPainter;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.task.ZipProgressTask;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.Shortcut;

/**
 * The page registers itself as click, long-click and refresh listener on both the list and the
 * grid, so T is only the nominal widget type for the refresh listener.
 */
public class LegacyPageData<T extends AbsListView> extends AbstractPageData implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshBase.OnRefreshListener<T> 
{
	/**
	 * Assigned only in afterGotoGeneric, so it stays null until the first goto completes; many
	 * methods test for or rely on that.
	 */
	protected FeDataProvider mDataProvider;                //当前的Provider(即数据来源)
	/**
	 * Mirrors the current provider's path: setCurrentPath writes both.
	 */
	private String mCurrentPath;
	public int mCurrentMode;
	/**
	 * Position set through setPos; refresh re-enters the current path at this position.
	 */
	private int lastPos = 0;
	/**
	 * Adapter index of the last clicked or long-pressed item, after the list-mode offset is
	 * removed.
	 */
	private int mItemPosition;
	public boolean mTreeClicked;
	public FileAdapter mFileAdapter;
	public FileExpertSettings mSettings;
	/**
	 * Compared both with the settings view mode and with each provider's getListMode().
	 */
	public static final int LIST_MODE = 1, GRID_MODE = 2;
	/**
	 * gotoPath and enterMode record the latest goto that was accepted, and are set before its
	 * provider starts listing.
	 */
	private String gotoPath;
	private DIR_ENTER_MODE enterMode;
	/**
	 * newEnterMode, newPath, newPos and newProvider hold one pending goto saved while another was
	 * running; a later mustGoto request overwrites them, so only the latest one is kept.
	 */
	private DIR_ENTER_MODE newEnterMode;
	private String newPath;
	private int newPos;
	private FeDataProvider newProvider;
	private boolean needRegoto;
	private boolean mNeedStartPage = true;

	private FrameLayout outermost;
	/**
	 * Running search task; progssSearch cancels it before starting a new one.
	 */
	private FeAsyncTask<?, ?, ?> task;
	/**
	 * Set when a goto is accepted and cleared when it ends, fails or is cancelled; it is what
	 * makes later requests wait or drop.
	 */
	private AtomicBoolean mGotoDirProcessing;
	private BackgroudTask gotoTask;
	/**
	 * Overlay shown for a REFRESH that arrives while a goto runs; turnOffLoading of the running
	 * callback hides it again.
	 */
	private FrameLayout parentOuterMost;
	private RelativeLayout parentload_progress;
	private Intent mIntent;

	/**
	 * Providers left behind by FORWARD gotos, most recent on top; backProcess pops them.
	 */
	private Stack<FeDataProvider> mProviders = new Stack<FeDataProvider>();
	/**
	 * Set when a FORWARD goto finds no current provider, and cleared once a later FORWARD goto
	 * pushes onto the stack; backProcess falls back to it while a goto is still running.
	 */
	private FeDataProvider firstProvider;

	/**
	 * Null until initListView runs; setListerMode re-points it at whichever widget is made
	 * visible.
	 */
	private PullToRefreshAdapterViewBase<?> coreView; //有可能是ListView或者GridView


	
	/**
	 * The tab type is not stored; the start page stays enabled by default.
	 */
	public LegacyPageData(FileLister.TabType type, Intent intent)
	{
		mIntent = intent;
		mSettings = FeApp.getSettings();
		mGotoDirProcessing = new AtomicBoolean(false);
	}

	public LegacyPageData(FileLister.TabType type, Intent intent, boolean needStartPage)
	{
		mIntent = intent;
		mSettings = FeApp.getSettings();
		mNeedStartPage = needStartPage;
		mGotoDirProcessing = new AtomicBoolean(false);
	}
	
	/**
	 * Returns the overlay frame that initOutermost finds, or null before initListView has run.
	 */
	public FrameLayout getOutermost()
	{

		if (outermost != null)
			return outermost;
		
		return null;
		
	}
	
	@Override
	public void onCreate(Bundle state)
	{
		String path ;
		int newMode;
		
		if (mIntent == null || mIntent.getExtras() == null) {
			path = "fe://mydoc";
			newMode = 12;
		}else{
			newMode = mIntent.getExtras().getInt("mode");

			if (newMode == 0)
				newMode = mIntent.getExtras().getInt("MODE");
			
			path = mIntent.getExtras().getString("path");
			if (path == null)
				path = mIntent.getExtras().getString("PATH");
		}
		
		
		initData(newMode, path);
		
		
	}
	
	
	/**
	 * Saves mode and path under the same lowercase keys that onCreate reads from the intent
	 * extras.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("mode", mCurrentMode);
		outState.putString("path", getCurrentPath());
	}

	/**
	 * Uses the current provider's own view when there is a provider and the default layout
	 * otherwise. If any of the four path-bar icons is missing, the view is returned before any
	 * icon state or click listener is set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v;

		if ( getCurrentProvider() == null)
			v = inflater.inflate(R.layout.fragment_my_file, container, false);
		else
			v = getCurrentProvider().getViewProvider().getView(inflater, container);

		if ( v == null)
			return v;
		
		final ImageView img_path_bar_icon_big = (ImageView) v.findViewById(R.id.img_path_bar_icon_big);
		final ImageView img_path_bar_icon_small = (ImageView) v.findViewById(R.id.img_path_bar_icon_small);
		final ImageView img_path_bar_grid_mode = (ImageView) v.findViewById(R.id.img_path_bar_grid_mode);
		final ImageView img_path_bar_list_mode = (ImageView) v.findViewById(R.id.img_path_bar_list_mode);
		if (img_path_bar_icon_big == null)
			return v;
		if (img_path_bar_icon_small == null)
			return v;
		if (img_path_bar_grid_mode == null)
			return v;
		if (img_path_bar_list_mode == null)
			return v;
		
		// The list and grid icons show which view mode is selected in the settings; a theme mode
		// of 1 picks the _dark drawables.
		if(FeApp.getSettings().getFeViewMode()==LIST_MODE)
		{
			if(mSettings.getFeThemeMode() == 1)
			{
				img_path_bar_grid_mode.setImageResource(R.drawable.img_pathbar_grid_cancel_dark);
				img_path_bar_list_mode.setImageResource(R.drawable.img_pathbar_list_confirm_dark);
			}
			else
			{
				img_path_bar_grid_mode.setImageResource(R.drawable.img_pathbar_grid_cancel);
				img_path_bar_list_mode.setImageResource(R.drawable.img_pathbar_list_confirm);
			}
		}
		else
		{
			if(mSettings.getFeThemeMode() == 1)
			{
				img_path_bar_grid_mode.setImageResource(R.drawable.img_pathbar_grid_confirm_dark);
				img_path_bar_list_mode.setImageResource(R.drawable.img_pathbar_list_cancel_dark);
			}
			else
			{
				img_path_bar_grid_mode.setImageResource(R.drawable.img_pathbar_grid_confirm);
				img_path_bar_list_mode.setImageResource(R.drawable.img_pathbar_list_cancel);
			}
		}

		// The big icon is highlighted when the item-size setting for the active view mode is 1;
		// any other value highlights the small icon.
		if( (FeApp.getSettings().getFeViewMode()==LIST_MODE && FeApp.getSettings().getListItemSize()==1) || (FeApp.getSettings().getFeViewMode()==GRID_MODE && FeApp.getSettings().getGridItemSize()==1))
		{
			//BIG
			if(mSettings.getFeThemeMode() == 1)
			{
				img_path_bar_icon_big.setImageResource(R.drawable.img_pathbar_bigicon_confirm_dark);
				img_path_bar_icon_small.setImageResource(R.drawable.img_pathbar_smallicon_cancel_dark);
			}
			else
			{
				img_path_bar_icon_big.setImageResource(R.drawable.img_pathbar_bigicon_confirm);
				img_path_bar_icon_small.setImageResource(R.drawable.img_pathbar_smallicon_cancel);
			}
		}
		else
		{
			//SMALL
			if(mSettings.getFeThemeMode() == 1)
			{
				img_path_bar_icon_big.setImageResource(R.drawable.img_pathbar_bigicon_cancel_dark);
				img_path_bar_icon_small.setImageResource(R.drawable.img_pathbar_smallicon_confirm_dark);
			}
			else
			{
				img_path_bar_icon_big.setImageResource(R.drawable.img_pathbar_bigicon_cancel);
				img_path_bar_icon_small.setImageResource(R.drawable.img_pathbar_smallicon_confirm);
			}
		}

		// The size buttons write to the size setting that matches the current provider's list mode
		// (1 for big, 3 for small), not the settings view mode, and then notify the lister before
		// the icons are updated.
		img_path_bar_icon_big.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if(getCurrentProvider().getListMode()==LIST_MODE)
					FeApp.getSettings().setListItemSize(1);
				else
					FeApp.getSettings().setGridItemSize(1);
				FileLister.getInstance().onSettingsChanged();
				if(mSettings.getFeThemeMode() == 1)
		        {
					img_path_bar_icon_big.setImageResource(R.drawable.img_pathbar_bigicon_confirm_dark);
		    		img_path_bar_icon_small.setImageResource(R.drawable.img_pathbar_smallicon_cancel_dark);
				}
				else
				{
					img_path_bar_icon_big.setImageResource(R.drawable.img_pathbar_bigicon_confirm);
		    		img_path_bar_icon_small.setImageResource(R.drawable.img_pathbar_smallicon_cancel);
		    		
				}
		    	
			};
		});

		// Same view as img_path_bar_icon_small, looked up a second time.
		ImageView small = (ImageView) v.findViewById(R.id.img_path_bar_icon_small);
		small.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if(getCurrentProvider().getListMode()==LIST_MODE)
					FeApp.getSettings().setListItemSize(3);
				else
					FeApp.getSettings().setGridItemSize(3);
				FileLister.getInstance().onSettingsChanged();
				if(mSettings.getFeThemeMode() == 1)
		        {
					img_path_bar_icon_big.setImageResource(R.drawable.img_pathbar_bigicon_cancel_dark);
		    		img_path_bar_icon_small.setImageResource(R.drawable.img_pathbar_smallicon_confirm_dark);
				}
				else
				{
					img_path_bar_icon_big.setImageResource(R.drawable.img_pathbar_bigicon_cancel);
		    		img_path_bar_icon_small.setImageResource(R.drawable.img_pathbar_smallicon_confirm);
				}
		    	
		    	
			};
		});

		ImageView grid = (ImageView) v.findViewById(R.id.img_path_bar_grid_mode);
		// Acts only when the provider is in list mode, so tapping an already active grid icon does
		// nothing; it stores view mode 2, swaps the visible widget, then notifies the lister.
		grid.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				if(getCurrentProvider().getListMode()==LIST_MODE)
				{

					FeApp.getSettings().setFeViewMode(2);
					
					setListerMode(2);
					if(mSettings.getFeThemeMode() == 1)
			        {
						img_path_bar_grid_mode.setImageResource(R.drawable.img_pathbar_grid_confirm_dark);
						img_path_bar_list_mode.setImageResource(R.drawable.img_pathbar_list_cancel_dark);
			        }
					else
					{
						img_path_bar_grid_mode.setImageResource(R.drawable.img_pathbar_grid_confirm);
						img_path_bar_list_mode.setImageResource(R.drawable.img_pathbar_list_cancel);
			        	
			        }
			        FileLister.getInstance().onSettingsChanged();
				}
			};
		});

		ImageView list = (ImageView) v.findViewById(R.id.img_path_bar_list_mode);
		// Mirror of the grid handler: acts only when the provider is in grid mode.
		list.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				
				if(getCurrentProvider().getListMode()==GRID_MODE)
				{

					FeApp.getSettings().setFeViewMode(1);
					setListerMode(LIST_MODE);
					if(mSettings.getFeThemeMode()==1)
    	    		{
						img_path_bar_list_mode.setImageResource(R.drawable.img_pathbar_list_confirm_dark);
						img_path_bar_grid_mode.setImageResource(R.drawable.img_pathbar_grid_cancel_dark);
    	    		}
					else
					{
						img_path_bar_list_mode.setImageResource(R.drawable.img_pathbar_list_confirm);
						img_path_bar_grid_mode.setImageResource(R.drawable.img_pathbar_grid_cancel);
		        		
		        	}
					FileLister.getInstance().onSettingsChanged();
				}
			};
		});

		
		
		return v;
		
	}

	/**
	 * The list widgets are wired here because findViewById goes through the fragment's view, which
	 * exists only after onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		initView();
	}
	/**
	 * Each resume re-enters the current path; without a provider, refresh reloads the whole
	 * lister.
	 */
	@Override
	public void onResume()
	{
		refresh();
		return;
	}

	public final View findViewById(int res)
	{
		
		return mFragment.findViewById(res);
		
	}
	
	public void initData(int mode, String path)
	{
		mFileAdapter = new FileAdapter(getLister(), this);	
		
		if (mode != Mode.CLASS_MODE && this.mNeedStartPage == true)
			gotoDirGeneric("fe://mydoc", Mode.CLASS_MODE);

		
		String openPath = getIntentFileName(mIntent);
		if ( openPath != null) {
			FeLogicFile file = FeLogicFileFactory.getFeLogicFile(openPath);
			if (FileOperator.isSupportedDirectlyOpenFormat(file))
				FileOperator.perform_file_operation(file, mLister);
			else
				gotoDirGeneric(file.getPath(),file.getAttachedDataProvider().getHandleMode());
			
		}
		else	
			gotoDirGeneric(getStartDir(path), mode);

	}
	
	protected void initView()
	{
		initListView();
	}
	
	/**
	 * A null or empty query only cancels the running search.
	 */
	public void progssSearch(String qStr)
	{
		if (task != null)
			task.cancel(true);
		
		if (qStr != null && qStr.length() > 0)
			task = start(qStr);
		
	}
		
	private String getStartDir(String path)
	{
		String dir = Shortcut.getStartDirFromShortcut(mIntent);
		
		if (dir == null)
		{
			if (path != null)
				dir = path;
			else
				dir = "fe://mydoc";
		}
		
		return dir;
	}
	
	/**
	 * Only the file scheme yields a path. Any exception inside the try, including one from a null
	 * intent, yields null.
	 */
	private String getIntentFileName(Intent intent)
	{
		try {
			Uri data = intent.getData();
			if (data != null) {
				String scheme = data.getScheme();
				if (scheme != null && scheme.equals("file")) {
					String path = data.getPath();
					return path;
				}
			}
		} catch (Exception e) {
	
		}
		return null;
	}
	
	/**
	 * The list and the grid both get the same adapter, listeners and context-menu registration, so
	 * switching modes only changes visibility. The double cast is needed because this object
	 * implements OnRefreshListener<T>, not the ListView or GridView form. Visibility is not set
	 * here; afterGotoGeneric does it through setListerMode.
	 */
	public void initListView()
	{
	    LayoutInflater inflater = LayoutInflater.from(mLister);
		View v = inflater.inflate(R.layout.legacy_provider, null);
		RelativeLayout vv = (RelativeLayout) findViewById(R.id.main_provider_view_container);
		vv.addView(v);
		this.initOutermost(inflater, vv);
		PullToRefreshListView lv = (PullToRefreshListView) findViewById(R.id.entry_list);
		lv.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) (PullToRefreshBase.OnRefreshListener) this);
		ListView listView = lv.getRefreshableView();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(mFileAdapter);
		mFragment.registerForContextMenu(listView);

		PullToRefreshGridView gv = (PullToRefreshGridView) findViewById(R.id.entry_grid);
		gv.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<GridView>) (PullToRefreshBase.OnRefreshListener) this);
		GridView gridView = gv.getRefreshableView();
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setAdapter(mFileAdapter);
		mFragment.registerForContextMenu(gridView);
		
		if (mSettings.getFeViewMode() == LIST_MODE){
			coreView = lv;
		}
		else
			coreView = gv;
		
	}
	
	/**
	 * The overlay is inflated into the container, so findViewById can then reach it through the
	 * fragment.
	 */
	private void initOutermost(LayoutInflater inflater, ViewGroup viewContainer) 
	{
		inflater.inflate(R.layout.outermost, viewContainer);
		outermost = (FrameLayout) findViewById(R.id.outermost);
	}

	/**
	 * Shows one widget and hides the other, both the pull-to-refresh wrapper and its inner view.
	 * Any other mode value leaves everything unchanged, and exceptions are swallowed.
	 */
	@SuppressLint("CutPasteId")
	public void setListerMode(int mode)
	{
		try
		{
			switch (mode)
			{
			case LIST_MODE:
				
				coreView = (PullToRefreshListView) findViewById(R.id.entry_list);
				coreView.setVisibility(View.VISIBLE);
				coreView.getRefreshableView().setVisibility(View.VISIBLE);
				
				PullToRefreshGridView gv = (PullToRefreshGridView) findViewById(R.id.entry_grid);
				gv.getRefreshableView().setVisibility(View.GONE);
				gv.setVisibility(View.GONE);
				break;
			case GRID_MODE:
				coreView = (PullToRefreshGridView) findViewById(R.id.entry_grid);
				coreView.setVisibility(View.VISIBLE);
				coreView.getRefreshableView().setVisibility(View.VISIBLE);
				
				PullToRefreshListView lv = (PullToRefreshListView) findViewById(R.id.entry_list);
				lv.getRefreshableView().setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				break;
			}
		}
		catch( Exception e )
		{
			
			
		}
	}
	
	/**
	 * Re-enters the current path at lastPos in REFRESH mode, without mustGoto, so while a goto
	 * runs it only shows the loading overlay.
	 */
	@Override
	public void refresh()
    {
		FeDataProvider p = getCurrentProvider();
        if(p == null)
        	FileLister.getInstance().reload();
        else
            gotoDirGeneric(getCurrentPath(), DIR_ENTER_MODE.REFRESH, p, lastPos, false, false);
        
        return;
		
    }
	
	/**
	 * Same as refresh, but with the pull-to-refresh flag set, which is passed to provider.gotoDir
	 * and kept for the replayed goto.
	 */
	public void refreshFromCallToRefresh()
	{
		FeDataProvider p = getCurrentProvider();
        gotoDirGeneric(getCurrentPath(), DIR_ENTER_MODE.REFRESH, p, lastPos, false, true);	
	}
	
	/**
	 * Builds the provider for the mode and enters the path FORWARD at position 0. The provider is
	 * returned even when the goto is dropped or still running.
	 */
	public FeDataProvider gotoDirGeneric(String path, int mode) 
	{
		FeDataProvider newProvider = ProviderFactory.getProvider(this,mode);
		
		gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, newProvider, 0, false, false);
		
		return newProvider;
		
	}
	
	public FeDataProvider gotoDirGeneric(String path, int mode, boolean mustGoto) 
	{
		FeDataProvider newProvider = ProviderFactory.getProvider(this,mode);
		
		gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, newProvider, 0, mustGoto, false);
		
		return newProvider;
		
	}

	
	public String getGotoPath()
	{
		return gotoPath;
	}

	/**
	 * Runs one goto through BackgroudTask. onStart shows the overlay, doWork lists the entries,
	 * onEnd applies the result or reports failure, and onCancel only cleans up. onEnd and onCancel
	 * both clear the busy flag before replaying any pending goto.
	 */
	public class FeGotoTaskCallback implements BackgroudCallbacks
	{
		private RelativeLayout load_progress;
		private String path;
		private DIR_ENTER_MODE enterMode;
		private FeDataProvider newProvider;
		private int newPos;
		/**
		 * Result of gotoDir: negative means failure, 0 means an empty location.
		 */
		private int count;
		private FrameLayout outermost;
		private boolean callFromPullToRefresh ;

		
		public FeGotoTaskCallback(String path, DIR_ENTER_MODE enterMode, FeDataProvider newProvider, int newPos, boolean callFromPullToRefresh)
		{
			this.path = path;
			this.enterMode = enterMode;
			this.newProvider = newProvider;
			this.newPos = newPos;
			this.callFromPullToRefresh = callFromPullToRefresh;

		}
		
		@Override
		public void onStart(BackgroudTask task)
		{
			initProgress();
			turnOnLoading();
		}

		@Override
		public void doWork(BackgroudTask task)
		{			
			count = newProvider.gotoDir(path, enterMode, callFromPullToRefresh);
			// Sorting is skipped when nothing was listed.
			if (count > 0)
				((LegacyDataProviderBase)newProvider).sortResultIfNeeded();
		}

		@Override
		public void onEnd(BackgroudTask task)
		{
			// Any count of 0 or more counts as success, so an empty location still becomes current
			// and shows the empty view.
			if (count >= 0)
			{
				needShowEmpty(count, newProvider);
				setSearchClient(newProvider);
				setToolbarClient(newProvider);
				afterGotoGeneric(newProvider, path, enterMode, newPos);
			}
			else
				cannotGotoDir();
			
			turnOffLoading();
			
			// The flag must be cleared before the replay; otherwise the replayed mustGoto request
			// would see a running goto and be stored again instead of run.
			mGotoDirProcessing.set(false);
			processReGotoIfNeeded(callFromPullToRefresh);
		}

		@Override
		public void onCancel(BackgroudTask task)
		{
			turnOffLoading();
			mGotoDirProcessing.set(false);
			processReGotoIfNeeded(callFromPullToRefresh);
		}
		
		/**
		 * When no overlay exists, load_progress stays null, and turnOnLoading and turnOffLoading
		 * then skip it.
		 */
		private void initProgress() 
		{
			outermost = getOutermost();
			if ( outermost != null ) {
				load_progress = (RelativeLayout)outermost.findViewById(R.id.load_progress_linearlayout);
				if(FeApp.getSettings().getFeThemeMode()==1)
	    		{
					load_progress.setBackgroundColor(Color.parseColor("#262c32"));
					TextView  load_progress_textview = (TextView)outermost.findViewById(R.id.load_progress_textview);
					load_progress_textview.setTextColor(Color.parseColor("#a3a3a3"));
	    		}
			}
			
		}
		
		/**
		 * Also hides the overlay that a REFRESH raised while this goto was running.
		 */
		public void turnOffLoading() 
		{
			if ( outermost != null && load_progress != null ) {
				load_progress.setVisibility(View.GONE);
				outermost.setClickable(false);
			}
			if ( parentOuterMost != null && parentload_progress != null ){
				parentload_progress.setVisibility(View.GONE);
				parentOuterMost.setClickable(false);
			} 
		}

		public void turnOnLoading() 
		{
			if ( outermost != null && load_progress != null ) {
				load_progress.setVisibility(View.VISIBLE);
				outermost.setClickable(true);
			}
		}
		
	}
	
	/**
	 * While a goto runs: BACK cancels a started task, clears the flag and carries on. REFRESH
	 * shows the overlay and returns when the provider's page has one, and otherwise falls through.
	 * Any other mode returns, storing the request first only when mustGoto is set. Example:
	 * FORWARD to /a is running and a mustGoto FORWARD to /b arrives; /b is stored, and when /a
	 * ends processReGotoIfNeeded runs /b.
	 */
	private void gotoDirGeneric(String path, DIR_ENTER_MODE enterMode, FeDataProvider newProvider, int newPos, boolean mustGoto, boolean callFromPullToRefresh)
	{
		FeDataProvider p;
		
		if (mGotoDirProcessing.get())
		{
			switch (enterMode)
			{
			// When the task has not started, the flag stays set, but BACK still proceeds below.
			case BACK:
				if (gotoTask != null && gotoTask.isStarted())
				{
					gotoTask.CancelByUser(getLister());
					mGotoDirProcessing.set(false);
				}
				break;
			case REFRESH:
				// The overlay belongs to the page data of the given provider, which can be a
				// different page from this one.
				LegacyDataProviderBase tempProvider = (LegacyDataProviderBase) newProvider;
				parentOuterMost = tempProvider.mPageData.getOutermost();
				if ( parentOuterMost != null )
				{
					parentload_progress = (RelativeLayout)outermost.findViewById(R.id.load_progress_linearlayout);
					if(mSettings.getFeThemeMode()==1)
		    		{
						parentload_progress.setBackgroundColor(Color.parseColor("#262c32"));
						TextView load_progress_textview = (TextView)outermost.findViewById(R.id.load_progress_textview);
						load_progress_textview.setTextColor(Color.parseColor("#a3a3a3"));
		    		}
					parentload_progress.setVisibility(View.VISIBLE);
					parentOuterMost.setClickable(false);
					return;
				}
				
				
			}
			
			// going back does not wait for the running goto
			if (enterMode != DIR_ENTER_MODE.BACK)
			{
				if (mustGoto)
				{
					needRegoto = true;
					newPath = path;
					newEnterMode = enterMode;
					this.newProvider = newProvider;
					this.newPos = newPos;
				}

				return;
			}
		}

		// Recorded before the null check, so getGotoPath reflects even a request that ends in a
		// reload.
		gotoPath = path;
		this.enterMode = enterMode;

		
		// A null provider leads to a full lister reload, and the busy flag is never set for it.
		if (newProvider == null)
		{
			FileLister.getInstance().reload();
			return;
		}
		else
		{
			p = newProvider;
			mGotoDirProcessing.set(true);
		}
		
		// Providers that need background work are listed in BackgroudTask; all others are listed
		// inline on the calling thread.
		if (p.isNeedBackgroudRunning())
		{
			gotoTask = new BackgroudTask(new FeGotoTaskCallback(path, enterMode, p, newPos, callFromPullToRefresh), false, false, false);
			gotoTask.start(getLister());
		}
		else
		{
			int count = p.gotoDir(path, enterMode, callFromPullToRefresh);
			// The empty view is updated before failure is checked; -1 is not 0, so a failure hides
			// it.
			needShowEmpty(count, p);
			if (count == -1)
			{
				mGotoDirProcessing.set(false);
				if ( getCurrentProvider() != null) {
					// On failure, firstProvider is cleared only if some provider is already
					// current.
					this.firstProvider = null;
				}
				cannotGotoDir();

			}
			else
			{
				setSearchClient(p);
				setToolbarClient(p);
				((LegacyDataProviderBase)p).sortResultIfNeeded();
				// Inline success repeats the callback's order: search and toolbar clients, sort,
				// apply, then clear the flag and replay.
				afterGotoGeneric(p, path, enterMode, newPos);
				mGotoDirProcessing.set(false);
				processReGotoIfNeeded(callFromPullToRefresh);
			}
		}
				
	}

	/**
	 * needRegoto is cleared first so the replay cannot trigger itself again; the replay always
	 * runs with mustGoto true.
	 */
	private void processReGotoIfNeeded(boolean callFromPullToRefresh)
	{
		
		if (needRegoto == true)
		{
			needRegoto = false;
			if (newPath != null && newProvider != null)
				gotoDirGeneric(newPath, newEnterMode, newProvider, newPos, true, callFromPullToRefresh);
		}
		
	}
	
	
	/**
	 * Posted through runOnUiThread because it touches views. Only a count of exactly 0 shows the
	 * empty view; any other value hides it. Providers that are not LegacyDataProviderBase are
	 * ignored.
	 */
	private void needShowEmpty(final int count, final FeDataProvider feDataProvider)
	{
		if ( feDataProvider instanceof LegacyDataProviderBase ) {
			mLister.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LegacyDataProviderBase tempProvider = (LegacyDataProviderBase) feDataProvider;
					FrameLayout outermostView = tempProvider.mPageData.getOutermost();
					if ( outermostView != null ) {
						RelativeLayout empty_textview = (RelativeLayout)outermostView.findViewById(R.id.empty_textview);
						if ( empty_textview != null ) {
							if ( count == 0 ) {
								empty_textview.setVisibility(View.VISIBLE);
							} else {
								empty_textview.setVisibility(View.GONE);
							}
						}
					}
				}
			});
		}
		
	}

	/**
	 * Only FORWARD changes the stack: the previous provider is pushed, or, when there is none, p
	 * is remembered as firstProvider. BACK and REFRESH leave the stack alone. The provider is set
	 * before setCurrentPath, because that call writes the path into the current provider. A null
	 * path becomes "/".
	 */
	private void afterGotoGeneric(FeDataProvider p, String path, DIR_ENTER_MODE enterMode, int newPos)
	{
		FeDataProvider currentProvider = getCurrentProvider();
		
		if (enterMode == DIR_ENTER_MODE.FORWARD) {
			if ( currentProvider != null) {
				mProviders.push(currentProvider);
				this.firstProvider = null;
			} else {
				this.firstProvider = p;
			}
			
		}
		
		mCurrentMode = p.getHandleMode();
		mDataProvider = p;
				
		if (path == null)
			this.setCurrentPath("/");
		else
			this.setCurrentPath(path);
		
		// Gotos that finish before initListView stop here, having set only the provider, mode and
		// path.
		if ( coreView != null ) 
		 {
			setListerMode(p.getListMode());
			DataViewProvider viewProvider = p.getViewProvider();
			LegacyDataViewProviderBase bp = (LegacyDataViewProviderBase) viewProvider;
			try
			{
				// Thumbnail view providers receive scroll events and a first-show reset; for any
				// other provider the scroll listener is cleared, so the previous provider's
				// listener stops.
				if (viewProvider instanceof DataThumbViewProvider)
				{
					((AbsListView) coreView.getRefreshableView()).setOnScrollListener(
							(AbsListView.OnScrollListener) viewProvider);
					bp.setFirstShow();
				}
				else
					((AbsListView) coreView.getRefreshableView()).setOnScrollListener(null);
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			((LegacyDataProviderBase)p).fillViewData(mFileAdapter);
			// After filling, a trailing empty item is added for the current mode; the click
			// handlers skip it through isEmptyItem.
			if (p.getListMode() == LegacyPageData.LIST_MODE)
				mFileAdapter.addListEmptyItem();
			else
				mFileAdapter.addGridEmptyItem();
			
			setVisablePosition(newPos);
			
			mToolbar.refresh(this);
			
			// The path bar and action menu are repainted only when this page is the one currently
			// shown; the tab name is always updated.
			if (this == mLister.getCurrentFragment().getPageData())
			{
				if (viewProvider.shouldShowPath()) {
					PathPainter.setPath(findViewById(R.id.path_bar), viewProvider.getReadablePath(), mLister);
				} else {
					PathPainter.setPath(findViewById(R.id.path_bar), null, mLister);
				}
				mLister.refreshActionMenu();
			}
			mFragment.doSetTabNameById(this.getTabId(), viewProvider.getTabName());
		
			// The old provider is told to exit only when the handle mode changes.
			if (currentProvider != null && p != null && currentProvider.getHandleMode() != p.getHandleMode())
				currentProvider.onProviderExit();
		}
				
	}
	
	public String getCurrentPath()
	{
		return mCurrentPath;		
	}
	
	public int getCurrentMode()
	{
		return mCurrentMode;		
	}
	
	/**
	 * In list mode the list reports positions one higher than the adapter index, so a press at 3
	 * maps to item 2. Empty items are ignored and return false.
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		switch (getCurrentProvider().getListMode())
		{
		    case LIST_MODE:
		    	
		    	position = position - 1;
		    	break;
		}
		
		if (mFileAdapter.isEmptyItem(position)) return false;
		
		mItemPosition = position;
		return ((LegacyDataProviderBase)getCurrentProvider()).onItemLongClick(parent, view, position, id);
		
	}
	
	/**
	 * Applies the same list-mode offset, clears any selection, then delegates; exceptions from the
	 * provider are only printed.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		switch (getCurrentProvider().getListMode())
		{
		    case LIST_MODE:

		    	position = position - 1;
		    	break;
		     case GRID_MODE:

		 		break;
		}

		if (mFileAdapter.isEmptyItem(position)) return;
		mItemPosition = position;
		LegacyDataProviderBase p = (LegacyDataProviderBase)getCurrentProvider();
		p.deselectAll();
		try
		{
			p.onItemClick(parent, v, position, id);
			
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 before the widgets exist.
	 */
	public int getVisiablePosition()
	{
		return coreView == null ? 0 : ((AbsListView)(coreView).getRefreshableView()).getFirstVisiblePosition();
	}
	
	/**
	 * The warning dialog is skipped while the activity is finishing.
	 */
	private void cannotGotoDir() {
		if (!getLister().isFinishing()) {
			new AlertDialog.Builder(getLister()).setTitle(R.string.warning).setMessage(R.string.no_folder_access_permission).show();
		}
	}


	public FeDataProvider getCurrentProvider()
	{
		return mDataProvider;
	}
	
	/**
	 * The work is posted to the widget so the selection runs after the adapter change is handled.
	 * Thumbnail loading for the first visible items starts right after.
	 */
	public void setVisablePosition(final int position)
	{
		if (coreView != null)
		{
			coreView.post(new Runnable() {

				@Override
				public void run()
				{					
					((AbsListView)coreView.getRefreshableView()).setSelection(position);
					
					// start thumbnail loading for the items shown first
					DataViewProvider bp = getCurrentProvider().getViewProvider();
					if (bp instanceof DataThumbViewProvider)
						((LegacyDataViewProviderBase) bp).processThumb4FirstShow();
						
				}
				
			});
		}
	}

	/**
	 * Order: the provider's own back handling first; then, with an empty stack, consume the key
	 * only while a goto is running, going back to firstProvider if there is one; then end a
	 * running file operation; otherwise pop and go BACK to the popped provider's saved path and
	 * position. Returning false lets the caller handle the key.
	 */
	@Override
	public boolean backProcess() {
		
		if (getCurrentProvider() != null) {
			boolean ret = getCurrentProvider().backProcess();
			if (ret)
				return true;
		}
		
		if (mProviders == null || mProviders.isEmpty()) {
			if (mGotoDirProcessing.get()) {
				if (this.firstProvider != null) {
					gotoDirGeneric(this.firstProvider.getCurrentPath(), DIR_ENTER_MODE.BACK, this.firstProvider, this.firstProvider.getPos(), false, false);
				}
				return true;
			}

			return false;
		}
		
		if (FileOperator.isOnPerformFileOperation()) {
			FileOperator.endRunFile();
			return true;
		}
		
		FeDataProvider pro = null;
		try {
			// An empty stack is already excluded above; the catch covers a pop that still fails.
			pro = mProviders.pop();
			if (pro == null)
				return false;
		} catch (EmptyStackException e) {
			e.printStackTrace();
			return false;
		}

		this.gotoDirGeneric(pro.getCurrentPath(),DIR_ENTER_MODE.BACK, pro, pro.getPos(), false, false);
		return true;
	}

	/**
	 * Requires a current provider; the position is stored both here and in the provider.
	 */
	public void setPos(int pos)
	{
		lastPos = pos;
		FeDataProvider p = getCurrentProvider();
		p.setPos(pos);
		
	}

	/**
	 * Requires a current provider; afterGotoGeneric sets it before calling here.
	 */
	public void setCurrentPath(String p)
	{
		mCurrentPath = p;
		FeDataProvider ap = getCurrentProvider();
		ap.setCurrentPath(p);
	}
	
	/**
	 * A .zip file is extracted (task type 2) into the current path joined with its name, and src
	 * path + ".zip" is returned. Anything else is compressed (type 1), and the parent folder of
	 * the archive is returned. Example: current path /sdcard and src a give /sdcard/a.zip, and the
	 * result is /sdcard. When the current path is /, no extra slash is added: /a. Any exception
	 * returns "".
	 */
	public String zipUnzipClassProvider(FeLogicFile src, String encode) 
	{
		String path;
		String toPath = null;
		
		
			if (src.getType() == FeLogicFile.TYPE_FILE && FileOperator.extendFileNameCompare(src, "zip")) {
				try {
					ZipProgressTask zipProgressTask;
					if (src.getAttachedDataProvider() instanceof VFSDataProvider) {
						if (getCurrentPath().compareTo("/") == 0) {
							zipProgressTask = new ZipProgressTask(getLister(), src.getPath(), getCurrentPath().substring(7) + src.getName(), 2);
						} else {
							zipProgressTask = new ZipProgressTask(getLister(), src.getPath(), getCurrentPath().substring(7) + "/" + src.getName(), 2);
						}
					} else {
						if (getCurrentPath().compareTo("/") == 0) {
							zipProgressTask = new ZipProgressTask(getLister(), src.getPath(),getCurrentPath() + src.getName(), 2);
						} else {
							zipProgressTask = new ZipProgressTask(getLister(), src.getPath(),getCurrentPath() + "/" + src.getName(), 2);
						}
					}
					zipProgressTask.setEncode(encode);
					zipProgressTask.execute();
				} catch (Exception e) {
					L.d("FE", "Exception occured while unpacking: " + e.toString());
					return "";
				}
				toPath = src.getPath() +".zip";
			} else {
								
				try {
					path = this.getCurrentPath();
					// In these two class paths the archive is written next to the source instead
					// of under the current path.
					if( path.equals("class_path") || path.equals("class_video_local") )
						toPath = src.getPath() + ".zip";
					else if (getCurrentPath().compareTo("/") == 0) {
						toPath = getCurrentPath() + src.getName() + ".zip";
					} else {
						toPath = getCurrentPath() + "/" + src.getName() + ".zip";
					}
	
					ZipProgressTask zipProgressTask = new ZipProgressTask(getLister(), src.getPath(), toPath, 1);
					zipProgressTask.setEncode(encode);
					zipProgressTask.execute();
				} catch (Exception e) {
					L.d("FE", "Exception occured while unpacking: " + e.toString());
					return "";
				}
				toPath = toPath.substring(0, toPath.lastIndexOf("/"));
			}
		return toPath;
	}

	/**
	 * Follows the same target rules as zipUnzipClassProvider, but only class_path writes next to
	 * the source, and it reports false instead of a path when building or starting the task
	 * throws.
	 */
	public boolean zipUnzip(FeLogicFile src, String encode) 
	{
		boolean back = true;
		
		if (src.getType() == FeLogicFile.TYPE_FILE && FileOperator.extendFileNameCompare(src, "zip")) {
			try {
				ZipProgressTask zipProgressTask;
				if (src.getAttachedDataProvider() instanceof VFSDataProvider) {
					if (getCurrentPath().compareTo("/") == 0) {
						zipProgressTask = new ZipProgressTask(getLister(), src.getPath(), getCurrentPath().substring(7) + src.getName(), 2);
					} else {
						zipProgressTask = new ZipProgressTask(getLister(), src.getPath(), getCurrentPath().substring(7) + "/" + src.getName(), 2);
					}
				} else {
					if (getCurrentPath().compareTo("/") == 0) {
						zipProgressTask = new ZipProgressTask(getLister(), src.getPath(),getCurrentPath() + src.getName(), 2);
					} else {
						zipProgressTask = new ZipProgressTask(getLister(), src.getPath(),getCurrentPath() + "/" + src.getName(), 2);
					}
				}
				zipProgressTask.setEncode(encode);
				zipProgressTask.execute();
			} catch (Exception e) {
				L.d("FE", "Exception occured while unpacking: " + e.toString());
				back = false;
			}
		} else {
			String path = null;
			
			try {
				if( getCurrentPath().equals("class_path") )
					path = src.getPath() + ".zip";
				else if (getCurrentPath().compareTo("/") == 0) {
					path = getCurrentPath() + src.getName() + ".zip";
				} else {
					path = getCurrentPath() + "/" + src.getName() + ".zip";
				}

				ZipProgressTask zipProgressTask = new ZipProgressTask(getLister(), src.getPath(), path, 1);
				zipProgressTask.setEncode(encode);
				zipProgressTask.execute();
			} catch (Exception e) {
				L.d("FE", "Exception occured while unpacking: " + e.toString());
				back = false;
			}
		}
		
		return back;
	}

	public int getItemPosition()
	{
		return mItemPosition;
	}
	
	public DIR_ENTER_MODE getEnterMode()
	{
		return enterMode;		
	}
	/**
	 * Valid only after initListView has set coreView.
	 */
	public AbsListView getContentsListView()
	{
		return (AbsListView) coreView.getRefreshableView();
	}
	@Override
	public void onTitleBarClickListener(String path) {
		super.onTitleBarClickListener(path);
		FeDataProvider p = getCurrentProvider();
		if( p instanceof TitleBarClickListener ) {
			TitleBarClickListener tp = (TitleBarClickListener)p;
			tp.onTitleBarClickListener(path);
		}
		
	}

	@Override
	public String getTabName() {
		// Returns an empty name until a provider is current.
		return getCurrentProvider() == null ? "" : getCurrentProvider().getViewProvider().getTabName();
	}

	/**
	 * onCopySucceeded, onDeselectAll and onSetchecked only repaint the toolbar from this page's
	 * state.
	 */
	public void onCopySucceeded() {
		mToolbar.refresh(this);
	}

	public void onDeselectAll() {
		mToolbar.refresh(this);
	}

	public void onSetchecked() {
		mToolbar.refresh(this);
	}

	@Override
	public void onItemClick(int id) {
		getCurrentProvider().onItemClick(id);
	}

	/**
	 * Both addTreeNode overloads accept their arguments and do nothing.
	 */
	public void addTreeNode(String title, int id, int level, String path) {
		
	}

	public void addTreeNode(int title_id, int id, int level, String path) {
		
	}

	@Override
	public void onRefresh(PullToRefreshBase<T> refreshView) {
		FeDataProvider p = this.getLister().getCurrentProvider();
		if( p instanceof LegacyDataProviderBase ) {
			LegacyDataProviderBase ldp = (LegacyDataProviderBase)p;
			ldp.onRefresh(refreshView);
		}
	}


	
}
