/*
 * Shows a storage-usage dialog for external storage. A progress dialog appears first, then a
 * background thread measures the volume and sums the image, video and audio sizes listed by
 * MediaStore. The results are drawn as weighted coloured bars in an inflated layout.
 * showSdcardInfoDialog is the entry point; it starts the worker through initSdcardInfoDialog,
 * which calls initSdcardInfo. A 5-second timer and the worker race to close the progress dialog,
 * and the static alertDialog, checked and cleared under the class lock, decides which one acts.
 * Because state lives in static fields, overlapping calls share the same dialog and layout
 * references.
 */
package obbetra.filexpert;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.ProgressBar;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.util.FeUtil;

public class FeSdCardInfo {
	
    /**
     * Activity used to inflate the layout and to query MediaStore; set when the class loads and
     * refreshed on each showSdcardInfoDialog call.
     */
    static Activity mLister = FileLister.getInstance();
    /**
     * Layout inflated by the worker thread, filled by initSdcardInfo's UI runnable and then set as
     * the result dialog's view.
     */
    static View contentView;
    /**
     * The progress dialog. Whichever of the timer and the worker first finds it non-null and
     * showing dismisses it and sets it to null, so the other one does nothing.
     */
    static AlertDialog alertDialog = null;
	/**
	 * 显示sdcard info对话框
	 */
	public static void showSdcardInfoDialog(Context context)
	{
		// The worker starts once the progress dialog is shown. It acts on the dialog only if
		// alertDialog is non-null and still showing when its work ends.
		mLister = FileLister.getInstance();
		
		AlertDialog.Builder b =	new AlertDialog.Builder(context);
		
		b.setTitle(R.string.data);
		
		ProgressBar progressBar = new ProgressBar(context);
		b.setView(progressBar);
		
		alertDialog = b.create();
		alertDialog.show();
		// Called after show(), so by the time the worker checks, alertDialog is already assigned
		// and showing.
		initSdcardInfoDialog(context);// 初始化sdcard info
		
		final Timer timer = new Timer();
		TimerTask task = new TimerTask(){
			public void run(){
				// Cancelling inside this one-shot task lets the Timer's thread end once run
				// returns.
				timer.cancel();
				synchronized(FeSdCardInfo.class){
				if(alertDialog != null){
					if(alertDialog.isShowing()){
						alertDialog.dismiss();
						alertDialog = null;
						FeUtil.showToastSafeWay(R.string.not_sdcard);
					}
				}
				}
			}
		};
		//5秒定时器,获取不到sdcard返回后提示
		timer.schedule(task, 5000);
	}
	
	/**
	 * 初始化sdcard 空间信息
	 * */
	public static void initSdcardInfoDialog(final Context context){
		
		// Runs off the UI thread because the three MediaStore queries can be slow; every UI change
		// is posted back with runOnUiThread.
		new Thread(){
			@Override
			public void run(){
				// The catch below swallows any exception. The progress dialog then stays open
				// until the timer closes it with the not_sdcard toast.
				try{
					
					contentView = LayoutInflater.from(mLister).inflate(R.layout.space, null);
					
					// initSdcardInfo has already queued a runnable that fills contentView. The
					// runnable queued below to show the dialog therefore runs after it, in posting
					// order.
					int retValue = initSdcardInfo(contentView);
					
					synchronized(FeSdCardInfo.class){
					if(alertDialog != null){
						if(alertDialog.isShowing()){
							alertDialog.dismiss();
							alertDialog = null;
							
							// 0 means storage was not mounted, so the user gets the toast instead
							// of a dialog.
							if(retValue == 0){
								FeUtil.showToastSafeWay(R.string.not_sdcard);
							}else{
								// Dialogs are built and shown on the UI thread. This runnable
								// reads the static contentView at run time, not a local copy.
								FileLister.getInstance().runOnUiThread(new Runnable(){
									@Override
									public void run() {
										AlertDialog.Builder b =	new AlertDialog.Builder(context);
										b.setTitle(R.string.data);
										b.setView(contentView);
										b.create().show();
									}
								});
							}
						}
					}
					}
				}catch(Exception e){
				}
			}
		}.start();
	}
	
