/*
 * Handles package broadcasts and, when a package is added and automatic app backup is turned on,
 * backs up that app. It then shows a toast with the backup directory. The package name is taken
 * from the intent's data URI and looked up in the list of installed applications.
 */
package obbetra.filexpert.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.util.List;

import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.R;

public class PackageActionReceiver extends BroadcastReceiver {
	/**
	 * This holds the context from the latest onReceive so that the showToast methods can use it.
	 */
	private Context ctx;
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		//获取到目标软件包的名字
		Uri u =intent.getData();
		// The data URI has the form "package:name", so for "package:com.example.app" the second
		// part of the split is "com.example.app".
		String name = u.toString().split(":")[1];
		FileExpertSettings fes = new FileExpertSettings(context);
		//如果有软件包安装并且此时选定了安装就自动备份选项，就执行备份操作
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)&&fes.isAutoAppBackupEnabled()){
			List<ApplicationInfo> lai = FePackage.listAllApplications(context.getPackageManager(), false);
			ApplicationInfo ai = findApp(name,lai);
			if(ai!=null){
				FePackage.backupApp(ai, context.getPackageManager(), true, fes);
				String path = fes.getBackUpAppDir();
				// An empty setting falls back to "/backup_apps" under external storage, but only
				// for the toast text.
				if(path.length()==0)
					path = Environment.getExternalStorageDirectory().getPath()+"/backup_apps";
				String tipString = ctx.getString(R.string.backup_to)+path;
				showToast(tipString);
			}
		}

	}
	/**
	 * Resolves the string resource through the stored context, so it needs onReceive to have run
	 * first.
	 */
	public void showToast(int strid){
		showToast(ctx.getString(strid));
	}
	public void showToast(String information){
		Toast.makeText(ctx, information, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Does a linear scan and returns the first app with an exactly matching package name, or null
	 * if none matches.
	 */
	private ApplicationInfo findApp(String name,List<ApplicationInfo> lai){
		for(ApplicationInfo ai : lai){
			if(ai.packageName.equals(name)){
				return ai;
			}
		}	
		return null;
	}
}
