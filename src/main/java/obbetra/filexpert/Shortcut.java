/*
 * Creates home-screen launcher shortcuts for folders, files, "kinds" views and FTP/HTTP sharing,
 * and interprets the intents those shortcuts fire. Each create method packs string extras (PATH,
 * plus MODE for kinds) and a type tag into an intent aimed at FileLister, then wraps it in an
 * INSTALL_SHORTCUT broadcast. On receipt, onNewIntentShortcutProcess opens a matching PagerTab tab
 * and processShortIntentIfNeeded acts on the FileLister directly. getStartDirFromShortcut only
 * extracts a folder path. All three dispatch on the FE_INTENT_TYPE tag and treat intents without
 * it as non-shortcuts.
 */
package obbetra.filexpert;

import obbetra.filexpert.util.ServerController;

import obbetra.filexpert.util.FileOperator;

import obbetra.filexpert.util.FeUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import obbetra.filexpert.pagertab.PagerTab;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.local.LocalFileDataProvider;
import obbetra.filexpert.util.FeDialog;

public class Shortcut {
	/**
	 * Bundle key under which the type tag is stored; readers bail out when it is absent.
	 */
	public static final String FE_INTENT_TYPE="FileExpertShortcutIntentType";
	
	/**
	 * Type tag values: each create method writes one, and the readers compare against them with
	 * equals.
	 */
	public static final String START_FOLDER="startFolder";
	public static final String START_FILE="startFile";
	public static final String FTP_SHARING="startFtpSharing";
	public static final String WEB_SHARING="startWebSharing";
	public static final String KINDS_INTENT="startKinds";
	
