/*
 * Starts app jobs on an AppProgressTask for a set of selected list positions: backupApp passes
 * operation code 3, backupAppAndQuicksend 2, backupUninstallApp 0 and uninstallApp 1. Each entry
 * point first sets the shared static type from the page's current data provider, then
 * getAllSelected turns the positions into indices into the ApplicationInfo list before the task is
 * built.
 */
package obbetra.filexpert.util;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.search.AppSearchResultDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.task.AppProgressTask;

public class AppOperator {

	/**
	 * Shared by all entry points and overwritten on each call: "searchapp" when the current
	 * provider is an AppSearchResultDataProvider, "app" otherwise.
	 */
	private static String type = "";
	
	/**
	 * Copies the set into a list in the set's iteration order. For "app" lists each position is
	 * shifted down by 2 unless the channel check or the remove-ad setting holds, so for example
	 * {1, 2, 5} becomes [-1, 0, 3] and the -1 is dropped, giving [0, 3]; "searchapp" positions are
	 * kept.
	 */
	public static ArrayList<Integer> getAllSelected(Set<Integer> myset,String type){
		
		final ArrayList<Integer> ttt = new ArrayList<Integer>(myset);
		int position = -1;
		for (int i = 0; i < ttt.size();i++){

			if (type.equals("app")){
				if(FeUpdater.isDisChannelGoapkandTstore() || FeApp.getSettings().isRemoveAd()){
					ttt.set(i, ttt.get(i));
				}else{
					ttt.set(i, ttt.get(i) - 2);
				}
			}else{
				ttt.set(i, ttt.get(i));
			}

			// The index of the last negative entry found is kept. Every negative entry is
			// removed after the loop.
			if (ttt.get(i) < 0){
				position = i;
			}
		}
		if(position != -1){
			// Walks backwards so deleting an entry does not shift the indices still to be checked.
			for (int i = ttt.size() - 1; i >= 0; i--){
				if (ttt.get(i) < 0){
					ttt.remove(i);
				}
			}
		}
		return ttt;
	}
	
	public static void backupApp(Set<Integer> myset,List<ApplicationInfo> valuesx,FileLister mFl,LegacyPageData<?> mPd){
	
		if (mPd.getCurrentProvider() instanceof AppSearchResultDataProvider){
			type = "searchapp";
		}else {
			type = "app";
		}
		
		final ArrayList<Integer> ttt = getAllSelected(myset,type);
		
		final List<ApplicationInfo> values = valuesx;
		final FileLister mFlx = mFl;
		new AppProgressTask(mFlx,3,values,ttt).execute();
	}
	
	public static void backupAppAndQuicksend(Set<Integer> myset,List<ApplicationInfo> valuesx,FileLister mFl,LegacyPageData<?> mPd){
		
		if (mPd.getCurrentProvider() instanceof AppSearchResultDataProvider){
			type = "searchapp";
		}else {
			type = "app";
		}
		
		final ArrayList<Integer> ttt = getAllSelected(myset,type);
		
		final List<ApplicationInfo> values = valuesx;
		final FileLister mFlx = mFl;
		new AppProgressTask(mFlx,2,values,ttt).execute();
	}
	
	public static void backupUninstallApp(final Set<Integer> myset,final List<ApplicationInfo> valuesx,final FileLister mFl,final LegacyPageData<?> mPd){
		
    	// The uninstall runnable reads this copy rather than the caller's set, so later changes to
    	// myset do not alter what gets uninstalled; it holds raw positions, which uninstallApp
    	// shifts again through getAllSelected.
    	final Set<Integer> mulResult = new HashSet<Integer>();
    	mulResult.addAll(myset);
			
    	// After the backup finishes, uninstall the selected apps on the UI thread
    	final Runnable run = new Runnable(){

			@Override
			public void run() {
				mFl.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						uninstallApp(mulResult,valuesx,mFl,mPd);
					}
					
				});
			}};
			
		  final List<ApplicationInfo> values = valuesx;
		  final FileLister mFlx = mFl;
		  
		  if (mPd.getCurrentProvider() instanceof AppSearchResultDataProvider){
	    		type = "searchapp";
	    	}else{
	    		type = "app";
	    	}
		  
		 final ArrayList<Integer> ttt = getAllSelected(myset,type);
	
		 new AppProgressTask(mFlx,0,values,ttt,run).execute();
	}
	
	public static void uninstallApp(final Set<Integer> myset,final List<ApplicationInfo> valuesx,FileLister mFl,LegacyPageData<?> mPd){
		
		if (mPd.getCurrentProvider() instanceof AppSearchResultDataProvider){
    		type = "searchapp";
    	}else{
    		type = "app";
    	}
		
		final ArrayList<Integer> ttt = getAllSelected(myset,type);
		
		final List<ApplicationInfo> values = valuesx;
		final FileLister mFlx = mFl;
		// Unlike the other entry points, this one keeps the task in the FileLister's mAppTask
		// field before starting it.
		mFlx.mAppTask = new AppProgressTask(mFlx,1,values,ttt);

		mFlx.mAppTask.execute();
	}
	
}
