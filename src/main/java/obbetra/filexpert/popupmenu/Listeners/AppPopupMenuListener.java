/*
 * Offers a popup of app actions (uninstall, backup, open in market, details) for one entry of the
 * app list and carries out the chosen one. showMenu builds an FePopupMenu from MENU_IDS and
 * registers a new listener that holds the list position. onClick later casts the context to
 * FileLister and looks the app up in lister.mAllAppInfo by that position, so the list must keep
 * the same order between popup and click. Backup replaces the lister's batch worker with a
 * one-item AppBatch run under a progress dialog, and details opens the system app-details screen.
 */
package obbetra.filexpert.popupmenu.Listeners;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.batch.AppBatch;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.popupmenu.FePopuMenuListener;
import obbetra.filexpert.popupmenu.FePopupMenu;
import obbetra.filexpert.progressdlg.FeProgressDialog;
import obbetra.filexpert.R;

public class AppPopupMenuListener implements FePopuMenuListener{
	/**
	 * Index into lister.mAllAppInfo, captured when the menu is opened.
	 */
	private int mPosition;//current position	
	public static final int [] MENU_IDS = new int []{		
		R.string.uninstall,R.string.backup,
		R.string.open_in_market,R.string.detail
	};	
	/**
	 * Last package name passed to openDetails, kept in a static so it outlives this short-lived
	 * listener.
	 */
	public static String uninstall_pkg = "";
	
	public static void showMenu(Context ctx, int position){
		FePopupMenu dlg = new FePopupMenu(MENU_IDS,ctx.getString(R.string.package_oper), ctx);		 
        dlg.registerOnClickListener(new AppPopupMenuListener(position));					
        dlg.popup();
	}
	
	public AppPopupMenuListener(int position){
		mPosition = position;
	}

	@Override
	public void onClick(int id,Context ctx) {
		// The menu must have been shown from a FileLister, or this cast throws ClassCastException.
		FileLister lister = (FileLister)ctx;
		switch(id){                
        	case R.string.uninstall:
        		FePackage.uninstallApp(lister, lister.mAllAppInfo.get(mPosition), true);
            	break;   
        	case R.string.backup:{   			
            	if(lister.mAppBatchWorker!=null)
            		lister.mAppBatchWorker = null;
            	List<Integer> l = new ArrayList<Integer>();
            	l.add(mPosition);
            	// The work list holds only the clicked position, so the batch backs up just this
            	// one app.
            	lister.mAppBatchWorker = new AppBatch(lister.mAllAppInfo,lister);
            	lister.mAppBatchWorker.setMode(0);
            	lister.mAppBatchWorker.setWorkItems(l);
            	lister.mBatchMode = 5;
            	FeProgressDialog dlg = new FeProgressDialog(lister, lister.mAppBatchWorker);
            	dlg.start();
        	}
            	break;  
        	case R.string.open_in_market:
        		try{
        			// A null intent means none was built, so nothing starts; any exception from
        			// building or starting the intent is swallowed.
        			Intent i = FePackage.openAppWithMarketIntent(lister.mAllAppInfo.get(mPosition));
        			if(i!=null)
        			lister.startActivity(i);
        		}catch(Exception ex){}
        		break;
        	case R.string.detail:
        		openDetails(lister, lister.mAllAppInfo.get(mPosition).packageName);
        		break;
		}
	}
	
	void openDetails(Activity act, String pname) { 
		uninstall_pkg = pname;
    	// Below SDK 8 the settings screen reads the package name from a different extra key.
    	String PKG = (android.os.Build.VERSION.SDK_INT<8)? "com.android.settings.ApplicationPkgName" : "pkg";
    	try {
    		// Below SDK 9 the settings activity class is named directly; later levels use the
    		// public action with a package URI, e.g. package:com.example.app.
    		if(android.os.Build.VERSION.SDK_INT<9){
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			    intent.putExtra(PKG, pname);
			    act.startActivityForResult(intent, 295);
    		}else{
    			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
    			intent.setData(Uri.fromParts("package", pname, null));
    			act.startActivityForResult(intent, 295);
    		}
    	} catch(Exception ignored) { 
    		
    	} 
	}
}
