/*
 * Runs a WebServer as an unbound Android service. The first start picks a root directory and port
 * from AppSettings2, builds the server, and sets a flag so later starts do nothing. The root comes
 * from the settings, falls back to the external storage directory, and is "/" when no external
 * storage is reported. Destroying the service stops the server.
 */
package obbetra.filexpert.webserver;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.valvolio.util.FileUtils;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.StoragePaths;
import obbetra.filexpert.settings.AppSettings2;

/**
 * Web server Service
 * 
 */
public class WebServerService extends Service {
	
	/**
	 * Set only once the server is built, so a start that throws IOException leaves it false.
	 */
	private boolean started;
	private WebServer server;
	
	@Override 
	public void onCreate() {
		started = false;
		super.onCreate();
	}
	
	@Override 
	public void onDestroy(){
		super.onDestroy();
		// Any exception from stop is ignored, including when no server was ever built.
		try {
			server.stop();
		} catch (Exception e) {}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		if(!started){
			super.onStart(intent, startId);
			try {
				AppSettings2 setting = FeApp.getSettings();
				String rootPath = null;
				if (AppUtils.hasExternalStorage()) {
					// The app-wide settings are used when present; a new AppSettings2 is made only
					// when they are null.
					if (setting==null) {
						setting = new AppSettings2(this);
						rootPath = setting.getRootPath();
						if (rootPath==null) {
							rootPath = Environment.getExternalStorageDirectory().getPath();
						}
					} else {
						rootPath = setting.getRootPath();
						if (rootPath==null) {
							rootPath = Environment.getExternalStorageDirectory().getPath();
						}
					}
				}
				else {
					if (setting==null) {
						setting = new AppSettings2(this);
					}
					rootPath = "/";
				}
				
				// The virtual storage root maps each mounted storage's name to its parent directory
				if(rootPath.equals(StoragePaths.rootName) || rootPath.equals("/"+StoragePaths.rootName)){
					String storage1 = StoragePaths.getFirstStorage();
					String storage2 = StoragePaths.getSecondStorage();
					String storage3 = StoragePaths.getThirdStorage();
					String storage4 = StoragePaths.getStorage(1);
					String storage5 = StoragePaths.getStorage(2);
					String storage6 = StoragePaths.getStorage(3);
					List<File> fileList = new ArrayList<File>();
					if(storage1 != null)
						fileList.add(FileUtils.toFile(storage1));
					if(storage2 != null)
						fileList.add(FileUtils.toFile(storage2));
					if(storage3 != null)
						fileList.add(FileUtils.toFile(storage3));
					if(storage4 != null)
						fileList.add(FileUtils.toFile(storage4));
					if(storage5 != null)
						fileList.add(FileUtils.toFile(storage5));
					if(storage6 != null)
						fileList.add(FileUtils.toFile(storage6));
					if(fileList!=null && fileList.size()>0){
						Map<String, String> pathMap = new HashMap<String, String>();
						for(int i = 0; i<fileList.size(); i++){
							// A storage at "/" has no parent, so it maps to itself; for example,
							// /storage/sdcard0 maps the name sdcard0 to /storage.
							if(fileList.get(i).getPath().equals("/"))
								pathMap.put(fileList.get(i).getName(), fileList.get(i).getPath());
							else
								pathMap.put(fileList.get(i).getName(), fileList.get(i).getParentFile().getPath());
						}
						PathMapping.setPathMap(pathMap);
					}
				}
				
				// An IOException here stops the service without setting started.
				server = new WebServer(rootPath, setting.getServerPort(), setting, false);
				started = true;
			} catch (IOException ex) {
				stopSelf();
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null refuses binding, so the service is only ever started.
		return null;
	}

}
