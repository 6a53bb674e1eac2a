package obbetra.filexpert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabWidget;

import com.appsflyer.AppsFlyerLib;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.batch.AppBatch;
import obbetra.filexpert.bluetooth.ObexFTP.FeObexFTPServerService;
import obbetra.filexpert.Bookmark.FeBookmarkMgr;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.ProviderFactory;
import obbetra.filexpert.dataprovider.bluetooth.BtObexFtpClientListDataProvider;
import obbetra.filexpert.dataprovider.clss.MyDocsRawDbData;
import obbetra.filexpert.dataprovider.quicksend.QkHandleSendPageData;
import obbetra.filexpert.eventlistener.OptionsMenuListener;
import obbetra.filexpert.helper.splash.SplashImageProvider;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.pagertab.BaseFragment;
import obbetra.filexpert.pagertab.PagerTab;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.pagertab.pagedata.shares.WebSharePageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.popupmenu.Listeners.BtDeviceSelectListeners;
import obbetra.filexpert.popupmenu.Listeners.FileSharingMenuListener;
import obbetra.filexpert.popupmenu.Listeners.WifiDirectListener;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.settings.FileGeneralSetting;
import obbetra.filexpert.util.Shortcut;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.task.AppProgressTask;
import obbetra.filexpert.task.SilentInstallProgressTask;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.ServerAddress;
import obbetra.filexpert.util.ShowFileDetail;
import obbetra.filexpert.util.StorgeUtil;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * Splash screen; SplashLoader runs on its own thread while the fade-in plays. When it is done the
 * same activity becomes the main lister: tabs of pages over data providers, with the bottom
 * toolbar, the action mode and the options menu.
 */
public class FileLister extends Activity {
	/** The kinds of tab the lister opens. */
	public static enum TabType {
		FILE, DIR, TOOL, WEB
	}

	private static FileLister sInstance;

	/** Set by the theme screens when the skin changes, so the lister redraws with it. */
	public static boolean SKIN_CHANGED = false;
	/** Asks the progress dialogs to redraw once with their current values. */
	public static boolean isForceUpdateProgressDialog = false;
	/** The Amazon store account of this device, once the store has told it. */
	public static String amazonUserId;
	/** The Amazon sign-in client, once one is set up; none in this build. */
	public static Object amazonClient;

	/** The settings, loaded by SplashLoader. */
	public FileExpertSettings mSettings;
	/** The category lists (pictures, music, video, ...) shared by the pages of every tab. */
	public MyDocsRawDbData myDocData;
	/** The tab strip of the lister, once it is shown. */
	public TabWidget mTabWidget;
	/** Whether the tab strip shows. */
	public boolean m_TabDisplay = true;
	public boolean mShowToolbar = true;
	public boolean mGridBatch = false;
	public int mRunningMode;
	/** The running batch over installed apps (backup, uninstall), and the apps it was built from. */
	public AppBatch mAppBatchWorker;
	public List<ApplicationInfo> mAllAppInfo;
	public int mBatchMode;
	/** The running task over installed apps that AppOperator started. */
	public AppProgressTask mAppTask;

	/** The tabs of the main lister: one BaseFragment over its pages per tab. */
	protected PagerTab mPagerTab;
	private String mShareIp;
	private boolean mDestroyed;
	private final LruCache<String, Drawable> mLruCache = new LruCache<String, Drawable>(100);

	private ImageView textImage;
	private ImageView splashImage;
	/** The fade-in of the splash; the lister comes no sooner (SplashLoader). */
	long animationDuration;
	/** When the splash first showed on top (the fade-in plays from then), 0 before. */
	volatile long splashShownAt;
	/** Set when the settings screens are opened, so the lister takes their values on its return. */
	private boolean mSettingsOpened;

