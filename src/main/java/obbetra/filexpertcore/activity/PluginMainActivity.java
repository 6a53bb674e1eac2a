/*
 * Entry screen of a plug-in that hands off to a separate main file-manager app. On creation it
 * loads the settings store on a background thread and checks whether the main app's package is
 * installed. If it is, a startup image shows, and after getSplashDelay milliseconds the main app's
 * activity starts with this plug-in's start code and optional tab extras while this screen
 * finishes. If not, a layout with two download buttons shows; both open the same download page,
 * chosen by locale, in a browser and record a statistics event, differing only in the source name
 * they report.
 */
package obbetra.filexpertcore.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;

import obbetra.filexpertcore.DrawableResources;
import obbetra.filexpertcore.FeApplicationBase;
import obbetra.filexpertcore.IdResources;
import obbetra.filexpertcore.LayoutResources;
import obbetra.filexpertcore.StringResources;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.InputValidator;
import obbetra.filexpertcore.utils.statistics.StatisticsTracker;

public abstract class PluginMainActivity extends AppCompatActivity {
    /**
     * Package and activity class of the main app; isPackageInstalled checks the package, and
     * launchMainActivity targets both.
     */
    protected static String mainPackageName = "obbetra.filexpert";
    protected static String mainClassName = "obbetra.filexpert.MainClassActivity";
    /**
     * Download pages: openDownloadPage picks the second for Chinese-language devices and this one
     * otherwise.
     */
    protected static Uri globalDownloadUri = 
    		Uri.parse("https://static.mirror.example/fe/fileExpertLatest.apk");
    protected static Uri chinaDownloadUri = 
    		Uri.parse("https://cdn.mirror.example/fe/fileExpertLatest.apk");
    
    /**
     * Decided once in onCreate and never rechecked, so installing the main app while this screen
     * is open does not switch it to the launch path.
     */
    boolean pluginInstalled = false;
    /**
     * Set only on the installed path; kept so onDestroy can cancel a launch that is still pending.
     */
    private Timer splashTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.e("PluginMainActivity", getPackageName());

        // Started before the layout is chosen, so settings load in parallel with the first screen;
        // the thread holds the activity until loading returns.
        startPreloadThread();

        CommonUtils.setupActivity(this);
        
