/*
 * Helpers for other installed packages: loading properties files from a package's assets, hashing
 * its signing certificates with MD5, and launching one of its activities by class name, optionally
 * with string extras or for a result.
 */
package obbetra.filexpert.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class AppUtil {

	/**
	 * Returns null when either argument is null and an empty map for an empty array. Each file
	 * name gets a fresh package context and its own Properties stored under that name, so a
	 * repeated name keeps the last load; an open or load failure throws and discards the files
	 * already read.
	 */
	public static Map<String, Properties> getProperties(String packageName,
			String[] fileNames) throws PackageManager.NameNotFoundException, IOException {
		if (packageName != null && fileNames != null) {
			Map<String, Properties> retMap = new HashMap<String, Properties>();

			Properties pro = null;
			InputStream in = null;
			Context context = null;

			int len = fileNames.length;
			for (int i = 0; i < len; i++) {
				context = FeApp.getInstance().createPackageContext(packageName,
						Context.CONTEXT_IGNORE_SECURITY);
				in = context.getAssets().open(fileNames[i]);
				// The stream is opened before this try, so a failed open leaves nothing to close,
				// while a failed load still closes it.
				try {
					pro = new Properties();
					pro.load(in);
					retMap.put(fileNames[i], pro);
				} finally {
					VfsFileOperator.closeIO(in);
				}
			}
			return retMap;
		}
		return null;
	}

	/**
	 * Returns an empty string when the package is not found or has no signatures. Otherwise the
	 * char strings of all signatures are joined in order and hashed as one string, so signatures A
	 * and B give the MD5 of "AB".
	 */
	public static String getSignatureMd5(PackageManager pm, String packageName) {
		PackageInfo pi;
		String retString = "";
		try {
			pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException ne) {
			return retString;
		}
		
		Signature[] signatures = pi.signatures;
		if (signatures == null || signatures.length == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		int len = signatures.length;
		for (int i = 0; i < len; i++) {
			sb.append(signatures[i].toCharsString());
		}

		return SecurityUtil.computeMd5(sb.toString());
	}
	
	/**
	 * Null or empty names end the call silently, as does a null parent when FileLister has no
	 * instance. The target class is packageName, a dot and classNameEnd, so "com.example.app" and
	 * "Main" give "com.example.app.Main"; id is used only when isR is true, and any throwable from
	 * starting the activity becomes an operate_failed toast.
	 */
	private static void run_App(String packageName,String classNameEnd,Activity parent,Map<String,String> params,boolean isR,int id){
		
		if (packageName == null || classNameEnd == null
				|| packageName.length() == 0 || classNameEnd.length() == 0)
			return;
		
		Activity act = parent;
		if (act == null){
			act = FileLister.getInstance();
			if (act == null)
				return;
		}
		Intent i = new Intent();
		i.setClassName(packageName, packageName + "."+classNameEnd);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_MAIN);
		if (params != null && !params.isEmpty()){
			Iterator<Map.Entry<String, String>> ite = params.entrySet().iterator();
			Map.Entry<String, String> en;
			while(ite.hasNext()){
				en = ite.next();
				i.putExtra(en.getKey(), en.getValue());
			}
		}
		
		try {
			if (isR)
				act.startActivityForResult(i, id);
			else
				act.startActivity(i);
		} catch (Throwable e) {
			FeUtil.showToast(act, R.string.operate_failed);
		}
	}
	
	public static void runApp(String packageName,String classNameEnd,Activity parent){
		run_App(packageName, classNameEnd, parent, null, false, 0);
	}
	
	public static void runApp(String packageName,String classNameEnd,Activity parent,Map<String,String> params){
		run_App(packageName, classNameEnd, parent, params, false, 0);
	}
	
	public static void runAppForResult(String packageName,String classNameEnd,Activity parent,int id){
		run_App(packageName, classNameEnd, parent, null, true, id);
	}
	
	public static void runAppForResult(String packageName,String classNameEnd,Activity parent,Map<String,String> params,int id){
		run_App(packageName, classNameEnd, parent, params, true, id);
	}
}
