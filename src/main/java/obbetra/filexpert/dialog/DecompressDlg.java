/*
 * Builds and shows an extraction dialog for a zip-family or rar archive, and starts the extraction
 * when OK is pressed. The constructor chooses ZIP or RAR mode from the extension, fills in a
 * default destination, checks whether a password is needed, and wires the OK button. A zip with no
 * from value is extracted on a background thread that writes retFlag. UnzipThread polls that value
 * to drive a notification. The other cases hand off to progress tasks. retFlag starts at -2, and
 * the extraction result -1, 0 or 1 is reported as an error, a password needed, or done.
 */
package obbetra.filexpert.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.valvolio.java.L;
import com.valvolio.newzip.NewZip;

import de.innosystec.unrar.Archive;

import java.io.File;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.RadioButton;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.compressor.BaseCompressor;
import obbetra.filexpert.compressor.CompressorProgressMonitor;
import obbetra.filexpert.dataprovider.local.LocalFileDataProviderBase;
import obbetra.filexpert.notificationbar.NotifyDecompressUiUpdater;
import obbetra.filexpert.task.UnRarProgressTask;
import obbetra.filexpert.task.UnRarProgressTask2;
import obbetra.filexpert.task.ZipProgressTask;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class DecompressDlg {
	private View v;
	private File target;
	private String from = null;
	private EditText pass;
	/**
	 * Static, so all instances share it: each new dialog replaces it, and UnzipThread and the OK
	 * handler read whichever field was stored last.
	 */
	public static EditText path;
	private RadioGroup rg;
	private boolean needPass = false;
	private RelativeLayout passLayout;
	private Button chooseLocation;
	
	public DecompressDlg(final Context context, final File zipFile){
		// Any extension other than these five, including unknown ones, is treated as rar.
		if(FileOperator.extendFileNameCompare(zipFile, "zip")||
				FileOperator.extendFileNameCompare(zipFile, "apk")||
				FileOperator.extendFileNameCompare(zipFile, "jar")||
				FileOperator.extendFileNameCompare(zipFile, "war")||
				FileOperator.extendFileNameCompare(zipFile, "ear")){
			mode = ZIP_MODE;
		}
		else{
			mode = RAR_MODE;
		}
		// -2 means the decompression has not finished yet
		retFlag = -2;
		this.target = zipFile;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.decompress, null);
        // Examples of the default destination: /sdcard/a.zip gives "/sdcard/", and /sdcard/b.rar
        // gives "/sdcard/b".
        path = (EditText) v.findViewById(R.id.et_zip_path);
        
        if(mode == RAR_MODE){
        	path.setText(getDefaultRarPath(zipFile));
        }
        else if(mode == ZIP_MODE){
        	path.setText(getDefaultZipPath(zipFile));
        	
        }
		
		passLayout = (RelativeLayout) v.findViewById(R.id.unrar_pass);
		pass = (EditText) v.findViewById(R.id.input_pass_et);

		chooseLocation = (Button) v.findViewById(R.id.chooseLocation);;
		
		// Opens FileDialog at the start directory with a mode extra; picking the result is not
		// handled here.
		chooseLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, FileDialog.class);
				intent.putExtra("START_PATH", FeUtil.getStartDir());
				intent.putExtra("selectFilePathMode", "pathisdecompress");
				context.startActivity(intent);
				
			}
		});
		 rg = (RadioGroup) v.findViewById(R.id.rg_encodings);
        if(mode == ZIP_MODE){
        	// from is always null at this point, because the three-argument constructor assigns it
        	// only after this(...) returns. The encoding group therefore starts hidden and is
        	// shown again there.
        	if(from == null){
        		rg.setVisibility(View.GONE);
        	}
			// probe run: a result of 0 means the archive needs a password
			int retFlag = NewZip.decompress(target.getPath(), path.getText().toString(), 1024, "",0);
			if(retFlag == 0){
				passLayout.setVisibility(View.VISIBLE);
			}
        }
        if(mode == RAR_MODE){
			try {
				// Opens the archive with an empty password; isPass() being false means a password
				// is needed. If the open throws, needPass stays false and the password row stays
				// hidden.
				Archive archive = new Archive(target, "", true);
				if (archive != null && !archive.isPass())  {
					needPass = true;
				}
				else {
					needPass = false;
				}
				archive.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			rg.setVisibility(View.GONE);
			if (needPass) {
				passLayout.setVisibility(View.VISIBLE);
			}
		}

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mode == ZIP_MODE){
					if(from == null){
						// The extraction runs off the click thread and stores its result in the
						// volatile retFlag. Toasts come from here only when the notification icon
						// is off; otherwise UnzipThread reports the result.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								retFlag = NewZip.decompress(target.getPath(), path.getText().toString(), 1024, pass.getText().toString().trim(), 1);
								if (!FeApp.getSettings().isShowNotifyIcon()) {
									if (retFlag == -1) {
										FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.unzip_wrong));
									}
									else if (retFlag == 0) {
										FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.unzip_password));
									}
									else {
										refresh();
										FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.unziped));
									}
								}
							}
						}).start();
						// Started right after the worker thread so that it can poll retFlag while
						// the extraction runs.
						if (FeApp.getSettings().isShowNotifyIcon()) {
				    		UnzipThread unzipThread = new UnzipThread(context);
				    		unzipThread.start();
				    	}
					}
					else{
						ZipProgressTask task = new ZipProgressTask((FileLister)context, target.getPath(), from, path.getText().toString());
						// getEncoding requires a radio button in the group to be checked.
						task.setEncode(getEncoding());
						task.execute();
					}

				}
				else if(mode == RAR_MODE){
					if(from == null){
						String password = "";
						// The password field is read only when the rar check found it necessary.
						if(needPass){
							password = pass.getText().toString().trim();
						}
						UnRarProgressTask task = new UnRarProgressTask((FileLister)context, new File(target.getPath()), new File(path.getText().toString()), password);
						task.execute();
					}
					else{
						try{
							UnRarProgressTask2 task = new UnRarProgressTask2((FileLister)context, new File(target.getPath()), from, path.getText().toString());
							task.execute();
						}catch (Exception e) {
							L.d("DeCompress", "Exception", e);
						}
					}
				}
			}
		};
				
		new AlertDialog.Builder(context).setTitle(R.string.unzip)
			.setView(v)
			.setNegativeButton(R.string.cancel, null)
			.setPositiveButton(R.string.Okay, listener)
			.show();
	}
	
	public DecompressDlg(Context context, File zipFile, String from){
		this(context, zipFile);
		this.from = from;
		// This runs after the dialog is already shown. That still works because the OK handler
		// reads from when it is clicked.
		if(from != null && mode == ZIP_MODE){
			rg.setVisibility(View.VISIBLE);
		}
	}
	
	public static String getDefaultZipPath (File src) {
		return src.getParent()+"/";
	}
	
	/**
	 * Cuts at the last dot, so /sdcard/b.rar gives "/sdcard/b". A name with no dot is kept
	 * whole.
	 */
	public static String getDefaultRarPath(File src){
		String name = src.getName();
		name=name.substring(0, name.lastIndexOf(".") < 0 ? name.length() : name.lastIndexOf("."));
		return src.getParent()+"/"+name;
	}
	/**
	 * Mode tags compared with mode; 1 is zip-family and 2 is rar.
	 */
	private static int ZIP_MODE = 1;
	private static int RAR_MODE = 2;
	
	private int mode;
	/**
	 * Volatile because the extraction thread writes it while UnzipThread polls it.
	 */
	private volatile int retFlag;
	
	private String getEncoding() {
		int mSelectedId = rg.getCheckedRadioButtonId();
		RadioButton charset = (RadioButton) v.findViewById(mSelectedId);
		return charset.getText().toString();
	}
	
	/**
	 * Refreshes only when the lister is still alive and showing a local provider. The refresh is
	 * posted to the UI thread because it is called from worker threads.
	 */
	public void refresh() {
		if(FileLister.getInstance() != null && !FileLister.getInstance().isFinishing()){
			if(FileLister.getInstance().getCurrentProvider() instanceof LocalFileDataProviderBase){
				FileLister.getInstance().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						FileLister.getInstance().getCurrentProvider().getLister().refresh();
					}
				});
			}
		}
	}
	
	/**
	 * Mirrors the zip extraction's progress in a notification: it polls NewZip's item counters
	 * until retFlag leaves -2, then shows the final state.
	 */
	public class UnzipThread extends Thread{
    	
    	private NotifyDecompressUiUpdater decompressNotifyUiUpdater;

    	private int current;
    	private int maxItems;
    	private String unzipFileName;

        
        public UnzipThread(Context context){
        	// Takes the destination from the static path field when the thread is created.
        	decompressNotifyUiUpdater = new NotifyDecompressUiUpdater(context, path.getText().toString(),
        			NotifyDecompressUiUpdater.UNZIP_MODE, new CompressorProgressMonitor(new BaseCompressor((FileLister) context)));
        }
        
        @Override
        public void run() {
        	super.run();
    		// Each pass sleeps 500 ms before it reads the counters. If the extraction finishes
    		// during the first sleep, no progress is copied, and maxItems stays 0.
    		while(retFlag == -2){
    			
    			try {
					sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
    			
				// Exits early only when the notification updater is missing and the result is
				// already a failure.
				if (!initNotifyDecompressUiUpdater()) {
					return;
				}

    			maxItems = NewZip.getMaxItem();
    			current = NewZip.getCurrentItem();
    			unzipFileName = NewZip.getCurrentFileName();
    			
    			decompressNotifyUiUpdater.setName(FileLister.getInstance().getString(R.string.unziping));
    			decompressNotifyUiUpdater.setValue(maxItems, current);
    			decompressNotifyUiUpdater.setInfo(unzipFileName);
    			
    		}
    		
			if (initNotifyDecompressUiUpdater()) {

	    		if(retFlag == -1){
	    			decompressNotifyUiUpdater.setName(FileLister.getInstance().getString(R.string.unzip_wrong));
	    			decompressNotifyUiUpdater.setInfo(target.getName());
					FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.unzip_wrong));
	    		}
	    		
	    		// A password failure shows the wrong-unzip title in the notification, but the
	    		// toast uses the password message.
	    		if(retFlag == 0){
	    			decompressNotifyUiUpdater.setName(FileLister.getInstance().getString(R.string.unzip_wrong));
	    			decompressNotifyUiUpdater.setInfo(target.getName());
					FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.unzip_password));
	    		}
	    		
	    		if(retFlag == 1){
	    			decompressNotifyUiUpdater.setName(FileLister.getInstance().getString(R.string.unziped));
	    			decompressNotifyUiUpdater.setInfo(target.getName());
	    			// On success the bar is set full, current equal to the last maxItems read; if
	    			// no pass ran, that is 0 of 0.
	    			decompressNotifyUiUpdater.setValue(maxItems, maxItems);
	    			refresh();
					FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.unziped));
	    		}
			}

        }
        
        /**
         * Returns false, after a toast, only when the updater is null and retFlag is 0 or -1. In
         * every other case it returns true.
         */
        public boolean initNotifyDecompressUiUpdater() {
			if (decompressNotifyUiUpdater == null) {
				if (retFlag == 0) {
					FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.unzip_password));
					return false;
				}
				if (retFlag == -1) {
					FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.unzip_wrong));
					return false;
				}
			}
			return true;
    	}
    }
}
