/*
 * Main screen activity. It builds one MainFragment page per row of the tabs table and keeps launch
 * counts and version codes in preferences. Those values decide when to show a rate prompt, an ad,
 * RollTableActivity or a version dialog. The firstRun flag links onTabSelected and onResume: the
 * first pick of the category tab starts an SD card scan and a stats refresh, and only after that
 * does onResume refresh tab views. onInitComplete chooses which views to refresh from the current
 * fragment's tab uri. onDestroy then tears down statistics, safe box, downloads, plugin servers
 * and billing.
 */
package obbetra.filexpert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import valvolio.inappbuilling.BillingManager;

import java.util.ArrayList;

import obbetra.filexpert.activity.FeMainActivityBase;
import obbetra.filexpert.activity.download.DownloadUtils;
import obbetra.filexpert.activity.safebox.SafeBoxManager;
import obbetra.filexpert.activity.splash.RollTableActivity;
import obbetra.filexpert.activity.wifisend.WifiSendManager;
import obbetra.filexpert.helper.ActivityHelper;
import obbetra.filexpert.helper.FileOpener;
import obbetra.filexpert.homepage.MainFragment;
import obbetra.filexpertcore.ContentListFragmentBase;
import obbetra.filexpertcore.FileActivityCallback;
import obbetra.filexpertcore.activity.ActivityFlags;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.search.SDCardScanner;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.DialogUtils;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.utils.statistics.StatisticsTracker;
import obbetra.filexpertcore.utils.statistics.UserActionStatisticsService;

