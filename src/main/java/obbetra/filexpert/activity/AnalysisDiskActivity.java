/*
 * Storage analysis screen. initData reads total and used sizes for internal storage and up to two
 * volumes listed by the local content provider. It shows each as an animated circle with used and
 * free text and adds them into totalUsed and totalSize. loadViewData then splits totalUsed into
 * categories using sizes saved in settings, gives the remainder to other, and animates each bar on
 * its own thread. initData must run first, because loadViewData reads totalUsed. A tap on the
 * toolbar's back arrow finishes the activity.
 */
package obbetra.filexpert.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.text.DecimalFormat;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.activity.diskanalysis.CircleProgressBarView;
import obbetra.filexpert.activity.diskanalysis.RectProgressView;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.settings.SettingsStore;
import obbetra.filexpertcore.utils.CommonUtils;
import obbetra.filexpertcore.utils.MimeUtils;
import obbetra.filexpertcore.widgets.FeV7GridView;

public class AnalysisDiskActivity extends AppCompatActivity implements View.OnClickListener{
	//ui
	//circle progressview sd root extsd;
	private CircleProgressBarView sdProgress,rootProgress,extSdProgress;

	//rate progressview
	private RectProgressView imgRate,docRate,rarRate,musicRate,appRate,videoRate,apkRate,otherRate;
	float maxRate;
	private TextView sizeUnitText;
	private FeV7GridView  gridView;
	//textview
	private TextView sdUsedPercent,rootUsedPercent,extSdUsedPercent,sdUsedSize,rootUsedSize,extSdUsedSize;
	private TextView sdOverPercent,rootOverPercent,extSdOverPercent,sdOverSize,rootOverSize,extSdOverSize;
	private TextView sdTitle , extSdTitle;
	
	//layout
	private LinearLayout sdCircleLayout,rootCircleLayout,extSdCircleLayout;
	
	//number
	private long sdUsed,rootUsed,extSdUsed,sdTotal,rootTotal,extSdTotal;
	
	//adapter

	private DiskCategoryAdapter categoryAdapter;
	SettingsStore storageStore;
	
	
	/**
	 * Pairs each category's label resource with its color resource.
	 */
	int[][] categoryColors = {
			{R.string.gallery, R.color.analysis_img},
			{R.string.music, R.color.analysis_music},
			{R.string.video, R.color.analysis_video},
			{R.string.document, R.color.analysis_doc},
			
			{R.string.application, R.color.analysis_app},
			{R.string.apk_file, R.color.analysis_apk},
			{R.string.compressed_file, R.color.analysis_rar},
			{R.string.other, R.color.analysis_other}
	};