	/**
	 * 初始化sdcard 空间信息
	 */
	static int initSdcardInfo(final View contentView)throws Exception{
		
		// Becomes the return value: 1 when external storage is mounted, 0 otherwise.
		boolean isSdcard = false;
		
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			//获取空间信息
			
			isSdcard = true;
			
			long picSize = 0;
			long videoSize = 0;
			long micSize = 0;
			long otherSize = 0;
			
			long _size = 0;
			long _dataSize = 0;
			
			File root = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(root.getPath());
			
			// StatFs reports sizes in blocks; multiplying by blockSize turns them into bytes.
			long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            
            Uri URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] columns = new String[] { MediaStore.Images.ImageColumns.SIZE };
			Cursor c = FeUtil.getManagedCursorUsingLoader(mLister,URI, columns, null,null, null);
			c.moveToFirst();
			
			// The count check keeps the do-while from reading a row of an empty cursor, where
			// moveToFirst has no row to land on.
			if (c.getCount() > 0) {
				do {
					_size = c.getLong(c.getColumnIndex(columns[0]));
					picSize += _size;
				} while (c.moveToNext());
			}
			
			if (!c.isClosed())c.close();
			
			URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			columns = new String[] { MediaStore.Video.VideoColumns.SIZE };
			c = FeUtil.getManagedCursorUsingLoader(mLister,URI, columns, null,null, null);
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				do {
					_size = c.getLong(c.getColumnIndex(columns[0]));
					videoSize += _size;
				} while (c.moveToNext());
			}
			
			if (!c.isClosed())c.close();
			
			URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			columns = new String[] { MediaStore.Audio.AudioColumns.SIZE };
			c = FeUtil.getManagedCursorUsingLoader(mLister,URI, columns, null,null, null);
			c.moveToFirst();
			
			if (c.getCount() > 0) {
				do {
					_size = c.getLong(c.getColumnIndex(columns[0]));
					micSize += _size;
				} while (c.moveToNext());
			}
			
			if (!c.isClosed())c.close();
			
			// Used space not claimed by images, video or audio. Example: blockSize 4096,
			// blockCount 1000 and availCount 250 give 750 × 4096 = 3,072,000 used bytes. With
			// 1,000,000 image, 1,500,000 video and 200,000 audio bytes, otherSize is 372,000 and
			// _dataSize is 250 × 4096 = 1,024,000.
			otherSize = (blockCount - availCount) * blockSize - picSize - videoSize - micSize;
			_dataSize = blockSize * availCount;
			
			// Only the three media totals are stored in the app settings; the other and free sizes
			// are not.
			FeApp.getSettings().setPicSize(picSize);
			FeApp.getSettings().setVideoSize(videoSize);
			FeApp.getSettings().setMicSize(micSize);
			
			// Final copies so the anonymous Runnable can capture them.
			final long picSize_fixed = picSize;
			final long videoSize_fixed = videoSize;
			final long micSize_fixed = micSize;
			final long otherSize_fixed = otherSize;
			final long _dataSize_fixed = _dataSize;
			
			FileLister.getInstance().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// A view missing from the layout gives a null from findViewById and then a
					// NullPointerException, which is printed and stops the filling part way.
					try{
						TextView Info = (TextView) contentView.findViewById(R.id.space_info);
						Info.setText(FileLister.getInstance().getString(R.string.sdcard_progress)
								+":"+
								FeUtil.getInfo(mLister,Environment.getExternalStorageDirectory().getPath()));
						
						ImageView img1 = (ImageView)contentView.findViewById(R.id.space_images);
						img1.setBackgroundColor(Color.parseColor("#1D84E1"));
						ImageView img2 = (ImageView)contentView.findViewById(R.id.space_video);
						img2.setBackgroundColor(Color.parseColor("#CA3FA4"));
						ImageView img3 = (ImageView)contentView.findViewById(R.id.space_music);
						img3.setBackgroundColor(Color.parseColor("#F8E326"));
						ImageView img4 = (ImageView)contentView.findViewById(R.id.space_other);
						img4.setBackgroundColor(Color.parseColor("#95DC08"));
						ImageView img5 = (ImageView)contentView.findViewById(R.id.space_free);
						img5.setBackgroundColor(Color.parseColor("#ff9f9f9f"));
						
						ImageView img1_mark = (ImageView)contentView.findViewById(R.id.image_img);
						img1_mark.setBackgroundResource(R.drawable.img_space_fill_blue);
						ImageView img2_mark = (ImageView)contentView.findViewById(R.id.video_img);
						img2_mark.setBackgroundResource(R.drawable.img_space_fill_red);
						ImageView img3_mark = (ImageView)contentView.findViewById(R.id.music_img);
						img3_mark.setBackgroundResource(R.drawable.img_space_fill_yellow);
						ImageView img4_mark = (ImageView)contentView.findViewById(R.id.other_img);
						img4_mark.setBackgroundResource(R.drawable.img_space_fill_green);
						
						// Theme mode 1 turns the info and legend texts white.
						if(FeApp.getSettings().getFeThemeMode() == 1){
							Info.setTextColor(Color.WHITE);
							
							TextView img1_txt = (TextView)contentView.findViewById(R.id.image_txt);
							img1_txt.setTextColor(Color.WHITE);
							TextView img2_txt = (TextView)contentView.findViewById(R.id.video_txt);
							img2_txt.setTextColor(Color.WHITE);
							TextView img3_txt = (TextView)contentView.findViewById(R.id.music_txt);
							img3_txt.setTextColor(Color.WHITE);
							TextView img4_txt = (TextView)contentView.findViewById(R.id.other_txt);
							img4_txt.setTextColor(Color.WHITE);
							
						}
						
						// The third constructor argument is the layout weight, so the five bars
						// share the row's spare space in proportion to their byte counts. Width
						// and height are kept from the inflated layout. In the example above the
						// weights sum to 4,096,000, the whole volume, and images get about 24% of
						// that.
						LinearLayout.LayoutParams layoutParams_img1 = new LinearLayout.LayoutParams(
								((LinearLayout.LayoutParams)img1.getLayoutParams()).width,
								((LinearLayout.LayoutParams)img1.getLayoutParams()).height,
								picSize_fixed);
						img1.setLayoutParams(layoutParams_img1);
						
						LinearLayout.LayoutParams layoutParams_img2 = new LinearLayout.LayoutParams(
								((LinearLayout.LayoutParams)img2.getLayoutParams()).width,
								((LinearLayout.LayoutParams)img2.getLayoutParams()).height,
								videoSize_fixed);
						img2.setLayoutParams(layoutParams_img2);
						
						LinearLayout.LayoutParams layoutParams_img3 = new LinearLayout.LayoutParams(
								((LinearLayout.LayoutParams)img3.getLayoutParams()).width,
								((LinearLayout.LayoutParams)img3.getLayoutParams()).height,
								micSize_fixed);
						img3.setLayoutParams(layoutParams_img3);
						
						LinearLayout.LayoutParams layoutParams_img4 = new LinearLayout.LayoutParams(
								((LinearLayout.LayoutParams)img4.getLayoutParams()).width,
								((LinearLayout.LayoutParams)img4.getLayoutParams()).height,
								otherSize_fixed);
						img4.setLayoutParams(layoutParams_img4);
						
						LinearLayout.LayoutParams layoutParams_img5 = new LinearLayout.LayoutParams(
								((LinearLayout.LayoutParams)img5.getLayoutParams()).width,
								((LinearLayout.LayoutParams)img5.getLayoutParams()).height,
								_dataSize_fixed);
						img5.setLayoutParams(layoutParams_img5);
					}catch(NullPointerException e){
						e.printStackTrace();
					}
				}
			});
		}else{
			// 没有挂载sdcard时只显示空间信息文字
			FileLister.getInstance().runOnUiThread(new Runnable(){

				@Override
				public void run() {
					try{
						// Not mounted: only the text line is set. The 0 returned makes the caller
						// show a toast instead of this layout.
						TextView Info = (TextView) contentView.findViewById(R.id.space_info);
						Info.setText(FileLister.getInstance().getString(R.string.sdcard_progress)
								+":"+
								FeUtil.getInfo(mLister,Environment.getExternalStorageDirectory().getPath()));
					}catch(NullPointerException e){
						e.printStackTrace();
					}
				}
			});
		}
		
		return isSdcard ? 1:0;
	}
	
}