	public FileLister() {
		this.animationDuration = 2000L;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure, including Errors such as OutOfMemoryError, closes the splash instead of
		// crashing; only Exceptions print a trace.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash_screen);
			this.textImage = (ImageView) findViewById(R.id.img_tv);
			this.splashImage = (ImageView) findViewById(R.id.splash);
			if (CommonUtils.isChineseLocale()) {
				this.textImage.setImageResource(R.drawable.welcome_page_txt_c);
				this.splashImage.setBackgroundResource(R.drawable.welcome_page_c);
			} else {
				this.textImage.setImageResource(R.drawable.welcome_page_txt_e);
				this.splashImage.setBackgroundResource(R.drawable.welcom_page_e);
			}

			long nowT = System.currentTimeMillis();
			// A path from the provider replaces the locale default background.
			String rsPath = new SplashImageProvider(this).getSplashImagePath(nowT);
			if (rsPath != null) {
				this.splashImage.setBackground(BitmapDrawable.createFromPath(rsPath));
			}
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.3F, 1.0F);
			alphaAnimation.setDuration(this.animationDuration);
			this.splashImage.startAnimation(alphaAnimation);
			new Thread(new SplashLoader(this)).start();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		} catch (Throwable e) {
			finish();
		}
	}

	 @Override
	 protected void onResume() {
		 super.onResume();
		 // Before Android 10 a resumed activity is the one on top.
		 if (Build.VERSION.SDK_INT < 29 && splashShownAt == 0) {
			 splashShownAt = System.currentTimeMillis();
		 }
		 // Back from the app a file was opened in: that file operation is over.
		 FileOperator.endRunFile();
		 // Back from the settings screens: the open pages take the new values.
		 if (mSettingsOpened) {
			 mSettingsOpened = false;
			 onSettingsChanged();
		 }
		 // AppsFlyer resume and pause calls are kept paired with the activity lifecycle.
		 AppsFlyerLib.onActivityResume(this);
	 }

	 @Override
	 public void onTopResumedActivityChanged(boolean isTopResumedActivity) {
		 super.onTopResumedActivityChanged(isTopResumedActivity);
		 if (isTopResumedActivity && splashShownAt == 0) {
			 splashShownAt = System.currentTimeMillis();
		 }
	 }

	 @Override
	 protected void onPause() {
		 super.onPause();
		 AppsFlyerLib.onActivityPause(this);
	 }

	{
		sInstance = this;
	}

	/** The running lister; set when the launcher activity is created. */
	public static FileLister getInstance() {
		return sInstance;
	}

	/** Called by SplashLoader on its own thread: the settings, the app's folders, the skin, the bookmarks and the category lists. */
	void loadStartupData() {
		mSettings = FeApp.getSettings();
		// The app's folders and the safe box's, which moving into the box renames into.
		FeUtil.createTempFolderIfNotExisted();
		// The skin's drawables and colours, which the lister's dialogs draw with.
		SkinUtil.init(this, mSettings);
		FeBookmarkMgr.readDataFromDatabase();
		initMyDocData();
		// The storage index the category pages search, and their counts.
		SDCardScanner.startScan(this, mSettings);
	}

	/** Called by SplashLoader on the UI thread: the splash gives way to the tabbed lister. */
	void showLister() {
		setContentView(R.layout.file_lister);
		mPagerTab = new PagerTab(this);
		mPagerTab.init();
		((ViewGroup) findViewById(R.id.tab_container)).addView(mPagerTab.getPageTabViewTabHost());
		mTabWidget = mPagerTab.getPageTabViewTabHost().getTabWidget();
		// The tab strip shows as the settings last left it.
		m_TabDisplay = FeApp.getSettings().isShowTabs();
		showTabs(m_TabDisplay);
		// A launcher shortcut does its own work first (open a file, start a sharing server, ...); what
		// it leaves, and a file handed over with the launch (a file: Uri), goes on as a new intent.
		if (!Shortcut.processShortIntentIfNeeded(this, getIntent())) {
			mPagerTab.onNewIntent(getIntent());
		}
		// The options menu is the lister's from now on.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		super.onDestroy();
	}

	public boolean isFileListerDestroy() {
		return mDestroyed;
	}

	/** The running lister as a Context. */
	public static Context getContext() {
		return sInstance;
	}

	/** Thumbnails of the category pages, kept by path. */
	public LruCache<String, Drawable> getLruCache() {
		return mLruCache;
	}

	/** The root folder of every mounted storage volume, the primary one first. */
	public List<String> getStoragePaths() {
		List<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		File[] dirs = getExternalFilesDirs(null);
		for (File dir : dirs) {
			if (dir == null) {
				continue;
			}
			String path = dir.getAbsolutePath();
			int i = path.indexOf("/Android/data/");
			String root = i > 0 ? path.substring(0, i) : path;
			if (!paths.contains(root)) {
				paths.add(root);
			}
		}
		return paths;
	}

	/**
	 * The answers of the screens that the pages start for a result, by the request code their callers
	 * give: 318 the contact picked on the quick-send page, 321 the account sign-in, 307 the Google Drive
	 * sign-in, 295 an app's details screen (where it may be uninstalled), 296 and 297 Bluetooth turned
	 * on, 309 back from the wireless settings.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean ok = resultCode == RESULT_OK;
		switch (requestCode) {
		case 318:
			if (ok && data != null && data.getData() != null) {
				QkHandleSendPageData.setEmailText(contactEmail(data.getData()));
				refresh();
			}
			break;
		case 321:
			// The sign-in hands back the flag its caller gave: 4 the cloud page, 3 the store page.
			int then = ok && data != null ? data.getIntExtra(FeLoginActiviy.extraKey, -1) : -1;
			if (then == 4) {
				gotoDir("class_path", 82);
			} else if (then == 3 && WebBrowserPageData.getWebView() != null) {
				WebBrowserPageData.getWebView().refreshWeb(ServerAddress.getIapAddress(this));
			}
			break;
		case 307:
			if (ok) {
				// The drive's page trades GDriveUtil.authcode for the account's tokens and stores them.
				Intent drive = new Intent().putExtra("mode", 33).putExtra("path", "root");
				setCurrentTabById(addNewTab(TabType.FILE, drive));
			}
			break;
		case 295:
			reload();
			break;
		case 296:
			if (ok) {
				FeObexFTPServerService.startObexFTPService(this, getCurrentPageData() instanceof WebSharePageData
						? StorgeUtil.isHasManyStorge() : FileSharingMenuListener.sharingDir);
				refresh();
			}
			break;
		case 297:
			if (ok && getCurrentProvider() instanceof BtObexFtpClientListDataProvider) {
				refresh();
			} else if (ok && BtDeviceSelectListeners.target != null) {
				BtDeviceSelectListeners.showMenu(this, BtDeviceSelectListeners.target);
			}
			break;
		case 309:
			WifiDirectListener.showWifiP2pSearchDialog();
			break;
		default:
			break;
		}
	}

	/** The first e-mail address of a picked contact, ended by the ";" that parts addresses on the quick-send page. */
	@SuppressWarnings("deprecation")
	private String contactEmail(Uri person) {
		Cursor c = getContentResolver().query(Contacts.ContactMethods.CONTENT_EMAIL_URI,
				new String[] { Contacts.ContactMethods.DATA }, Contacts.ContactMethods.PERSON_ID + " = ?",
				new String[] { person.getLastPathSegment() }, null);
		try {
			return c != null && c.moveToFirst() ? c.getString(0) + ";" : null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/** True while the lister has been shown (the splash is over). */
	public boolean isListerShown() {
		return mPagerTab != null;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (mPagerTab != null) {
			mPagerTab.onNewIntent(intent);
		}
	}

	@Override
	public void onBackPressed() {
		if (mPagerTab != null && backProcess()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		if (mPagerTab != null) {
			getMenuInflater().inflate(R.menu.lister_options, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (mPagerTab != null && OptionsMenuListener.onOptionsItemSelected(item, this, getCurrentFragment())) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void initMyDocData() {
		myDocData = new MyDocsRawDbData();
	}

	// ---- tabs ----

	public int addNewTab(TabType type, Intent intent) {
		return mPagerTab.addNewTab(type, intent);
	}

	public int removeTab(int id) {
		return mPagerTab.removeTab(id);
	}

	public void removeOtherTabs(int survivedTabId) {
		mPagerTab.removeOtherTabs(survivedTabId);
	}

	public void setCurrentTabById(int id) {
		mPagerTab.setCurrentTabById(id);
	}

	public int getCurrentTabId() {
		return mPagerTab.getCurrentTabId();
	}

	public int getTabCount() {
		return mPagerTab.getTabCount();
	}

	public void showTabs(boolean show) {
		if (mPagerTab != null) {
			mPagerTab.showTabs(show);
		}
	}

	/** The fragment of the tab with the given id, or null. */
	public BaseFragment getTab(int tabId) {
		return mPagerTab.getFragmentById(tabId);
	}

	public BaseFragment getCurrentFragment() {
		return mPagerTab == null ? null : mPagerTab.getCurrentFragment();
	}

	public PageData getCurrentPageData() {
		BaseFragment fragment = getCurrentFragment();
		return fragment == null ? null : fragment.getPageData();
	}

	/** The page shown in the current tab. */
	public PageData getCurrentPage() {
		return getCurrentPageData();
	}

	private LegacyPageData<?> getCurrentLegacyPageData() {
		PageData pageData = getCurrentPageData();
		return pageData instanceof LegacyPageData ? (LegacyPageData<?>) pageData : null;
	}

	// ---- the current page ----

	/** The provider of the current page of the running lister (callers use it with and without an instance). */
	public static FeDataProvider getCurrentProvider() {
		BaseFragment fragment = sInstance == null ? null : sInstance.getCurrentFragment();
		return fragment == null ? null : fragment.getCurrentProvider();
	}

	/** A provider for the given mode, made for the page of tab tabId (the current page if there is no such tab). */
	public static FeDataProvider getProvider(int mode, int tabId) {
		FileLister lister = getInstance();
		BaseFragment fragment = lister.mPagerTab.getFragmentById(tabId);
		PageData pageData = fragment != null ? fragment.getPageData() : lister.getCurrentPageData();
		if (!(pageData instanceof LegacyPageData)) {
			return null;
		}
		return ProviderFactory.getProvider((LegacyPageData<?>) pageData, mode);
	}

	public String getCurrentPath() {
		BaseFragment fragment = getCurrentFragment();
		return fragment == null ? null : fragment.getCurrentPath();
	}

	public void refresh() {
		BaseFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.refresh();
		}
	}

	/** Shows the current page again from the provider it has (a page that has none stays as it is). */
	public void reload() {
		LegacyPageData<?> lpd = getCurrentLegacyPageData();
		if (lpd != null && lpd.getCurrentProvider() != null) {
			lpd.refreshFromCallToRefresh();
		}
	}

	public boolean backProcess() {
		return mPagerTab.backProcess();
	}

	/** Opens path in the current tab with the provider of mode. */
	public void gotoDirGeneric(String path, DIR_ENTER_MODE enterMode, int mode) {
		BaseFragment fragment = getCurrentFragment();
		if (fragment != null) {
			fragment.gotoDirGeneric(path, mode);
		}
	}

	public void gotoDir(String path, int mode) {
		gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, mode);
	}

	public int getItemPosition() {
		BaseFragment fragment = getCurrentFragment();
		return fragment == null ? 0 : fragment.getItemPosition();
	}

	public int getVisiablePosition() {
		LegacyPageData<?> lpd = getCurrentLegacyPageData();
		return lpd == null ? 0 : lpd.getVisiablePosition();
	}

	public void setPos(int pos) {
		LegacyPageData<?> lpd = getCurrentLegacyPageData();
		if (lpd != null) {
			lpd.setPos(pos);
		}
	}

	public DIR_ENTER_MODE getEnterMode() {
		LegacyPageData<?> lpd = getCurrentLegacyPageData();
		return lpd == null ? DIR_ENTER_MODE.FORWARD : lpd.getEnterMode();
	}

	/** 1 for the list, 2 for the grid. */
	public int getListerMode() {
		return FeApp.getSettings().getFeViewMode();
	}

	public void changeViewMode(int mode) {
		FeApp.getSettings().setFeViewMode(mode);
		LegacyPageData<?> lpd = getCurrentLegacyPageData();
		if (lpd != null) {
			lpd.setListerMode(mode);
		}
		onSettingsChanged();
	}

	public void onSettingsChanged() {
		if (mPagerTab != null) {
			mPagerTab.onSettingsChanged();
		}
	}

	public void refreshActionMenu() {
		supportInvalidateOptionsMenu();
	}

	// ---- actions on files ----

	public boolean zipUnzip(FeLogicFile src, String encode) {
		BaseFragment fragment = getCurrentFragment();
		return fragment != null && fragment.zipUnzip(src, encode);
	}

	public void decompressProcess(File zipFile) {
		new DecompressDlg(this, zipFile);
	}

	/** Installs every APK in folder; false when it holds none. */
	public boolean installAllApk(File folder) {
		List<File> apks = new ArrayList<File>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(".apk")) {
					apks.add(f);
				}
			}
		}
		if (apks.isEmpty()) {
			return false;
		}
		new SilentInstallProgressTask(this, apks).execute();
		return true;
	}

	public void detailProcess(String path) {
		ShowFileDetail.showDetail(FeLogicFileFactory.getFeLogicFile(path), this);
	}

	// ---- pick mode (ACTION_GET_CONTENT / ACTION_PICK) ----

	public boolean isFilePickerMode() {
		Intent intent = getIntent();
		String action = intent == null ? null : intent.getAction();
		return Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action);
	}

	/** Hands the picked file back to the app that asked for one. */
	public void sendContentBack(File file) {
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		finish();
	}

	// ---- other screens ----

	public void openSettings() {
		mSettingsOpened = true;
		startActivity(new Intent(this, FileGeneralSetting.class));
	}

	public void donateViaWeb() {
		FeUtil.donateViaWeb(this);
	}

	/** A message box; isInfo picks the information icon, else the warning one. */
	public void showInfo(String message, String title, boolean isInfo) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setIcon(isInfo ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null).show();
	}

	/** A dialog screen (save-to, overwrite) opens over the lister: its options menu closes. */
	public void onExternalDialogOpened() {
		closeOptionsMenu();
	}

	public void prepareOverwrite() {
		onExternalDialogOpened();
	}

	public void setShareIp(String ip) {
		mShareIp = ip;
	}

	public String getShareIp() {
		return mShareIp;
	}
}