        pluginInstalled = isPackageInstalled(mainPackageName);
        if (pluginInstalled) {
        	showStartupScreen();
        } else {
        	setupMainLayout();
        }
    }
    
	private void startPreloadThread() {
		new Thread(new PreloadTask(this)).start();
	}
    
    private void setupMainLayout() {
    	setContentView(LayoutResources.plugin_main_layout);
        ((ImageView) findViewById(IdResources.title)).setBackgroundResource(getTitleImageRes());
        ImageView functionView = (ImageView) findViewById(IdResources.function);
		// Codes other than 1 to 3 leave the function image without a background.
		switch (getStartCode()) {
		case 1:
			functionView.setBackgroundResource(DrawableResources.ic_launcher);
			break;
		case 2:
			functionView.setBackgroundResource(DrawableResources.ic_launcher);
			break;
		case 3:
			functionView.setBackgroundResource(DrawableResources.ic_launcher);
			break;
		default:
			break;
		}
        
		ImageButton googleButton = (ImageButton) findViewById(IdResources.googleButton);
        googleButton.setBackgroundResource(DrawableResources.ic_launcher);
        googleButton.setOnClickListener(new GoogleClickListener(this));
        
        ImageButton localButton = (ImageButton) findViewById(IdResources.localButton);
        if (isChineseLocale()) {
            localButton.setBackgroundResource(DrawableResources.ic_launcher);
        } else {
            localButton.setBackgroundResource(DrawableResources.ic_launcher);
        }
        localButton.setOnClickListener(new LocalClickListener(this));
    }
    
    protected boolean isChineseLocale() {
		// Matches only the exact strings "cn" and "zh"; any other returned value counts as
		// non-Chinese.
		String language = CommonUtils.getLanguage();
		return language.equals("cn") || language.equals("zh");
	}
    
    private boolean isPackageInstalled(String packagename) {
        // A null or empty name counts as not installed. Packages removed with their data kept
        // do not count either.
        if (packagename == null || "".equals(packagename)) return false;
        try {
            // Flags 0 asks for basic info only; an absent package throws NameNotFoundException,
            // which becomes false.
            getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
	private void showStartupScreen() {
		showStartupLayout();
		splashTimer = new Timer();
		// A one-shot task that fires after getSplashDelay milliseconds on the timer's own thread.
		splashTimer.schedule(new SplashTimerTask(this), getSplashDelay());
    }
	
	/**
	 * Subclasses may override this to lengthen or shorten the splash.
	 */
	protected long getSplashDelay() {
		return 1000;
	}

	@Override
	protected void onDestroy() {
		if (splashTimer != null) {
			// Cancelling stops a pending launch if the screen is destroyed before the delay ends.
			splashTimer.cancel();
		}
		super.onDestroy();
	}
	
	protected void showStartupLayout() {
		setContentView(LayoutResources.plugin_startup_layout);
        ((ImageView) findViewById(IdResources.title)).setBackgroundResource(getStartupImageRes());
	}
	
	protected void launchMainActivity() {
		Intent launchMain = new Intent();
		launchMain.setComponent(new ComponentName(mainPackageName, mainClassName));
		launchMain.setAction(Intent.ACTION_VIEW);
		// The tab extras are added only when hasTabUri is true, and then "tab_name" and "tab_uri"
		// are always sent together.
		launchMain.putExtra("startCode", getStartCode());
		if (hasTabUri()) {
			launchMain.putExtra("tab_name", getTabName());
			launchMain.putExtra("tab_uri", getTabUri());
		}
		startActivity(launchMain);
		// Finishing removes the splash, so going back from the main app does not return to it.
		finish();
	}
	
	private void openDownloadPage(String functionName) {
		// With no network only a message shows: no browser opens and no statistics are recorded.
		if (!InputValidator.isNetworkAvailable((Context) this)) {
		    CommonUtils.showMessage(this, getString(StringResources.network_no_connection), null, null);
		} else {
		    // start system browser for user to open the page
			Intent i = new Intent();
	        i.setAction(Intent.ACTION_VIEW);
	        if (isChineseLocale()) {
        		i.setData(chinaDownloadUri);
	        } else {
	        	i.setData(globalDownloadUri);
	        }

	        startActivity(i);
	        
	        // send statistics tracking
	        StatisticsTracker tracker = FeApplicationBase.getStatistics();
	        // The primary-source name sets the primary flag; every other function name, such as
	        // this plug-in's own, sets the secondary flag.
	        if (functionName.equals(StatisticsTracker.PRIMARY_SOURCE)) {
	        	StatisticsTracker.setPrimarySourceFlag(true);
	        } else {
	        	StatisticsTracker.setSecondarySourceFlag(true);
	        }
	        // Records this package, the main app's package and the source name, then commits right
	        // away after each click that gets this far.
	        tracker.trackDownload(getPackageName(), PluginMainActivity.mainPackageName, functionName);
	        tracker.commit();
		}
	}

	protected abstract boolean hasTabName();

	protected abstract boolean hasTabUri();

	protected abstract String getTabName();

	protected abstract String getTabUri();

	protected abstract int getTitleImageRes();

	protected abstract int getStartCode();

	protected abstract int getStartupImageRes();

	protected abstract String getFunctionName();

	/** Loads the settings off the UI thread while the first screen shows. */
	static class PreloadTask implements Runnable {
		private final PluginMainActivity activity;

		PreloadTask(PluginMainActivity activity) {
			this.activity = activity;
		}

		public void run() {
			obbetra.filexpertcore.settings.SettingsStore.getInstance(activity);
		}
	}

	/** The splash has shown long enough: the main app takes over. */
	static class SplashTimerTask extends java.util.TimerTask {
		private final PluginMainActivity activity;

		SplashTimerTask(PluginMainActivity activity) {
			this.activity = activity;
		}

		public void run() {
			// Timer callbacks run off the UI thread, so posting to it lets launchMainActivity
			// start the activity and finish on the main thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.launchMainActivity();
				}
			});
		}
	}

	/** The store button: the main app's download page, counted as the primary source. */
	static class GoogleClickListener implements android.view.View.OnClickListener {
		private final PluginMainActivity activity;

		GoogleClickListener(PluginMainActivity activity) {
			this.activity = activity;
		}

		public void onClick(android.view.View v) {
			activity.openDownloadPage(StatisticsTracker.PRIMARY_SOURCE);
		}
	}

	/** The local download button: the same page, counted under this plug-in's function. */
	static class LocalClickListener implements android.view.View.OnClickListener {
		private final PluginMainActivity activity;

		LocalClickListener(PluginMainActivity activity) {
			this.activity = activity;
		}

		public void onClick(android.view.View v) {
			// Reports the subclass's function name, so the secondary flag is set unless that name
			// equals PRIMARY_SOURCE.
			activity.openDownloadPage(activity.getFunctionName());
		}
	}
}