	/**
	 * Running sums over internal storage and each volume read in initData, starting from 0.
	 */
	long totalUsed = 0;
	private long totalSize = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.analysis_disk_layout);
		
		storageStore = SettingsStore.getInstance();
		ScrollView scrollView = (ScrollView)findViewById(R.id.analysis_scrollview);
		// Starts the scroll view at the top.
		scrollView.smoothScrollTo(0,0);
		
		initToolbar();
		initView();
		initData();
		loadViewData();
	}
	
	@Override
	protected void onResume() {
        super.onResume();

        // AppsFlyer is told of each resume here and each pause in onPause.
        AppsFlyerLib.onActivityResume(this);
    }

	@Override
    protected void onPause() {
        super.onPause();

        AppsFlyerLib.onActivityPause(this);
    }

    private void initToolbar(){
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(this);
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setTitle(R.string.disk_size);
		toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));
	}
	
	private void initView(){
		sdCircleLayout = (LinearLayout)findViewById(R.id.layout_sd_circle);
		rootCircleLayout = (LinearLayout)findViewById(R.id.layout_root_circle);
		extSdCircleLayout = (LinearLayout)findViewById(R.id.layout_extsd_circle);
		
		sdProgress = (CircleProgressBarView)findViewById(R.id.sd_progress);
		rootProgress = (CircleProgressBarView)findViewById(R.id.root_progress);
		extSdProgress = (CircleProgressBarView)findViewById(R.id.extsd_progress);
		
		sdTitle = (TextView)findViewById(R.id.tv_circle_title1);
		extSdTitle = (TextView)findViewById(R.id.tv_circle_title3);
		
		imgRate = (RectProgressView)findViewById(R.id.img_rate);
		docRate = (RectProgressView)findViewById(R.id.doc_rate);
		rarRate = (RectProgressView)findViewById(R.id.rar_rate);
		musicRate = (RectProgressView)findViewById(R.id.music_rate);
		appRate = (RectProgressView)findViewById(R.id.app_rate);
		videoRate = (RectProgressView)findViewById(R.id.video_rate);
		apkRate = (RectProgressView)findViewById(R.id.apk_rate);
		otherRate = (RectProgressView)findViewById(R.id.other_rate);
		
		
		sdUsedPercent = (TextView)findViewById(R.id.tv_sd_used_percent);
		rootUsedPercent = (TextView)findViewById(R.id.tv_root_used_percent);
		extSdUsedPercent = (TextView)findViewById(R.id.tv_extsd_used_percent);
		
		sdUsedSize = (TextView)findViewById(R.id.tv_sd_used_size);
		rootUsedSize = (TextView)findViewById(R.id.tv_root_used_size);
		extSdUsedSize = (TextView)findViewById(R.id.tv_exted_used_size);
		
		sdOverPercent = (TextView)findViewById(R.id.tv_sd_over_percent);
		rootOverPercent = (TextView)findViewById(R.id.tv_root_over_percent);
		extSdOverPercent = (TextView)findViewById(R.id.tv_extsd_over_percent);
		
		sdOverSize = (TextView)findViewById(R.id.tv_sd_over_size);
		rootOverSize = (TextView)findViewById(R.id.tv_root_over_size);
		extSdOverSize = (TextView)findViewById(R.id.tv_extsd_over_size);

		sizeUnitText = (TextView)findViewById(R.id.tv_size_company);
		gridView = (FeV7GridView)findViewById(R.id.gridView);
		categoryAdapter = new DiskCategoryAdapter(this);
		gridView.setAdapter(categoryAdapter);


	}
	
	private void initData(){
		//rom info
		rootTotal = MimeUtils.getInternalTotalSize(this);
		// A negative result from either internal query falls back to the data-partition figures.
		rootUsed = rootTotal - MimeUtils.getInternalFreeSize();
		if (rootTotal < 0) {
			rootTotal = MimeUtils.getDataTotalSize();
		}
		if (rootUsed < 0) {
			rootUsed = rootTotal - MimeUtils.getDataFreeSize(this);
		}
		rootProgress.setCustomText(CommonUtils.formatFileSize(rootTotal,true));
		// Used percent, truncated: 30 GB of 64 GB gives 46.875, shown as 46% used and 54% free.
		long lRoot = (long) ((float)rootUsed/(float)rootTotal *100);
		// A max of 100 puts the circle on a percent scale.
		animateCircleView(rootProgress,lRoot,100L);

		// The & in the has_used and over_size strings is replaced by the percentage.
		rootUsedPercent.setText(getString(R.string.has_used).replace("&",lRoot+"%"));
		rootUsedSize.setText(CommonUtils.formatFileSize(rootUsed,true));
		rootOverPercent.setText(getString(R.string.over_size).replace("&",(100 - lRoot)+"%"));
		rootOverSize.setText(CommonUtils.formatFileSize(rootTotal - rootUsed,true));
		
		totalUsed = rootUsed +totalUsed;
		totalSize = rootTotal + totalSize;
		//sd card info
		FeContentProviderClient client = new FeContentProviderClient(this, "obbetra.filexpertcore.contentprovider.local");
		Uri uri = Uri.parse("content://obbetra.filexpertcore.contentprovider.local/local/root");
		// Each row is a storage root with a title and a _data value, which is passed to the size
		// queries. Row 0 fills the SD circle and row 1 the external SD circle; later rows are
		// skipped.
		Cursor cursor = client.query(uri, null, "parent", null, null);
		try {
		if (cursor != null && cursor.getCount() >= 1) {
			// Both circles are hidden first and shown only for rows that exist. With no cursor or
			// no rows, they keep their layout visibility.
			sdCircleLayout.setVisibility(View.GONE);
			extSdCircleLayout.setVisibility(View.GONE);
			for (int i = 0 ; i< cursor.getCount() ; i++) {
				cursor.moveToPosition(i);
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String data = cursor.getString(cursor.getColumnIndex("_data"));
				if (i == 0) {
					sdCircleLayout.setVisibility(View.VISIBLE);
					sdTitle.setText(title);
					sdTotal = MimeUtils.getTotalSize(data);
					sdUsed = sdTotal - MimeUtils.getFreeSize(data);
					sdProgress.setCustomText(CommonUtils.formatFileSize(sdTotal,true));
					long lsd = (long) ((float)sdUsed/(float)sdTotal *100);
					animateCircleView(sdProgress,lsd,100L);
					sdUsedPercent.setText(getString(R.string.has_used).replace("&", lsd + "%"));
					sdUsedSize.setText(CommonUtils.formatFileSize(sdUsed, true));
					sdOverPercent.setText(getString(R.string.over_size).replace("&", (100 - lsd) + "%"));
					sdOverSize.setText(CommonUtils.formatFileSize(sdTotal - sdUsed, true));
					totalUsed = sdUsed + totalUsed;
					totalSize = sdTotal + totalSize;
				}
				if(i == 1){
					extSdCircleLayout.setVisibility(View.VISIBLE);
					extSdTitle.setText(title);
					extSdTotal = MimeUtils.getTotalSize(data);
					extSdUsed = extSdTotal - MimeUtils.getFreeSize(data);
					extSdProgress.setCustomText(CommonUtils.formatFileSize(extSdTotal,true));
					long lextsd = (long) ((float)extSdUsed/(float)extSdTotal *100);
					animateCircleView(extSdProgress,lextsd,100L);
					extSdUsedPercent.setText(getString(R.string.has_used).replace("&", lextsd + "%"));
					extSdUsedSize.setText(CommonUtils.formatFileSize(extSdUsed, true));
					extSdOverPercent.setText(getString(R.string.over_size).replace("&", (100 - lextsd) + "%"));
					extSdOverSize.setText(CommonUtils.formatFileSize(extSdTotal - extSdUsed, true));
					totalUsed = extSdUsed + totalUsed;
					totalSize = extSdTotal + totalSize;

				}
			}
		}
		} finally {
			// The cursor is closed in finally, even when reading a row throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		
	}
	
	
	private void loadViewData(){
		maxRate = imgRate.getMax();

		// The total used size is shown in whole GB via formatSize.
		sizeUnitText.setText(formatSize(totalUsed,true));
		
		// Category sizes are those the storage scan stores in the settings, 0 when never saved.
		FileExpertSettings scanned = FeApp.getSettings();
		long photoSize = scanned.getPicSize();
	    long musicSize = scanned.getMicSize();
	    long videoSize = scanned.getVideoSize();
	    long documentSize = scanned.getDocSize();
	    long zipsize = scanned.getZipFileSize();
	    // Installed-app and APK sizes come from SettingsStore, 0 when never stored.
	    long appInstalledSize = storageStore.get("appinstalledsize", 0L);
	    long apkfileSize = storageStore.get("apkFileSize", 0L);
	    // Other is whatever is left of totalUsed: 40 GB used minus 30 GB in categories gives 10
	    // GB. The result is negative if the stored sizes add up to more than totalUsed.
	    long othersSize = totalUsed - photoSize - musicSize - videoSize - documentSize - zipsize - appInstalledSize - apkfileSize;

	    animateRateView(imgRate,photoSize);
	    animateRateView(musicRate,musicSize);
	    animateRateView(docRate,documentSize);
	    animateRateView(videoRate,videoSize);
	    animateRateView(rarRate,zipsize);
	    animateRateView(appRate,appInstalledSize);
	    animateRateView(apkRate,apkfileSize);
	    animateRateView(otherRate,othersSize);
	}


	private void animateRateView(RectProgressView view , long rate){

		// The step is 5% of the target, truncated: 200,000,000 bytes gives 10,000,000. Sizes under
		// 20 bytes give a step of 0, and the cast caps the step at Integer.MAX_VALUE above about
		// 42.9 GB.
		ProgressAnimTask task = new ProgressAnimTask(this,rate,view,(int)(rate * 0.05));
		new Thread(task).start();
	}

	@Override
	public void onClick(View v) {
		// The toolbar navigation is the only view this listener is attached to here.
		AnalysisDiskActivity.this.finish();
	}
	
	private void animateCircleView(CircleProgressBarView view , long currentSize,long max){
		// A non-positive max leaves the view's current max in place.
		if (max > 0) {
			view.setMax(max);
		}
    	new Thread(new CircleAnimTask(this,currentSize,view)).start();
    }

	 /**
	  * Turns bytes into whole GB by dividing by 1024 three times. DecimalFormat rounds half-even
	  * by default, so 1,610,612,736 bytes (1.5 GB) shows as 2. With shortName, " GB" is appended.
	  */
	 private String formatSize(long size, boolean shortName) {
			
			DecimalFormat df = new DecimalFormat("######0");		
			double d = 1024d;
			double kiloByte = size / d;
			double megeByte = kiloByte / d;
			
			double gigaByte = megeByte / d;
			
			String text = df.format(gigaByte);
			if (text.equals("0")) {
				text = "0";
			}
			
			return shortName ? new String(text + " GB") : new String(text);
		}
}