	/**
	 * 
	 * @param context
	 * @param shortcutName shortcut label
	 * @param res resource to create shortcut icon
	 * @param intent_type internal use to identify this is shortcut intent
	 * @param data extra key/value pairs put into the launch intent
	 */
	private static void createShortcutIntent(Context context,String shortcutName,int res,String intent_type,
			Map<String,String> data){
				// Outer broadcast to the launcher carrying the label, the icon and the inner
				// intent to launch.
				Intent createShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 
				// An empty name is shown as File.separator; for example, a root folder named ""
				// gets the label "/".
				createShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName.length()==0?File.separator:shortcutName);
				createShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,Intent.ShortcutIconResource.fromContext(context,res));
				
				Intent intent = new Intent("android.intent.action.CREATE_SHORTCUT"); //实际启动FileExpert的动作
				intent.setClass(context, FileLister.class);
				// With SINGLE_TOP, an already-running top FileLister receives the shortcut through
				// onNewIntent instead of a new instance being started.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Every extra is a String, so MODE is stored as text and parsed back with
				// Integer.valueOf.
				Bundle bundle = new Bundle();
				bundle.putString(FE_INTENT_TYPE, intent_type);
				if(data!=null){
					Set<String> set = data.keySet();
					for(String key:set){
						bundle.putString(key, data.get(key));
					}
				}
				intent.putExtras(bundle);
		
				createShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				context.sendBroadcast(createShortcutIntent); 
	}
	
	/**
	 * Returns null when either array is null or the lengths differ; the caller then adds only the
	 * type tag. A repeated key keeps the later value.
	 */
	private static Map<String,String> getKeyValuePairs(String[] keys,String[] values){
		Map<String,String> map = null;
		if (keys != null && values != null && keys.length == values.length) {
			map = new HashMap<String,String>(); 
			for(int i=0;i<keys.length;i++){
				map.put(keys[i], values[i]);
			}
		} 
		return map;
	}
	
	public static void createFolderShortcut(Context context,FeLogicFile dir) {
		String[] keys={"PATH"};
		String[] values={dir.getPath()};
		createShortcutIntent(context,dir.getName(),R.drawable.folder,START_FOLDER,getKeyValuePairs(keys,values));
		
	}
	
	/**
	 * 
	 * @param context
	 * @param data [shortcutTextResId,enterModeType,resId]
	 * @param dirPath
	 */
	public static void createKindsShortcut(Context context,int[] data,String dirPath){
		// data must hold at least three entries: label string id, enter mode, icon id. For
		// example, {labelId, 5, iconId} stores MODE "5".
		Map<String,String> extras=new HashMap<String,String>();
		extras.put("MODE", data[1]+"");
		extras.put("PATH", dirPath);
		createShortcutIntent(context,context.getString(data[0]),data[2],KINDS_INTENT,extras);
	}
	
	/**
	 * Same as the array form, but the label is given as text and the icon and mode separately.
	 */
	public static void createKindsShortcut(Context context,int resId,int enterMode,String textName,String shortcutValue){
		Map<String,String> data=new HashMap<String,String>();
		data.put("MODE", enterMode+"");
		data.put("PATH", shortcutValue);
		createShortcutIntent(context,textName,resId,KINDS_INTENT,data);
	}
	
	public static void createFileShortcut(Context context,FeLogicFile file) {
		String[] keys={"PATH"};
		String[] values={file.getPath()};
		
		// The first matching check wins, and the document icon is kept when none match. Zip and
		// rar share an icon, as do both Excel formats.
		int res = R.drawable.doument_icon;
		String fileName = file.getName();
		if(FileOperator.isAudioFile(fileName)){
			res= R.drawable.class_music;
		}else if(FileOperator.isImageFile(fileName)){
			res = R.drawable.class_image;
		}else if(FileOperator.isPdfFile(fileName)){
			res = R.drawable.pdf_icon;
		}else if(FileOperator.isZipFile(fileName)){
			res = R.drawable.class_zip;
		}else if(FileOperator.isRarFile(fileName)){
			res = R.drawable.class_zip;
		}else if(FileOperator.isWordFile(fileName)){
			res = R.drawable.doc;
		}else if(FileOperator.isPowerPointFile(fileName)){
			res = R.drawable.ppt;
		}else if(FileOperator.isExcelFile(fileName)){
			res = R.drawable.xls;
		}else if(FileOperator.isExcel07File(fileName)){
			res = R.drawable.xls;
		}else if(FileOperator.isApkPackage(fileName)){
			res = R.drawable.app_icon;
		}else if(FileOperator.isVideoFile(fileName)){
			res = R.drawable.class_video;
		}
		createShortcutIntent(context,file.getName(),res,START_FILE,getKeyValuePairs(keys,values));
	}
	
	public static void createFtpSharingShortcut(Context context,FeLogicFile dir) {
		String[] keys={"PATH"};
		String[] values={dir.getPath()};
		createShortcutIntent(context,dir.getName(),R.drawable.menu_ftp_press,FTP_SHARING,getKeyValuePairs(keys,values));
		
	}
	
	public static void createWebSharingShortcut(Context context,FeLogicFile dir) {
		String[] keys={"PATH"};
		String[] values={dir.getPath()};
		createShortcutIntent(context,dir.getName(),R.drawable.menu_http_press,WEB_SHARING,getKeyValuePairs(keys,values));
		
	}
	
	/**
	 * Returns true only for a recognized tag it handled. It returns false for a null intent,
	 * missing extras, a missing tag, an unknown tag, or a kinds shortcut lacking MODE or PATH.
	 */
	public static boolean onNewIntentShortcutProcess(PagerTab tab,Intent myIntent){
		boolean isHandle=false;
		Intent intent=myIntent;
		if(intent==null)
			return isHandle;
		Bundle bdl = intent.getExtras();
		if(bdl==null)
			return isHandle;
		
		String type = bdl.getString(FE_INTENT_TYPE);
		if(type==null)
			return isHandle;
		
		if (type.equals(START_FOLDER)) {
			FeUtil.FeLog("Frank","mode="+intent.getIntExtra("MODE",-1));
			FeUtil.FeLog("Frank","path="+intent.getStringExtra("PATH"));
			
			int id=tab.addNewTab(FileLister.TabType.DIR, intent);
			tab.setCurrentTabById(id);
			
			isHandle=true;
		} else if (type.equals(START_FILE)) {
			FeLogicFile file = FeLogicFileFactory.getFeLogicFile(bdl.getString("PATH"));
			// The file is opened only when the current provider is local. Otherwise nothing
			// happens, yet the intent still counts as handled.
			if(FileLister.getInstance().getCurrentProvider() instanceof LocalFileDataProvider){
				if(file.exists()){
					FileOperator.perform_file_operation(file, tab.getCurrentFragment().getActivity());
				}else{
					FeUtil.showToast(tab.getCurrentFragment().getActivity(), R.string.file_not_exists);
				}
			}
			isHandle=true;
		} else if (type.equals(FTP_SHARING)) {
				//检查网络是否有效
				boolean isAvally = FeUtil.isWifiConnected(FileLister.getInstance());
				
				if(!isAvally){
					FeDialog.ask4WifiConnection(FileLister.getInstance());
				}else{
					ServerController.startFtpSharing(bdl.getString("PATH"), false);
				}
		 
				//FTP服务器工具页
		 		intent.putExtra("mode",34);
		 
				int id=tab.addNewTab(FileLister.TabType.TOOL, intent);
				tab.setCurrentTabById(id);
		 
				isHandle=true;
		}  else if(type.equals(WEB_SHARING)){
			//检查网络是否有效
			boolean isAvally = FeUtil.isWifiConnected(FileLister.getInstance());
			if(!isAvally){
				FeDialog.ask4WifiConnection(FileLister.getInstance());
			}else{
				ServerController.startHttpSharing(bdl.getString("PATH"), false);
			}
			
			//HTTP服务器工具页
			intent.putExtra("mode",35);
			int id=tab.addNewTab(FileLister.TabType.TOOL, intent);
			tab.setCurrentTabById(id);
			
			isHandle=true;
		} else if(type.equals(KINDS_INTENT)){
			// MODE comes back as a string; Integer.valueOf throws NumberFormatException if it is
			// not numeric. The parsed int and the path are put on the same intent under lowercase
			// keys before the FILE tab opens.
			String mode=bdl.getString("MODE");
			String path=bdl.getString("PATH");
			if(mode!=null&&path!=null){
				myIntent.putExtra("mode", Integer.valueOf(mode));
				myIntent.putExtra("path",path);
				int id=tab.addNewTab(FileLister.TabType.FILE, myIntent);
				tab.setCurrentTabById(id);
				
				isHandle=true;
			}
		}
		return isHandle;
	}
	
	/**
	 * 根据intent内容来判断是否需要在当前负责停靠的dir
	 * @param intent
	 * @return 文件夹快捷方式的路径，否则为null
	 */
	public static String getStartDirFromShortcut(Intent intent){
		if(intent!=null){
			Bundle bdl = intent.getExtras();
			if(bdl!=null){
				String type = bdl.getString(FE_INTENT_TYPE);
				if(type!=null){
					 if (type.equals(START_FOLDER)) {
						 String path = bdl.getString("PATH");
						 if(path!=null){
							 return path;
						 }
					 }
				}
			}
		}
		return null;
	}

	//是否需要处理快捷方式
	public static boolean processShortIntentIfNeeded(FileLister context,Intent intent){
		if(intent!=null){
			Bundle bdl = intent.getExtras();
			if(bdl!=null){
				String type = bdl.getString(FE_INTENT_TYPE);
				if(type!=null){
					if (type.equals(FTP_SHARING)) {
						ServerController.startFtpSharing(bdl.getString("PATH"), false);
						return true;
					}else if (type.equals(WEB_SHARING)) {
						ServerController.startHttpSharing(bdl.getString("PATH"), false);
						return true;
					}else if(type.equals(KINDS_INTENT)){
						 String mode=bdl.getString("MODE");
						 String path=bdl.getString("PATH");
						 if(mode!=null&&path!=null){
							 // Navigation goes forward into path using the parsed mode, e.g. MODE
							 // "5" becomes 5.
							 context.gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, Integer.valueOf(mode));
							 return true;
						 }
					} else if(type.equals(START_FILE)){
						 FeLogicFile file = FeLogicFileFactory.getFeLogicFile(bdl.getString("PATH"));
						 if(file.exists()){
							FileOperator.perform_file_operation(file,context);
						 }else{
							FeUtil.showToast(context, R.string.file_not_exists);
						 }
					}
				}
			}
		}
		return false;
	}
}
