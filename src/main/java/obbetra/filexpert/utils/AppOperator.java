/*
 * Starts batch jobs over the apps selected in the list shown by mFl. Each public operation builds
 * an AppBatch from the application list, sets its mode, turns the selected positions into work
 * items and starts it under a FeProgressDialog. The static type field is rewritten before each
 * conversion, so positions are shifted down by three only while FileLister's current provider is
 * an AppDataProvider. backup_unstall_App chains a mode 0 batch to a later uninstallApp call
 * through a callback.
 */
package obbetra.filexpert.utils;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import obbetra.filexpert.batch.AppBatch;
import obbetra.filexpert.dataprovider.app.AppDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.progressdlg.FeProgressDialog;

public class AppOperator {

	private static String type = "";
	
	/**
	 * Copies the set in its iteration order and, for type "app", subtracts three from each value,
	 * so {3, 7} becomes [0, 4]. With {1, 5} the first value drops to -2, and that index is
	 * removed, leaving [2].
	 */
	public static ArrayList<Integer> getAllSelected(Set<Integer> sets,
			String type) {
		ArrayList<Integer> workItems = new ArrayList<Integer>(
				sets);
		int toRemove = -1;
		for (int i = 0; i < workItems.size(); i++) {
			if (type.equals("app")) {
				workItems.set(i, workItems.get(i) - 3);
			} else {
				workItems.set(i, workItems.get(i));
			}
			if (workItems.get(i) < 0) {
				toRemove = i;
			}

		}
		if (toRemove != -1) {
			workItems.remove(toRemove);
		}

		return workItems;
	}

	public static void backupApp(final Set<Integer> sets,
			final List<ApplicationInfo> lists, final FileLister mFl) {
		AppBatch worker = new AppBatch(lists, mFl);
		worker.setMode(0);
		// type is "app" only while the current provider is the app provider.
		if (FileLister.getInstance()
				.getCurrentProvider() instanceof AppDataProvider) {
			type = "app";
		} else {
			type = "";
		}
		ArrayList<Integer> workItems = AppOperator.getAllSelected(sets,
				type);
		worker.setWorkItems(workItems);
		FeProgressDialog dlg = new FeProgressDialog(mFl, worker, false);
		dlg.start();
	}
	
	public static void backup_unstall_App(final Set<Integer> sets,
			final List<ApplicationInfo> lists, final FileLister mFl) {
		// Handed to the worker as a callback. When it runs, it posts uninstallApp onto the UI
		// thread of mFl, which starts a separate mode 1 batch on the same selection.
		Runnable run = new Runnable(){
			@Override
			public void run(){
				mFl.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						AppOperator.uninstallApp(sets,lists,mFl);
					}
				});	
			}
		};
		
		
		AppBatch worker = new AppBatch(lists, mFl,run);
		worker.setMode(0);
		if (FileLister.getInstance()
				.getCurrentProvider() instanceof AppDataProvider) {
			type = "app";
		} else {
			type = "";
		}
		ArrayList<Integer> workItems = AppOperator.getAllSelected(sets,
				type);
		worker.setWorkItems(workItems);
		FeProgressDialog dlg = new FeProgressDialog(mFl, worker, false);
		dlg.start();
	}
	
	public static void uninstallApp(final Set<Integer> sets,
			final List<ApplicationInfo> lists, final FileLister mFl) {
		AppBatch worker = new AppBatch(lists, mFl);
		// The uninstall worker is published on mFl before it starts; the two backup variants do
		// not set this field.
		mFl.mAppBatchWorker = worker;
		worker.setMode(1);
		if (FileLister.getInstance()
				.getCurrentProvider() instanceof AppDataProvider) {
			type = "app";
		} else {
			type = "";
		}
		ArrayList<Integer> workItems = AppOperator.getAllSelected(sets,
				type);
		worker.setWorkItems(workItems);
		FeProgressDialog dlg = new FeProgressDialog(mFl, worker, false);
		dlg.start();
	}
	
}