public class MainClassActivity extends FeMainActivityBase implements
		FileActivityCallback {
	Activity activity;
	String username;
	private boolean firstRun = true;
	/**
	 * Each row is {title string resource, position}. The position becomes the fragment's tab uri
	 * and is parsed back in onInitComplete, so it must stay 0 to 3 to match that switch and the
	 * fragments.get indexes in the refresh methods.
	 */
	int[][] tabs = {
			{ R.string.home_page, 0 }, // 0
			{ R.string.category, 1 }, // 1
			{ R.string.my_cloud, 2 }, // 2
			{ R.string.tools, 3 }, };// 3
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// CommonUtils.initActivity is given the activity before the base class's onCreate runs.
		activity = this;
		CommonUtils.initActivity(activity);
		super.onCreate(savedInstanceState);
		// These calls come after super.onCreate and use the base class's toolbar and fragment
		// lists.
		toolbar.setNavigationIcon(R.drawable.img_home_page_toolbar_icon);
		updateHeaderLayout();
		setupPagerAdapter();
		initViews();
	}
	
	private void initViews() {
		// A value of 0 means no version code was ever saved, and both methods below treat that as
		// a first run.
		int oldCode = preferences.get("FeOldVersionCode", 0);
		int curCode = CommonUtils.getVersionCode(this);
		// recordStartCount runs before handleVersionChange saves curCode, so both see the same
		// previous code.
		recordStartCount(oldCode, curCode);
		handleVersionChange(oldCode, curCode);
		new Thread(new StartupTask(this)).start();
	}
	
	/**
	 * Bumps the launch counter and takes at most one branch. On a first run it sets the counter to
	 * 1 and marks a fresh install. A rate dialog is shown on the 4th launch of a fresh install, or
	 * on the 2nd launch after an update, while isComment is 0. An update resets the counter and
	 * flags. When isComment is 2, the dialog returns once 90 days have passed since feRefuseTime.
	 * Example: on a fresh install the counts run 1, 2, 3, 4, and the dialog shows on the 4th.
	 */
	private void recordStartCount(int oldCode, int curCode) {
		// store start count
		int startCount = preferences.get("feStartCount", 0);
		boolean isFirstInstall = preferences.get("isFirstInstall", false);
		int commentType = preferences.get("isComment", 0);
		startCount += 1;
		// The incremented count is stored first; the first-run and update branches then overwrite
		// it with 1.
		preferences.put("feStartCount", startCount);
		if (oldCode == 0) {// first run
			preferences.put("feStartCount", 1);
			preferences.put("isFirstInstall", true);
		} else if (startCount == 4 && isFirstInstall && commentType == 0) {
			// recommend to comment
			FileOpener.showRateDialog(this);
		} else if (oldCode != 0 && oldCode != curCode) { // update
			preferences.put("feStartCount", 1);
			preferences.put("isComment", 0);
			preferences.put("isFirstInstall", false);
		} else if (startCount == 2 && !isFirstInstall && commentType == 0) {
			// recommend to comment
			FileOpener.showRateDialog(this);
		} else if (commentType == 2) {
			long currentTime = System.currentTimeMillis();
			long lastTime = preferences.get("feRefuseTime", 0L);
			// 90*24*3600 is 7,776,000 and fits in an int; the final 1000L makes the product a
			// long, 7,776,000,000 ms. If feRefuseTime was never saved, lastTime is 0 and the
			// dialog shows.
			if (currentTime - lastTime >= 90 * 24 * 3600 * 1000L) { // 90 days interval
				FileOpener.showRateDialog(this);
			}
		}
	}
	
	final void handleBackPress() {
		// Loads the stored user name into the field, falling back to the default when none is
		// saved.
		username = preferences.get("feUsername", "");
	}
	
	/**
	 * A non-zero code equal to the current one is a regular launch: an ad is shown unless
	 * settingRemoveAd is set, then onRegularStart runs. Otherwise the current code is saved, so
	 * the next launch counts as regular, and the version dialog is shown.
	 */
	private void handleVersionChange(int oldCode, int curCode) {
		if (oldCode != 0 && oldCode == curCode) {
			// ad handle
			boolean isShow = preferences.get("settingRemoveAd", false);
			if (!isShow) {
				try {
					// Exceptions from the ad call are printed so the launch goes on.
					FileOpener.showAd(preferences, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
			
			CommonUtils.onRegularStart();
		} else {
			// This also holds on a first run, since oldCode is 0 there.
			if (oldCode < 319) {
				this.startActivity(
				new Intent(this, RollTableActivity.class));
			} 
			// record current code
			preferences.put("FeOldVersionCode", curCode);
			DialogUtils.showVersionDialog(this, new VersionCheckCallback(this));
		}
	}
	
	
	@Override
	public boolean initHelpers() {
		return false;
	}
	
	private void updateHeaderLayout() {
		for (int i = 0; i < tabs.length; i++) {
			// fragments.size() is read before add, so each loader_id equals that fragment's index
			// in fragments, 0 to 3.
			fragments.add(createTabFragment(getString(tabs[i][0]), tabs[i][1] + "", fragments.size()));
			pageTitles.add(getString(tabs[i][0]));
		}
	}
	
	public MainFragment createTabFragment(String tabName, String tabUri, int index) {
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putString("tab_name", tabName);
		args.putString("tab_uri", tabUri);
		args.putInt("loader_id", index);
		fragment.setArguments(args);
		return fragment;
	}

	
	@Override
	public void onPageChanged(int position) {
	}

	@Override
	public boolean handleMenuItemClick(MenuItem menuItem) {
		return false;
	}
	
	@Override
	public boolean pushActivityToStack() {
		return false;
	}
		
	@Override
	public void onTabSelected(String tabNme) {
		// firstRun makes this run once per activity instance, on the first time the category tab
		// is chosen, matched by its shown title.
		if (firstRun && tabNme.equals(getString(R.string.category))) {
			// DelayedScanTask is posted 2000 ms later through a Handler on the calling thread.
			scheduleDelayedScan();
			SDCardScanner.startScan();
			MimeUtils.refreshCategoryStats(getContentProviderClient(), preferences);
			firstRun = false;
		}
	}
	
	@Override
	public void onClick(View v) {
		drawerLayout.openDrawer(GravityCompat.START);
	}
	
	@Override
	public Class<? extends FeMainActivityBase> getMainActivityClass() {
		return MainClassActivity.class;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!firstRun) {
			// The cloud tab is refreshed 200 ms later through ResumeRefreshTask; every other tab
			// refreshes at once.
			if (getCurrentFragment().getTabName().equals(getString(R.string.my_cloud))) {
				new Handler().postDelayed(new ResumeRefreshTask(this), 200);
			} else {
				onInitComplete();
			}
		}			
	}

	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// A long press on back finishes the activity instead of stepping back a level.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public void onInitComplete() {
		try {
			// Parse errors, bad casts and anything else thrown in this block are swallowed by the
			// empty catch, which skips the refresh.
			int position = Integer.parseInt(((MainFragment)getCurrentFragment()).getTabUri());
			switch (position) {
			case 0:
				initHelper();
				initFooter();
				break;
			case 1:
				initFooter();
				break;
			case 2:
				initTabs();
				break;
			case 3:
				initDrawer();
				break;
			}
			// At most one other tab is refreshed on ActivityFlags' request. Cloud is checked
			// first, and tools only when the cloud branch is not taken. Both flags are then
			// cleared.
			if (position != 2 && ActivityFlags.isCloudRefreshNeeded()) {
				initTabs();
			} else if (position != 3 && ActivityFlags.isToolsRefreshNeeded()) {
				initDrawer();
			}
			ActivityFlags.setRefreshNeeded(false);
		} catch (Exception e) {}
	}
	

	/**
	 * Refreshes the fragment at index 0 only while getTopActivity is this class, printing any
	 * error. The next three methods do the same for indexes 1, 2 and 3 through their file, cloud
	 * and apps views.
	 */
	public void initHelper() {
		if (getTopActivity() instanceof MainClassActivity) {
			try {
			MainFragment fragment = (MainFragment)fragments.get(0);
				if (fragment != null) {
					fragment.refresh();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void initFooter() {
		if (getTopActivity() instanceof MainClassActivity) {
			try {
				MainFragment fragment = (MainFragment)fragments.get(1);
				if (fragment != null && fragment.getFileView() != null) {
					fragment.getFileView().refreshData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void initTabs() {
		if (getTopActivity() instanceof MainClassActivity) {
			try {
				MainFragment fragment = (MainFragment)fragments.get(2);
				if (fragment != null && fragment.getCloudView() != null) {
					fragment.getCloudView().refreshData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void initDrawer() {
		if (getTopActivity() instanceof MainClassActivity) {
			try {
				MainFragment fragment = (MainFragment)fragments.get(3);
				if (fragment != null && fragment.getAppsView() != null) {
					fragment.getAppsView().refreshData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		ContentListFragmentBase fragment = getCurrentFragment();
		if (!isFragmentAttached()) {
			if (getContentManager() != null) {
				try {
					if (getContentManager().getCurrentPath() != null && getContentManager().getParentPath() != null) {
						fragment.setRefreshState(-3);
						fragment.popPath();
						return true;
					} 
				} catch (Exception e) {
					e.printStackTrace();
					closeActivity();
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}
	
	// release
		@Override
		protected void onDestroy() {
			// super.onDestroy runs first, then each cleanup step in turn.
			super.onDestroy();
			FeApplication.onMainExit();
			reportUsageStatistics();
			releaseSafeBox();
			releaseResources();
			updateLoginState();
			BillingManager.release();
		}
		
		// close the plugin servers of all plugin paths
		private void updateLoginState() {
			// Closes the plugin server of each path FeApplication lists, building each uri from
			// its path.
			FeContentProviderClient loginClient = getContentProviderClient();
			ArrayList<String> loginStoragePath = FeApplication.getPluginPaths();
			int count = loginStoragePath.size();
			for (int i = 0; i < count; i++) {
				loginClient.closePluginServer(FeContentProviderClient
						.buildPluginFileUri(loginStoragePath.get(i)));
			}
		}
		
		private void releaseResources() {
			// stop background service
			stopBackgroundService();
			// release res
			WifiSendManager.stop();
			// Downloads still in progress are paused; otherwise they are released.
			if (DownloadUtils.hasActiveDownloads(this)) {
				DownloadUtils.pauseDownloads(this);
			} else {
				DownloadUtils.releaseDownloads(this);
			}
			ActivityHelper.release(this);
		}
		
		private void releaseSafeBox() {
			SafeBoxManager.getInstance().release();
		}
		
		/**
		 * Stores the screen width under PhoneWidth when no positive value is saved, then starts
		 * PhoneWidthTask on a new thread either way.
		 */
		final void initPhoneWidth() {
			try {
				int width = preferences.get("PhoneWidth", 0);
				if (width <= 0) {
					width = CommonUtils.getScreenWidth(this);
					preferences.put("PhoneWidth", width);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			new Thread(new PhoneWidthTask(this)).start();
		}
		
		private void reportUsageStatistics() {
			long startTime = StatisticsTracker.getStartTime();
			// The elapsed time since StatisticsTracker's start, divided by 1000, is recorded
			// before the statistics service starts.
			long duration = CommonUtils.getCurrentTime() - startTime;
			long toMinutes = duration / 1000;
			StatisticsTracker.recordDuration(toMinutes);
			// start service
			Intent intent = new Intent(this, UserActionStatisticsService.class);
			startService(intent);
		}
		
		private void scheduleDelayedScan() {
			new Handler().postDelayed(new DelayedScanTask(this), 2000);
		}
		
		@Override
		protected void setBottomMarginLarge() {
			// The cast needs viewPager to sit in a RelativeLayout; 56 dp is turned into pixels for
			// this screen.
			RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) viewPager
					.getLayoutParams();
			toolbarParams.bottomMargin = CommonUtils.dipToPx(56, this);
			viewPager.setLayoutParams(toolbarParams);
		}
		
		@Override
		protected void setBottomMarginSmall() {
			RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) viewPager
					.getLayoutParams();
			toolbarParams.bottomMargin = 0;
			// setLayoutParams reapplies the changed params so the pager lays out again.
			viewPager.setLayoutParams(toolbarParams);
		}
	
}
