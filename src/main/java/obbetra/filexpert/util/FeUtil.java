/*
 * Static helpers used across the app: network and hotspot state, toasts posted onto the UI thread,
 * stream copying with optional progress reporting, size and date formatting, and path building for
 * the temp, received, download and safe-box folders under external storage. The create helpers
 * return early unless primary external storage is mounted, and getTempDirName falls back to a
 * private app directory in that case. Several methods reach the running activity through
 * FileLister.getInstance() and skip their work when it is null. The app-download helpers follow
 * HTTP redirects one at a time until they reach a store link, a non-HTTP link or a final response,
 * then build or start a VIEW intent.
 */
package obbetra.filexpert.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Browser;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.downloader.DownloaderDialog;
import com.valvolio.java.BackgroudTask.BackgroudCallbacks;
import com.valvolio.java.BackgroudTask.BackgroudTask;
import com.valvolio.java.L;
import com.valvolio.java.rijndael.AES;
import com.valvolio.java.task.UiSyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.holoeverywhere.app.AlertDialog;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.clss.ClassDataProvider;
import obbetra.filexpert.pagertab.pagedata.PageData;
import obbetra.filexpert.pagertab.pagedata.webbrowser.WebBrowserPageData;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.task.CopyProgressTask;

@SuppressWarnings("deprecation")
public class FeUtil {

	/**
	 * Log tag for the failure message in isWifiApConnected.
	 */
	public static final String feUtil_TAG = "FeUtil";
	/**
	 * Folder under the external storage root for app temp data; getTempDirName, getLoadJarPath and
	 * getLoadAssetsPath all build on it.
	 */
	public static final String TEMP_FOLDER_NAME = ".FileExpert";
	/**
	 * Top-level safe-box folder checked by isOldsafebox; RestoreSafeboxData renames a folder by
	 * replacing this text with SAFE_BOX_OTHER_FOLDER_NAME in its path.
	 */
	public static final String SAFE_BOX_FOLDER_NAME = ".Safe";
	public static final String SAFE_BOX_OTHER_FOLDER_NAME = ".SafeOther";
	public static final String SAFE_BOX_IMAGE_FOLDER_NAME = ".SafeImages";
	public static final String SAFE_BOX_MUSIC_FOLDER_NAME = ".SafeMusic";
	public static final String SAFE_BOX_VIDEO_FOLDER_NAME = ".SafeVideo";
	/**
	 * Created directly under the external storage root by createTempFolderIfNotExisted and
	 * getDownloadDirName; DOWNLOAD_TEMP_FOLDER_NAME is only joined into a path by
	 * getTempDownDirName and is not created here.
	 */
	public static final String RECEIVED_FOLDER_NAME = "ReceivedFiles";
	public static final String DOWNLOAD_FOLDER_NAME = "download";
	public static final String DOWNLOAD_TEMP_FOLDER_NAME = ".TempDown";
	public static final String FILENAME_SEPARATOR = "-";
	/**
	 * Activity class returned by getListerClass; public and non-final, so other code can assign a
	 * subclass.
	 */
	public static Class<? extends FileLister> fileListerClass = FileLister.class;

	/**
	 * Values compared with the int returned by the reflected getWifiApState call;
	 * isWifiApConnected treats both ENABLED and ENABLED_TOO as on.
	 */
	public static final int WIFI_AP_STATE_FAILED = 4;
	public static final int WIFI_AP_STATE_DISABLING = 0;
	public static final int WIFI_AP_STATE_DISABLED = 1;
	public static final int WIFI_AP_STATE_ENABLING = 2;
	public static final int WIFI_AP_STATE_ENABLED = 3;
	public static final int WIFI_AP_STATE_ENABLED_TOO = 13;
	/**
	 * Subfolder names: loadImage sits under getTempDirName, loadJarPath and loadAssets under the
	 * temp folder, and unzipAssates under the assets folder.
	 */
	public static final String loadImage = "cache";
	public static final String loadJarPath = "guid";
	public static final String loadAssets = "assets";
	public static final String unzipAssates = ".undex";

	/** A dialog button that only closes the dialog. */
	public static final DialogInterface.OnClickListener NOTHING_LISTENER = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * String.valueOf turns a null message into the text "null", so Log.d always gets a non-null
	 * string.
	 */
	public static void FeLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void FeLog(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	/**
	 * Builds a label for the active network from the current_net prefix and the network's extra
	 * info, or its type name when there is no extra info; no_net is returned when nothing is
	 * active or available. The context supplies only strings; the connectivity service comes from
	 * FileLister.getInstance(), which must not be null here.
	 */
	public static String getNetName(Context context) {

		ConnectivityManager cm = (ConnectivityManager) FileLister.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		String name;

		if (info != null && info.isAvailable()) {
			name = info.getExtraInfo();

			if (name != null) {
				// Wi-Fi SSIDs are reported wrapped in double quotes, so the quotes are stripped
				// before display.
				if (name.contains("\"")) {
					name = name.replace("\"", "");
				}
				name = context.getString(R.string.current_net) + name;
			} else {
				name = context.getString(R.string.current_net)
						+ info.getTypeName();
			}
		} else {
			name = context.getString(R.string.no_net);
		}

		return name;
	}

	
	
	/**
	 * Returns true for an active network of type 13 or Ethernet without checking its connection
	 * state; for Wi-Fi it returns isConnected(). Any other type, or no active network, gives
	 * false.
	 */
	public static boolean isWifiConnected(Context context)
    {
      	ConnectivityManager conMan = (ConnectivityManager) context
          	.getSystemService(Context.CONNECTIVITY_SERVICE);
      	NetworkInfo ni = conMan.getActiveNetworkInfo();
      	boolean ret=false;
      	if (ni != null)
      	{
          	// 13 is the Wi-Fi P2P network type
          	if(ni.getType() == 13)
          	{
          		ret=true;
          	}
          	else if (ni.getType() == ConnectivityManager.TYPE_WIFI)
          	{	
          		ret = ni.isConnected();
          	}
          	else if(ni.getType() == ConnectivityManager.TYPE_ETHERNET)
          	{
          		ret=true;
          	}
      	}
      	
      	return ret;
    }
	
	
	
	
	/**
	 * getWifiApState is not part of the public WifiManager API, so it is looked up by reflection;
	 * any failure (missing method, bad cast, invocation error) is logged and reported as off.
	 */
	public static boolean isWifiApConnected(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		boolean apOn = false;

		try {
			Method method = wifiManager.getClass().getMethod(
					"getWifiApState");

			
			// The reflected call returns a boxed Integer, unboxed here before comparing with the
			// state constants.
			int state = ((Integer) method.invoke(wifiManager)).intValue();
			apOn = (state == WIFI_AP_STATE_ENABLED_TOO)
					|| (state == WIFI_AP_STATE_ENABLED);
		} catch (Exception e) {
			L.d(feUtil_TAG, "Cannot get WiFi AP state:  " + e.getMessage());
		}

		return apOn;
	}

	public static String getWifiApIp() {
		try {

			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress instanceof Inet4Address) {
						if (inetAddress.getHostAddress().toString()
								.startsWith("192")) {
							return inetAddress.getHostAddress().toString();
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return "";
	}

	/**
	 * Collects paths of regular files directly inside directory whose extension, lower-cased, is
	 * apk; subfolders are not searched. Returns null when listFiles fails (not a directory or
	 * unreadable) and an empty list when nothing matches.
	 */
	public static List<String> listAllApkNames(File directory) {
		File[] files = directory.listFiles();

		if (files == null)
			return null;

		List<String> resList = new ArrayList<String>();
		
		for (File f : files) {
			if (!f.isDirectory()) {
				String fName = f.getName().toLowerCase();
				// Without a dot lastIndexOf gives -1, so the whole lower-cased name becomes the
				// extension.
				String ext = fName.substring(fName.lastIndexOf('.') + 1,
						fName.length());
				if (ext.compareTo("apk") == 0)
					resList.add(f.getPath());
			}
		}
		return resList;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showToast(Context context, int msg) {
		Toast.makeText(context, context.getString(msg), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * isOnUi tells whether the caller is already on the UI thread; when false the toast is posted
	 * through runOnUiThread. A null activity, or a resource id that can't be resolved, makes the
	 * call a no-op.
	 */
	public static void showToast(final Activity context, int resid,
			boolean isOnUi) {
		if (context != null) {
			String s;
			try {
				s = context.getString(resid);
			} catch (Exception e) {
				return;
			}
			if (isOnUi) {
				Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			} else {
				final String st = s;
				context.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(context, st, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	/**
	 * Callable from any thread: the toast is posted onto the current FileLister's UI thread, and
	 * nothing happens when there is no instance. The instance is fetched again when the runnable
	 * runs.
	 */
	public static void showToastSafeWay(final String str){
		if(FileLister.getInstance()!=null){
			FileLister.getInstance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(FileLister.getInstance(), str, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * Resolves the string id inside the runnable through the instance captured here, while the
	 * toast context is fetched again when it runs.
	 */
	public static void showToastSafeWay(final int strid){
		final FileLister fl=FileLister.getInstance();
		if(fl!=null){
			fl.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(FileLister.getInstance(), fl.getString(strid), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Defaults to UTF-8 decoding and "\n" after each line.
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {
		return convertStreamToString(is, "UTF-8");
	}

	public static String convertStreamToString(InputStream is, String encoding)
			throws IOException {
		return convertStreamToString(is, encoding, "\n");
	}

	/**
	 * Reads line by line and appends enterChar after every line, so "a\r\nb" with "\n" gives
	 * "a\nb\n" and any non-empty result ends with enterChar. An unsupported encoding falls back to
	 * UTF-8. The stream is closed through closeCloseable whether reading succeeds or throws; a
	 * null stream gives an empty string.
	 */
	public static String convertStreamToString(InputStream is, String encoding,
			String enterChar) throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			String line;
			InputStreamReader inReader = null;
			BufferedReader reader = null;
			try {
				try {
					inReader = new InputStreamReader(is, encoding);
				} catch (UnsupportedEncodingException e) {
					inReader = new InputStreamReader(is, "UTF-8");
				}
				reader = new BufferedReader(inReader);
				while ((line = reader.readLine()) != null) {
					sb.append(line).append(enterChar);
				}
			} finally {
				VfsFileOperator.closeCloseable(is, reader, inReader);
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	/**
	 * Copies the asset named rawfile from the app's assets to filePath/rawfile in 4096-byte
	 * chunks, deleting any existing file first. isTemp only schedules the copy for deletion when
	 * the VM exits. Any IOException, including a missing asset, gives false.
	 */
	public static boolean copyFileFromRaw(String filePath, String rawfile,
			Context c, boolean isTemp) {
		boolean result = false;
		int bytes_read;
		int bufsize = 4096;
		byte[] buffer = new byte[bufsize];

		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = c.getAssets().open(rawfile);
			File file = new File(filePath + File.separator + rawfile);
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			while (true) {
				// read returns -1 at end of asset; every other count, including short reads, is
				// written out as is.
				bytes_read = is.read(buffer);
				if (bytes_read == -1)
					break;
				fos.write(buffer, 0, bytes_read);
			}
			fos.close();
			fos.flush();
			fos.close();
			if (isTemp)
				file.deleteOnExit();
			result = true;
		} catch (IOException e) {
			result = false;
		} finally {
			// Both streams are closed again here so a failure midway still releases them; close
			// errors are ignored.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	/**
	 * Whole megabytes, truncated: 1,572,864 bytes gives 1 and anything under 1,048,576 gives 0.
	 */
	public static long getMBfromBytes(long b) {
		return b < (1024 * 1024) ? 0 : (b / (1024 * 1024));
	}

	public static String getFileSizeShowStr(long b) {
		return getPrettyFileSize(b);
	}

	/**
	 * Picks the largest 1024-based unit the value reaches and formats it with two decimals: 1023
	 * gives "1023 Bytes", 1536 gives "1.50 KB", 5,242,880 gives "5.00 MB". GB is the largest unit.
	 * DecimalFormat follows the default locale, so the decimal separator may be a comma.
	 */
	public static String getPrettyFileSize(long b) {
		DecimalFormat df = new DecimalFormat("######0.00");

		if (b < 1024) {
			return new String((new StringBuilder(String.valueOf(b)))
					.append(" Bytes").toString());
		} else if (b < (1024 * 1024)) {
			return new String((new StringBuilder(String.valueOf(df
					.format(b / 1024.0))).append(" KB").toString()));
		} else if (b < (1024 * 1024 * 1024)) {
			return new String((new StringBuilder(String.valueOf(df
					.format(b / (1024.0 * 1024.0))))).append(" MB").toString());
		} else {
			return new String((new StringBuilder(String.valueOf(df
					.format(b / (1024.0 * 1024.0 * 1024.0))))).append(" GB")
					.toString());
		}
	}

	public static void gc() {
	}

	/**
	 * True only in the MEDIA_MOUNTED state; a read-only mount counts as not installed.
	 */
	public static boolean isSDCardInstalled() {
		String status = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(status));
	}

	/**
	 * Creates the folder tree when storage is mounted: temp, received and download folders at the
	 * root, the four safe-box folders on both storage roots, then the jar, assets and unzip
	 * folders. The jar and assets folders live inside the temp folder made first, and the unzip
	 * folder inside assets, so this order puts each parent before its child.
	 */
	public static void createTempFolderIfNotExisted() {
		if (!isSDCardInstalled())
			return;
		
		FileOperator.localCreateFolder(TEMP_FOLDER_NAME,
				Environment.getExternalStorageDirectory().getPath());
		FileOperator.localCreateFolder(RECEIVED_FOLDER_NAME,
				Environment.getExternalStorageDirectory().getPath());
		FileOperator.localCreateFolder(DOWNLOAD_FOLDER_NAME,
				Environment.getExternalStorageDirectory().getPath());
		
		createSafeImagesFolderIfNotExisted();
		createSafeOtherFolderIfNotExisted();
		createSafeMusicFolderIfNotExisted();
		createSafeVideoFolderIfNotExisted();
		
		createLoadJarPathIfNotExisted();
		createLoadAssetsIfNotExisted();
		createunzipAssatesIfNotExisted();
	}

	/**
	 * Creates the folder under the primary storage root and again under
	 * ClassDataProvider.getExternalSdCardPath(); only the primary storage state is checked.
	 */
	public static void createSafeOtherFolderIfNotExisted() {
		if (!isSDCardInstalled())
			return;
		FileOperator.localCreateFolder(SAFE_BOX_OTHER_FOLDER_NAME,
				Environment.getExternalStorageDirectory().getPath());

		FileOperator.localCreateFolder(SAFE_BOX_OTHER_FOLDER_NAME,
				ClassDataProvider.getExternalSdCardPath());
	}

	/**
	 * Same two-root pattern as createSafeOtherFolderIfNotExisted, for the image folder.
	 */
	public static void createSafeImagesFolderIfNotExisted() {
		if (!isSDCardInstalled())
			return;
		FileOperator.localCreateFolder(SAFE_BOX_IMAGE_FOLDER_NAME,
				Environment.getExternalStorageDirectory().getPath());

		FileOperator.localCreateFolder(SAFE_BOX_IMAGE_FOLDER_NAME,
				ClassDataProvider.getExternalSdCardPath());
	}

	/**
	 * Same two-root pattern, for the music folder.
	 */
	public static void createSafeMusicFolderIfNotExisted() {
		if (!isSDCardInstalled())
			return;
		FileOperator.localCreateFolder(SAFE_BOX_MUSIC_FOLDER_NAME,
				Environment.getExternalStorageDirectory().getPath());

		FileOperator.localCreateFolder(SAFE_BOX_MUSIC_FOLDER_NAME,
				ClassDataProvider.getExternalSdCardPath());
	}

	/**
	 * Same two-root pattern, for the video folder.
	 */
	public static void createSafeVideoFolderIfNotExisted() {
		if (!isSDCardInstalled())
			return;
		FileOperator.localCreateFolder(SAFE_BOX_VIDEO_FOLDER_NAME,
				Environment.getExternalStorageDirectory().getPath());

		FileOperator.localCreateFolder(SAFE_BOX_VIDEO_FOLDER_NAME,
				ClassDataProvider.getExternalSdCardPath());
	}
	
	/**
	 * Returns the guid folder path inside the temp folder when storage is mounted and an empty
	 * string otherwise; unlike getTempDirName there is no private-directory fallback.
	 */
	public static String getLoadJarPath(){
		if (isSDCardInstalled()) {
			return Environment.getExternalStorageDirectory().getPath()
					+ File.separator + TEMP_FOLDER_NAME + File.separator + loadJarPath;
		}
		return "";
	}

	/**
	 * Built on getTempDirName, so when storage is not mounted the cache folder lies inside the
	 * private fe_private directory.
	 */
	public static String getLoadImageCatch(){
		String genPath=getTempDirName();
		return new StringBuilder(genPath).append(File.separator)
				.append(loadImage).toString();
	}
	/**
	 * Always built on external storage, without checking that it is mounted.
	 */
	public static String getLoadAssetsPath() {
		
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator + TEMP_FOLDER_NAME + File.separator
				+ loadAssets;
	
	}
	
	public static String getunzipAssatesPath(){
		return new StringBuilder(getLoadAssetsPath()).append(File.separator)
				.append(unzipAssates).toString();
	}
	
	/**
	 * Runs only when storage is mounted, so getTempDirName is the external temp folder here and
	 * the result matches getLoadJarPath.
	 */
	public static void createLoadJarPathIfNotExisted(){
		if (!isSDCardInstalled())
			return;
		FileOperator.localCreateFolder(loadJarPath,
				getTempDirName());
	}
	
	public static void createLoadAssetsIfNotExisted(){
		if(!isSDCardInstalled())
			return;
		
		// The empty .nomedia marker keeps the media scanner out of the assets folder; it is
		// written only when localCreateFolder reports success, and a failure to write it is
		// ignored.
		if(FileOperator.localCreateFolder(loadAssets, getTempDirName())){
			File f=new File(getLoadAssetsPath(),".nomedia");
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
	}
	
	public static void createunzipAssatesIfNotExisted(){
		if (!isSDCardInstalled())
			return;
		FileOperator.localCreateFolder(unzipAssates, getLoadAssetsPath());
	}

	/**
	 * Temp folder on external storage when mounted; otherwise the private directory fe_private
	 * (mode 0, private), which needs a live FileLister instance.
	 */
	public static String getTempDirName() {
		if (isSDCardInstalled()) {
			return Environment.getExternalStorageDirectory().getPath()
					+ File.separator + TEMP_FOLDER_NAME;
		}

		return FileLister.getInstance().getDir("fe_private", 0).getAbsolutePath();
	}

	/**
	 * This getter and the safe-box, received and temp-download getters below only build paths:
	 * they neither check storage state nor create folders. The Exe variants sit under
	 * ClassDataProvider.getExternalSdCardPath() instead of the primary root.
	 */
	public static String getSafeBoxDirName() {
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator + SAFE_BOX_FOLDER_NAME;
	}

	public static String getSafeBoxOtherDirName() {
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator + SAFE_BOX_OTHER_FOLDER_NAME;
	}
	
	public static String getSafeBoxOtherExeDirName() {
		return ClassDataProvider.getExternalSdCardPath() + File.separator
				+ SAFE_BOX_OTHER_FOLDER_NAME;
	}

	public static String getSafeBoxImagesDirName() {
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator + SAFE_BOX_IMAGE_FOLDER_NAME;
	}
	
	public static String getSafeBoxImagesExeDirName() {
		return ClassDataProvider.getExternalSdCardPath() + File.separator
				+ SAFE_BOX_IMAGE_FOLDER_NAME;
	}
	
	public static String getSafeBoxMusicName(){
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator + SAFE_BOX_MUSIC_FOLDER_NAME;
	}
	
	public static String getSafeBoxMusicExeDirName() {
		return ClassDataProvider.getExternalSdCardPath() + File.separator
				+ SAFE_BOX_MUSIC_FOLDER_NAME;
	}
	
	public static String getSafeBoxVideoName(){
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator + SAFE_BOX_VIDEO_FOLDER_NAME;
	}
	
	public static String getSafeBoxVideoExeDirName() {
		return ClassDataProvider.getExternalSdCardPath() + File.separator
				+ SAFE_BOX_VIDEO_FOLDER_NAME;
	}

	public static String getReceivedFilesDirName() {
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator + RECEIVED_FOLDER_NAME;
	}

	public static String getTempDownDirName() {
		return Environment.getExternalStorageDirectory().getPath()
				+ File.separator + DOWNLOAD_TEMP_FOLDER_NAME;
	}
	
	/**
	 * Unlike the plain getters, makes sure the download folder exists before returning its path;
	 * null when storage is not mounted, so callers must check.
	 */
	public static String getDownloadDirName(){
		if (!isSDCardInstalled()) {
			return null;
		}
		FileOperator.localCreateFolder(DOWNLOAD_FOLDER_NAME,
				Environment.getExternalStorageDirectory().getPath());
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + DOWNLOAD_FOLDER_NAME;
		return path;
	}

	public static void startShareMediaActivity(String localPath,
			Activity parent, boolean isTempFile) {
		File f = new File(localPath);
		startShareMediaActivity(f, parent, isTempFile);
	}

	public static void startShareMediaActivity(final FeLogicFile fileobj,
			final Activity parent, boolean isTempFile) {

		File file = new File(fileobj.getPath());
		startShareMediaActivity(file, parent, isTempFile);
	}

	/**
	 * Shares the file through a chooser with ACTION_SEND, a MIME type looked up from its extension
	 * and a file URI in EXTRA_STREAM. When no app can take it a share_failed toast is shown.
	 * isTempFile only schedules deletion at VM exit, so the receiving app can still read the file
	 * after this returns.
	 */
	public static void startShareMediaActivity(File file, final Activity parent, boolean isTempFile) {
		String type = FileOperator.getContentType(FileOperator
				.getExtendFileName(file));
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_SEND);
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

		try {
			parent.startActivity(Intent.createChooser(intent,
					parent.getString(R.string.share_to)));
		} catch (ActivityNotFoundException e) {
			showToast(parent, parent.getString(R.string.share_failed));
		}
		if (isTempFile)
			file.deleteOnExit();
	}

	/**
	 * Depth-first search for a file whose name equals filename exactly; if dir is itself a file
	 * only its own name is checked. Entries are scanned in listFiles order and the first hit wins,
	 * including hits inside subfolders when findSubDir is set. Returns null when nothing matches
	 * or a folder can't be listed.
	 */
	public static String findFile(File dir, String filename, boolean findSubDir) {
		String resPath = null;

		if (dir.isFile()) {
			if (dir.getName().equals(filename)) {
				resPath = dir.getPath();
			}
		} else {

			File[] list = dir.listFiles();
			if (list != null && list.length > 0) {
				for (File f : list) {
					if (f.isFile() && f.getName().equals(filename)) {
						resPath = f.getPath();
						break;
					}
					else if (f.isDirectory() && findSubDir) {
						String temp = findFile(f, filename, findSubDir);
						if (temp != null) {
							resPath = temp;
							break;
						}
					}
				}
			}
		}
		return resPath;
	}

	/**
	 * Joins the frames' toString forms with newlineCR between them; an empty array gives null, not
	 * an empty string.
	 */
	public static String generateStackTrace(StackTraceElement[] traces,
			String newlineCR) {
		String res = null;
		for (StackTraceElement trace : traces) {
			if (res == null)
				res = trace.toString();
			else
				res = res + newlineCR + trace.toString();
		}
		return res;
	}

	/**
	 * Upper bound, 1 MiB, on the buffer allocated by the three-argument moveInputToOutput.
	 */
	static final private int max_buffersize = 1 * 1024 * 1024;

	/**
	 * Copies until end of stream with a buffer of buffersize capped at 1 MiB, then flushes and
	 * closes both streams even when a read or write fails; the IOException is rethrown and close
	 * errors are dropped. The caller gives up both streams to this call, and buffersize must be
	 * positive.
	 */
	public static void moveInputToOutput(InputStream input, OutputStream output,
			int buffersize) throws IOException {
		if (input == null || output == null)
			throw new IOException("intput or output is null !");

		int n;
		final byte[] buffer = new byte[buffersize > max_buffersize ? max_buffersize
				: buffersize];

		try {
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
			}
		}

		catch (IOException e) {
			throw e;
		}

		finally {
			try {
				output.flush();
				input.close();
				output.close();
			} catch (IOException e) {

			}
		}

	}

	/**
	 * move inputstream to outputstream, and update progress bar
	 * 
	 * @param input
	 * @param output
	 * @param buffersize
	 * @param totalSize
	 * @param worker
	 * @throws IOException
	 */
	public static void moveInputToOutput(InputStream input,
			OutputStream output, int buffersize, long totalSize,
			CopyProgressTask worker) throws IOException {
		// Both streams are wrapped in buffered streams, and all four are closed in the finally
		// block, so the caller hands ownership of input and output to this method.
		if (input == null || output == null)
			throw new IOException("intput or output is null !");

		BufferedOutputStream bos = new BufferedOutputStream(output);
		BufferedInputStream bis = new BufferedInputStream(input);
		long i = 1;

		// The sub-progress bar gets 20 ticks and step is the number of reads per tick. Example:
		// totalSize 10,485,760 with buffersize 8192 gives 1280 reads, so step is 64. With 20 or
		// fewer reads step is 1 and every read advances the bar. buffersize must be positive
		// because it divides totalSize.
		long max = 20;
		if (worker != null) {
			worker.setSubMax((int) max);
			worker.setSubProgress(0);
		}

		long start = 1;
		long total_count = totalSize / buffersize;
		long step = total_count <= max ? 1 : total_count / max;

		int n;
		final byte[] buffer = new byte[buffersize];

		try {
			while (-1 != (n = bis.read(buffer))) {
				bos.write(buffer, 0, n);
				// i counts reads since the last tick and start is the tick number sent; i begins
				// at 1 and is reset to 0, so the first tick arrives one read sooner than later
				// ones.
				i++;
				if (i >= step) {
					if (worker != null) {
						worker.setSubProgress((int) (start));
					}
					i = 0;
					start++;
				}
			}
			// Sets the bar to full after the last read, covering ticks that integer division left
			// out.
			if (worker != null) {
				worker.setSubProgressUpToMax();
			}
		}

		catch (IOException e) {
			throw e;
		}

		finally {
			try {
				bos.flush();
				bos.close();
				output.flush();
				output.close();
				bis.close();
				input.close();
			} catch (IOException e) {
				L.d("FE", e.getMessage());
			}
		}
	}

	/**
	 * Returns the date as milliseconds since the epoch.
	 */
	public static long getLastModifiedString(Date date) {
		return date.getTime();
	}

	/**
	 * Pattern used by getDataSimpleString; public and non-final, so changing it changes that
	 * method's output everywhere.
	 */
	public static String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Formats epoch milliseconds with the deprecated, locale-dependent Date.toLocaleString.
	 */
	public static String getLastModifiedString(long num) {
		Date date = new Date(num);
		return date.toLocaleString();
	}

	public static String getDataSimpleString(long num) {
		Date date = new Date(num);
		SimpleDateFormat formart = new SimpleDateFormat(DATE_FORMAT);
		return formart.format(date);
	}

	/**
	 * Picks an identifier in order: the telephony device ID unless it is empty or one of the two
	 * all-zero forms; otherwise the Wi-Fi MAC address when connection info exists; otherwise
	 * Build.SERIAL on API 9 and later, with the literal "Emulator" when that is empty. getDeviceId
	 * needs the phone-state permission.
	 */
	public static String getUniqueDeviceId(Context context) {
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = telMgr.getDeviceId();
		if (TextUtils.isEmpty(deviceId) || deviceId.equals("000000000000000")
				|| deviceId.equals("00000000000000")) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();

			if (wifiInfo != null) {
				deviceId = wifiInfo.getMacAddress();
			} else {
				deviceId = Settings.Secure.ANDROID_ID;

				if (TextUtils.isEmpty(deviceId) || "android_id".equals(deviceId)) {
					if (SysInfo.getSDKVersion() >= 9) {
						deviceId = Build.SERIAL;
					}

					if (TextUtils.isEmpty(deviceId))
						deviceId = "Emulator";
				}
			}
		}

		return deviceId;
	}

	/**
	 * Prepares the device ID for a URL query: colons, as in a MAC address, become dashes before
	 * URL-encoding, so aa:bb:cc becomes aa-bb-cc. The deprecated one-argument encode is used only
	 * if UTF-8 is rejected.
	 */
	public static String getSendToServerDeviceId(Context context) {
		String deviceid = getUniqueDeviceId(context);

		if (deviceid.contains(":"))
			deviceid = deviceid.replace(":", "-");

		try {
			deviceid = java.net.URLEncoder.encode(deviceid, "utf-8");
		} catch (UnsupportedEncodingException e) {
			deviceid = java.net.URLEncoder.encode(deviceid);
		}
		return deviceid;
	}

	/**
	 * Cuts src to max characters with a "..." suffix when it is longer: max 8 and "document.txt"
	 * give "docum...". Strings within max come back unchanged.
	 */
	public static String getShortString(int max, String src) {
		if (src.length() > max) {
			if (max <= 3)
				src = src.substring(0, 2);
			else {
				src = (src.substring(0, max - 3)) + "...";
			}
		}
		return src;
	}

	/**
	 * Size of the filesystem holding path, computed as block size times block count; both are held
	 * in long so the product doesn't overflow on large volumes.
	 */
	public static long getDirTotalSize(String path) {
		StatFs stat = new StatFs(path);
		stat.restat(path);
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return blockSize * totalBlocks;
	}

	/**
	 * Space available to the app, as block size times available blocks; getAvailableBlocks leaves
	 * out blocks reserved for root.
	 */
	public static long getDirFreeSize(String path) {
		StatFs stat = new StatFs(path);
		stat.restat(path);
		long blockSize = stat.getBlockSize();
		long avaBlocks = stat.getAvailableBlocks();
		return blockSize * avaBlocks;
	}

	/**
	 * Month, day, a literal T, hours, minutes, seconds and a literal Z, with no year, in the
	 * default time zone.
	 */
	public static String date2XmlFormat(Date date) {

		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"MMdd'T'HHmmss'Z'");
		return sdf.format(date);
	}

	/**
	 * Shows a dialog with title and message and no buttons; a null activity is ignored.
	 */
	public static void alertMsg(String title, String msg, Activity act) {
		if (act != null) {
			new AlertDialog.Builder(act).setTitle(title).setMessage(msg).show();
		}
	}
	
	/**
	 * Plays the default notification sound, or the default ringtone when none is set, once on the
	 * alarm stream. Nothing plays when the alarm volume is 0. The player releases itself on
	 * completion, and every early exit releases it here, so no MediaPlayer is left open.
	 */
	public static void playTone(Context context)
	{
		Uri notification = null;
	   
	   
		if(notification==null)
		{
			notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if(notification==null)
				notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
		}
		if(notification==null)
			return ;
		MediaPlayer mMediaPlayer;
		mMediaPlayer = new MediaPlayer();
	   
		try
		{
			mMediaPlayer.setDataSource(context, notification);
		} catch (Exception e)
		{
			mMediaPlayer.release();
			return ;
		}
		
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The alarm stream is used, so the volume check is on STREAM_ALARM rather than the
		// notification stream.
		if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0)
		{
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			try {
				mMediaPlayer.prepare();
			} catch (Exception e)
			{
				mMediaPlayer.release();
				return;
			}
		mMediaPlayer.start();
		} else
			mMediaPlayer.release();
	}
	
	/**
	 * Vibrates once for 500 ms; needs the VIBRATE permission.
	 */
	public static void vibrateOnce(Context context)
	{
		  Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		  vibrator.vibrate(500);
	}

	/**
	 * Decodes the image, scales it to twice the display width with the height scaled by the same
	 * factor, and sets it as the system wallpaper. Example: a 720-pixel-wide screen and a 1000x800
	 * image give scale 1.44 and a 1440x1152 bitmap. Any failure, including a file that doesn't
	 * decode (null bitmap), is caught and gives false.
	 */
	public static boolean setSystemWallpaper(File file, Activity lister)
	{
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			Bitmap bt = BitmapFactory.decodeStream(fis);
			Display display = lister.getWindowManager().getDefaultDisplay();
			
			// 屏幕分辨率
			int width = display.getWidth();
			
			float bWidth = bt.getWidth();
			int bHeight = bt.getHeight();
			
			Bitmap newBitmap;
			
			// 图片自适应设置
			float scale = width * 2 / bWidth;
		 
			newBitmap = resizeImage(bt, width * 2, (int) (bHeight * scale));
			lister.getApplicationContext().setWallpaper(newBitmap);
			
			// Both bitmaps are recycled once setWallpaper returns, freeing their pixel memory at
			// once.
			bt.recycle();
			newBitmap.recycle();
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}
	/**
	 * Scales the whole bitmap to exactly newWidth by newHeight with separate x and y factors and
	 * filtering; the aspect ratio holds only when the caller's sizes keep it.
	 */
	private static Bitmap resizeImage(Bitmap bitmap, int newWidth,
			int newHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleX = (float) newWidth / width;
		float scaleY = (float) newHeight / height;
		 Matrix matrix = new Matrix();
		matrix.postScale(scaleX, scaleY);
		
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	/**
	 * Clears browser history through the Browser provider only when it reports that history can be
	 * cleared.
	 */
	public void cleanBrowserHistory(Context c){
		  if (Browser.canClearHistory(c.getContentResolver())) {  
		        Browser.clearHistory(c.getContentResolver());  
		   }  
	}
	
	/**
	 * Clears saved browser searches through the Browser provider.
	 */
	public void cleanBrowserSearchRecord(Context c){
		Browser.clearSearches(c.getContentResolver());
	}
	
	/**
	 * Runs method directly only when NetworkUtil.showNetworkWarningIfPossibile returns true; the
	 * same runnable is also handed to that call.
	 */
	public static void executeMethodIfConnectionOK(Activity activity, Runnable method){
		boolean r = NetworkUtil.showNetworkWarningIfPossibile(activity, activity.getString(R.string.network_no_connection), method, null);
		if(method != null && r){
			method.run();
		}
	}
	
	static Cursor tempCursor;
	/**
	 * Below API 11 uses the deprecated managedQuery, whose cursor the activity manages. From API
	 * 11 a CursorLoader is started inside a UiSyncTask with a 5000 ms value, and waitFor blocks
	 * until deliverResult stores the cursor and calls goOn. If deliverResult has not run when
	 * waitFor returns, the result is null.
	 */
	public static Cursor getManagedCursorUsingLoader(final Activity activity, final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder){
		Cursor cursor=null;
		if(SysInfo.getSDKVersion() < 11){
			cursor = activity.managedQuery(uri, projection, selection, selectionArgs, sortOrder);
		}
		else{
			// One-element array so the anonymous loader can pass the cursor back out of its
			// callback.
			final Cursor[] loaded = new Cursor[1];
			final UiSyncTask task = new UiSyncTask(activity, 5000);
			task.setRunnable(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					CursorLoader cl = new CursorLoader(activity, uri, projection, selection, selectionArgs, sortOrder){
			            @Override
			            public void deliverResult(Cursor cursor) {
			            	L.d("Morgan", "deliverResult");
			            	super.deliverResult(cursor);
			            	loaded[0] = cursor;
			            	task.goOn();
			            }
					};
					cl.startLoading();
				}
			});
			task.waitFor();
			cursor = loaded[0];
		}
		return cursor;
	}
	
	/**
	 * Same check as isSDCardInstalled.
	 */
	public static boolean isHasSDCard()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
    /**
     * Parses RFC 3339 timestamps ending in Z with a literal-Z pattern. For other strings the first
     * colon after the last '-' is removed, turning a negative offset such as -05:00 into -0500 for
     * the Z pattern letter. Each branch first tries whole seconds and, on ParseException, retries
     * with a fraction pattern.
     */
    public static Date parseRFC3339Date(String datestring) throws java.text.ParseException, IndexOutOfBoundsException {
        Date d = new Date();

        if(datestring.endsWith("Z")) {
        	try{
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");//Zulu time
        		d = s.parse(datestring);
        	}catch(ParseException e){	//Some dates include a fraction of second
        		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'");
        		s.setLenient(true);
        		// Keeps only the first three fraction digits so the lenient S field reads
        		// milliseconds; .123456 becomes .123.
        		d = s.parse(datestring.replaceFirst("(\\.\\d{3})\\d+", "$1"));
        	}
        } else {
        	String firstpart = datestring.substring(0,datestring.lastIndexOf('-'));
	     	String secondpart = datestring.substring(datestring.lastIndexOf('-'));
	    	secondpart = secondpart.substring(0,secondpart.indexOf(':')) + secondpart.substring(secondpart.indexOf(':')+1);
	    	datestring = firstpart+secondpart;
        	
        	SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");//timezone
    		try{
    	        d = s.parse(datestring);
        	}catch(ParseException e){	//Some dates include a fraction of second
        		SimpleDateFormat sa = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ");
        		sa.setLenient(true);
        		d = sa.parse(datestring.replaceFirst("(\\.\\d{3})\\d+", "$1"));
        	}
        }

    	
        return d;
    }
    
	/**
	 * Accepts four dot-separated integers each at most 255, such as 192.168.1.10. Any '-' rejects
	 * at once, so negative parts never pass. A missing dot, a non-numeric part or a fifth part
	 * makes parseInt or substring throw, which returns false.
	 */
	public static boolean isValidIP(String checkStr) 
    {
        try
        {
            if (checkStr.indexOf('-') >= 0)
                return false;
            String numStr = checkStr.substring(0, checkStr.indexOf('.'));
            if(Integer.parseInt(numStr) <= 255) 
            {
                checkStr = checkStr.substring(checkStr.indexOf('.')+1);
                numStr = checkStr.substring(0, checkStr.indexOf('.'));
                if(Integer.parseInt(numStr) <= 255)
                {
                    checkStr = checkStr.substring(checkStr.indexOf('.')+1);
                    numStr = checkStr.substring(0, checkStr.indexOf('.'));
                    if(Integer.parseInt(numStr) <= 255)
                    {
                        // The last part is everything after the third dot, so "1.2.3.4.5" leaves
                        // "4.5", which parseInt rejects.
                        numStr = checkStr.substring(checkStr.indexOf('.')+1);
                        if(Integer.parseInt(numStr) <= 255)
                            return true;
                    }
                }
            }
        }
        catch(Exception e)
        {
            return false;
        }
        return false;
    }

	/**
	 * Opens a TCP connection to port 80 of a public web host on a new thread, holds it 500 ms and
	 * closes it; every error is ignored and nothing is reported to the caller.
	 */
	public static void ActiviteNetwork() {
		Thread t = new Thread() {
			public void run() {
				try {
					java.net.Socket i = new java.net.Socket(
							"www.google.com", 80);
					if (i.isConnected()) {
						sleep(500);
						i.close();
					}
				} catch (UnknownHostException e) {
				} catch (IOException e) {
				} catch (InterruptedException e) {
				}
			}
		};
		t.start();
	}
	
	/**
	 * Returns free and total space of the filesystem holding filePath as "free / total", e.g.
	 * "1.50 GB / 16.00 GB"; context is not used.
	 */
	public static String getInfo(Context context,String filePath){
		String free = getPrettyFileSize(getDirFreeSize(filePath));
		String total = getPrettyFileSize(getDirTotalSize(filePath));
		StringBuilder sb = new StringBuilder();
		sb.append(free.trim())
		.append(" / ")
		.append(total.trim());
		return sb.toString();
		
	}

    /**
     * Opens a fixed web page with a VIEW intent under request code 311, so the activity's
     * onActivityResult can tell this result apart; a failure to start, such as no browser, is
     * ignored.
     */
    public static void donateViaNet(final Activity context){
        try {
            Intent donatei = new Intent("android.intent.action.VIEW");
            donatei.setData(Uri
                            .parse("http://links.example/fileexpert/warning"));
            context.startActivityForResult(donatei, 311);
        } catch (Exception e) {

        }
    }
   
    /**
     * Shows the no-connection warning and stops when offline; otherwise pushes a
     * WebBrowserPageData for ServerAddress.getIapAddress onto the current page's fragment.
     */
    public static void goToShop(PageData mPageData,FileLister lister){
    	
    	if (!NetworkUtil
				.isConnectedToNetwork(FileLister.getInstance())) {
			NetworkUtil.showNetworkWarningIfPossibile(lister,
					lister.getString(R.string.network_no_connection),
					null, null);
			return;
		}
    	mPageData.getFragment().pushPageData(
				new WebBrowserPageData(ServerAddress
						.getIapAddress(lister)));
    	
    }

	/**
	 * Opens the store listing of the donate package, choosing one of three store links by the
	 * distribution channel reported by FeUpdater; a failure to start the activity is ignored.
	 */
	public static void donateViaWeb(Context context){
		try{
			Intent donatei = new Intent("android.intent.action.VIEW");
			if (FeUpdater.isDisChannelAmazon()) {
                donatei.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.filexpert.donate"));
            } else if (FeUpdater.isDisChannelTstore()) {
                donatei.setData(Uri.parse("http://tsto.re/0000319778"));
            } else {
                donatei.setData(Uri.parse("market://details?id=com.valvolio.filexpert.donate"));
            }
			context.startActivity(donatei);
		}catch(Exception e){
		}
	}
	
	/**
	 * Shortens only when allLength > showLength and the part before the last dot is longer than
	 * allLength: it keeps showLength characters, adds "...", the last character and then the
	 * extension. allLength 10, showLength 6 and "holiday_photos.jpg" give "holida...s.jpg". A name
	 * with no dot, or with its only dot at index 0, is shortened as a whole.
	 */
	public static String getShortName(String file_name,int allLength,int showLength){
		if(allLength>showLength){
			int length=file_name.length();
			int lag=file_name.lastIndexOf(".");
			StringBuffer sb=new StringBuffer();
			
			if(lag>0){
				String name_head=file_name.substring(0, lag);
				String name_end=file_name.substring(lag+1, length);
				
				if(name_head.length()>allLength){
					sb.append(name_head.substring(0, showLength));
					sb.append("...");
					sb.append(name_head.substring(name_head.length()-1, name_head.length()));
				}else{
					sb.append(name_head);
				}
				sb.append(".");
				if(name_end.length()>0){
					sb.append(name_end);
				}
				
			}else{
				if(file_name.length()>allLength){
					sb.append(file_name.substring(0, showLength));
					sb.append("...");
					sb.append(file_name.substring(length-1,length));
				}else{
					sb.append(file_name);
				}
			}
			file_name=sb.toString();
		}
		
		return file_name;
	}
	
	/**
	 * Leading zeros are kept and digits never repeat, so the result is a four-character string
	 * such as "0371" rather than a number.
	 */
	public static String createNumberRandom() {
		   Set set = GetRandomNumber();   // 得到包含4个唯一随机数字的集合
		   Iterator it = set.iterator();
		   String temp = "";
		   while (it.hasNext()) {
			    temp += it.next();   // 把4位随机数拼成一个4位数
		   }
		   return temp;
      }
    /**
     * LinkedHashSet drops repeated draws and keeps insertion order, so the loop runs until four
     * distinct digits exist and the caller sees them in draw order.
     */
    private static Set<Integer> GetRandomNumber() {
		   Set temp = new LinkedHashSet();
		   Random r = new Random();
		   while (temp.size() < 4) {
			    temp.add(r.nextInt(10));   // 随机生成一个0到9的数字
		   }
		   return temp;
      }
		
    /**
     * Reads the ANDROID_ID value from Settings.Secure through the content resolver.
     */
    public static String getAndroidId(Context context) {
    	return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Decodes the name with AES.decode4Filename, splits off the extension, encodes only the base
     * name and appends the plain extension, then renames in place. Names whose decoded form has no
     * dot are left alone, and a failed rename is not reported.
     */
    private static void decodeFile(File file){
    	String srcName = AES.decode4Filename("FileXpert", file.getName());
    	if(srcName.contains(".")){
    		String dstType = "." + FileOperator.getExtendFileName(srcName);
    		String dstNamsSafebox = srcName.substring(0, srcName.indexOf(dstType));
    		String dstName = AES.encode4Filename("FileXpert", dstNamsSafebox) + dstType;
    		
    		file.renameTo(new File(file.getParentFile(), dstName));
    	}
    }
    
    /**
     * Walks a folder depth-first: files go through decodeFile, and each subfolder is processed
     * fully before its own name is changed by renameToSafeboxFile, so children are renamed while
     * the parent path is still valid.
     */
    private static void openDir(File file){
    	File operator = file;
		File[] fis = operator.listFiles();
		int fisSize = fis.length;
		if(fisSize > 0){
			for (int index = 0; index < fisSize; ++index) {
				operator = new File(fis[index].getPath());
				if (operator.exists()) {
					if (operator.isDirectory()) {
						openDir(operator);
						renameToSafeboxFile(operator);
					}
					else{
						decodeFile(operator);
					}
				}
			}
		}
    }
    
    /**
     * Converts a safe-box folder: marks the setting as updated first, renames every entry inside
     * path as openDir does, and finally renames the folder itself by replacing .Safe with
     * .SafeOther in its absolute path.
     */
    public static void RestoreSafeboxData(String path){
    	FeApp.getSettings().setSafeBoxUpdated(true);
    	
		File operator = new File(path);
		if(operator.exists()){
			File[] files = operator.listFiles();
			if (files != null && files.length > 0)
			{
			    for (File file : files)
			    {		
			    	if (file.isDirectory()){
			    		openDir(file);
			    		renameToSafeboxFile(file);
			    	}
			    	else{
			    		decodeFile(file);
					}
			    }
			}
		}
		
		// String.replace changes every occurrence, so path should contain .Safe only in its last
		// segment.
		operator.renameTo(new File(operator.getAbsolutePath().replace(".Safe", ".SafeOther")));
    }

    
    /**
     * Decodes the name, re-encodes the result, and renames to the re-encoded form unless it equals
     * the decoded text; a failed rename is not reported.
     */
    public static void renameToSafeboxFile(File file){
    	String srcName = AES.decode4Filename("FileXpert", file.getName());
    	String dstName = AES.encode4Filename("FileXpert", srcName);
    	
		if(!srcName.equals(dstName))
			file.renameTo(new File(file.getParentFile(), dstName));
    }
    
    /**
     * True while the top-level .Safe folder exists on primary storage.
     */
    public static boolean isOldsafebox(){
    	File file = new File(FeUtil.getSafeBoxDirName());

    	return file.exists();
    }
    
    /**
     * Returns false when the device reports PHONE_TYPE_NONE and true for any other phone type,
     * logging which case applies.
     */
    public static boolean isTabletDevice(Context mContext) {
		boolean istablet = true;

		TelephonyManager telephony = (TelephonyManager) mContext
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);

		int type = telephony.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			L.dFrank("is Tablet!");
			istablet = false;
		} else
			L.dFrank("is phone!");

		return istablet;
	}
			
	/**
	 * Version code, as text, of the HD or regular package, picked by FeUpdater.isHD().
	 */
	public static String getVersionCodeStr(Context mContext){
		String current_version;
		
		
		if(FeUpdater.isHD()){
			current_version = String.valueOf(FePackage.getVersionCode("obbetra.fehd", mContext.getPackageManager()));
		}else{
			current_version = String.valueOf(FePackage.getVersionCode("obbetra.filexpert", mContext.getPackageManager()));
		}
		
		
		return current_version;
	}

	/**
	 * Servlet name prefix for the HD or regular package, picked by FeUpdater.isHD().
	 */
	public static String getServletAds(){
		String servletAds;
		if(FeUpdater.isHD()){
			servletAds = "obbetra.fehd.servlet.";
		}else{
			servletAds = "obbetra.filexpert.servlet.";
		}
		return servletAds;
	}
	/**
	 * Version code of the HD or regular package as an int, picked the same way as
	 * getVersionCodeStr.
	 */
	public static int getVersionCodeInt(Context mContext){
		int current_version;
		
		if(FeUpdater.isHD()){
			current_version = FePackage.getVersionCode("obbetra.fehd", mContext.getPackageManager());
		}else{
		
			current_version = FePackage.getVersionCode("obbetra.filexpert", mContext.getPackageManager());
		}
		
		
		return current_version;
	}
	
	/**
	 * Package name of the context, or obbetra.filexpert when the context is null or reports an
	 * empty name.
	 */
	public static String getPageName(Context mContext){
		
		String pageName = "";
		
		if(mContext == null)
			pageName = "obbetra.filexpert";
		else {
			pageName = mContext.getPackageName();
			if(TextUtils.isEmpty(pageName))
				pageName = "obbetra.filexpert";
		}	
		return pageName;
	}
	
	public static Class<? extends FileLister> getListerClass(){
		return fileListerClass;
	}
	
    /**
     * Returns the path unchanged when nothing exists there; otherwise asks changNames for a free
     * name with a numbered suffix before the last dot, so an existing /d/a.txt gives /d/a-1.txt
     * when that is free. A name with no dot gets the suffix at the end.
     */
    public static String isFileExit(String mFullFileNamePath){
        String fileFullPath = mFullFileNamePath;
        File file = new File(mFullFileNamePath);
        String fileName = file.getName();
        if(file == null || !file.exists()){
           return fileFullPath;
        }else{
            String filePath = file.getParent();
            if (fileName.lastIndexOf(".") < 0)
                return changNames(filePath, fileName, "");
            String fileFront = fileName.substring(0, fileName.lastIndexOf(".")); 
            String fileExtension = fileName.substring(fileName.lastIndexOf("."), fileName.length());                          
            fileFullPath = changNames(filePath, fileFront, fileExtension);
            return fileFullPath;
        }    
    }	
    
    
	/**
	 * Pick a new name.
	 * <P>
	 * Add a numeric suffix to the desired file name until the name is unique. After
	 * each failed attempt the suffix grows by a random step.
	 *
	 * @param path The directory to save the file to.
	 * @param name The base name of the file, without extension.
	 * @param extension The extension for the file, including the leading dot.
	 * @return Path+name that was selected, or path+name+extension if no unique name was found.
	 */
	public static String changNames(
	                                String path,
	                                String name,
	                                String extension){
	
	    String fullname = path + File.separator + name;
	    String newName = name + "-";
	    int sequence = 1;
	    
	    //Always uptime, not a date.
	    Random sRandom = new Random(SystemClock.uptimeMillis());
	
	    // k goes 1, 10, ... up to 10^8 with nine tries each, so at most 81 names are tried. After
	    // each miss sequence grows by 1 to k: the first nine tries use -1 to -9 because nextInt(1)
	    // is always 0, and later steps widen to spread out the probes.
	    for (int k=1; k < 1000000000; k*=10) {
	        for (int q=0; q < 9; q++) {
	            String attempt = newName + sequence + extension;
	            fullname = path + File.separator + attempt;
	            File test = new File(fullname);
	            if (!test.exists()) {
	                return fullname;
	            }
	            sequence += ((sRandom.nextInt(k)) + 1);
	        }
	    }
	
	        // After 81 misses the original name is returned even though it may already exist.
	        fullname = path + File.separator + name + extension;
	        return fullname;
	}
	
	
	/**
	 * External storage root when mounted, otherwise the filesystem root "/".
	 */
	public static String getStartDir() {

		String m_start_dir = null;

		if (m_start_dir == null) {

			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				m_start_dir = Environment.getExternalStorageDirectory()
						.getPath();
			} else {
				m_start_dir = File.separator;
			}

		}

		return m_start_dir;
	}

	/**
	 * Sends usage data only when there is no FileLister instance or it is finishing; the request
	 * runs on a new thread and every error, including JSON errors, is swallowed.
	 */
	public static void record(Context mContext,FileExpertSettings mSettings){
		if(FileLister.getInstance() == null || (FileLister.getInstance()!=null&&FileLister.getInstance().isFinishing())){
			 new Thread(){ 
				 
			     public void run() {  
			    	try{
			    		NetworkUtil.sendJsonAndGetResultJson(generateUsers(mContext,mSettings), ServerAddress
		    					.getServiceAddress(mContext));
			    	}catch (Throwable e) {
			    	}	    		
			  } 
			}.start();
		}
	}
	
	/**
	 * Builds the payload: an inner Data object with version, device ID, model, SDK level and
	 * channel (falling back to FeUpdater.DIS_CHANNEL when the setting is empty), wrapped in an
	 * outer object with a fixed type, the DES-encrypted device ID, PID with a fallback text, the
	 * Android ID and the language string.
	 */
	private static JSONObject generateUsers(Context mContext, FileExpertSettings settings) throws JSONException {
 		JSONObject json = new JSONObject();
   		json.put("Version", getVersionCodeStr(mContext));
   		json.put("Name", getUniqueDeviceId(mContext));
   		json.put("Device", android.os.Build.MODEL);
   		json.put("Os", SysInfo.getSDKVersion());
   		String channel = settings.getDischannel(); // 渠道号
   		if(TextUtils.isEmpty(channel))
   		    channel = FeUpdater.DIS_CHANNEL;
		json.put("Channel", channel);
   		
   		DES mydes = new DES();
   		String mDesCode = mydes.encrypt(getUniqueDeviceId(mContext));
   		JSONObject resJson = new JSONObject();
   		resJson.put("Type", "feactivity");
   		resJson.put("Code", mDesCode);
   		String pid = settings.getPid();
   		if(TextUtils.isEmpty(pid))
   			pid = "YOUR_APP_PID";
		resJson.put("PID", pid); //应用对应ID
		resJson.put("AID", getAndroidId(mContext));
		resJson.put("Data", json);
   		resJson.put("Lang", mContext.getString(R.string.language));
   		return resJson;
	
	}

	
	/**
	 * Escapes a term for a bracket-style LIKE pattern: quotes are doubled and [, _ and % are each
	 * wrapped in brackets, so 50%_off becomes 50[%][_]off. '[' is replaced before '_' and '%' so
	 * the brackets those steps add are not escaped again.
	 */
	public static String checkSql(String keyWord){
		keyWord = keyWord.replace("'", "''");//单引号
		keyWord = keyWord.replace("[", "[[]");//闭括号
		keyWord = keyWord.replace("_", "[_]");//下画线（下划线）
		keyWord = keyWord.replace("%", "[%]");//百分号
		return keyWord;
	}
	
	/**
	 * Like goToShop, but the detail page depends on the user rating: 1 gives the lower-cased
	 * PROFESSIONAL level name, 2 the ULTIMATE name, and any other value passes an empty name to
	 * ServerAddress.getIapDetailAds.
	 */
	public static void goToShopAddSize(PageData mPageData, FileLister lister){
    	
    	if (!NetworkUtil
				.isConnectedToNetwork(FileLister.getInstance())) {
			NetworkUtil.showNetworkWarningIfPossibile(lister,
					lister.getString(R.string.network_no_connection),
					null, null);
			return;
		}
    	int res=FeFunctionSwitch.getUserRating();
    	String funName="";
    	switch (res) {
		case 1:
			 funName = FeFunctionSwitch.FE_USER_LEVEL.PROFESSIONAL.toString().toLowerCase();
			
			break;
			 
		case 2:
		 funName = FeFunctionSwitch.FE_USER_LEVEL.ULTIMATE.toString().toLowerCase();
			
			break;

		default:
			break;
		}
    	
    	mPageData.getFragment().pushPageData(
				new WebBrowserPageData(ServerAddress
						.getIapDetailAds(lister,
								funName)));
    	
	}
	
    public static int getFeVersionFlag(){
    	return FeUpdater.getFeVersionFlag();
    }

    /**
     * Chooses a content URI by file type, testing video, then audio, then image; any other file
     * gets a plain file URI.
     */
    public static Uri getContentUri(Context context, File file){
    	Uri uri =Uri.fromFile(file); 
    	if(FileOperator.isVideoFile(file.getPath()))
    		return getVideoContentUri(context, file);
    	else if(FileOperator.isAudioFile(file.getPath()))
    		return getAudioContentUri(context, file);
    	else if(FileOperator.isImageFile(file.getPath()))
    		 return getImagesContentUri(context, file);
    		
		return uri;
    }
    
    /**
     * Looks up the MediaStore video row whose DATA column equals the absolute path and returns its
     * content URI by ID. With no row but an existing file, a new row holding just the path is
     * inserted and its URI returned; a missing file gives null. The cursor is closed on both
     * paths.
     */
    public static Uri getVideoContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Video.Media._ID }, MediaStore.Video.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null)
                cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    
    /**
     * Same lookup-or-insert as getVideoContentUri, against the audio table.
     */
    public static Uri getAudioContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/audio/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null)
                cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
    
    /**
     * Same lookup-or-insert as getVideoContentUri, against the images table.
     */
    public static Uri getImagesContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null)
                cursor.close();
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

	/**
	 * Resolves a link into a VIEW intent without starting it. Play Store hosts and market links
	 * end the loop; other http(s) links are requested with redirects off, and a 301, 302, 303 or
	 * 307 with a Location header repeats the loop on the new URL. Any other status, a missing
	 * Location, a request error or a non-HTTP scheme returns a plain VIEW intent for the current
	 * URL.
	 */
	public static Intent formGcm(String url, String pkgName, boolean forceDownloadViaGooglePlay, 
			String desiredMarketPkgName, Context activity) {
		Intent intent=new Intent();
		String connectUrl = url;
		while(true){
    		Uri targetUri = Uri.parse(connectUrl);
    		if (targetUri.getHost().toLowerCase().equals("play.google.com") 
    				|| targetUri.getScheme().toLowerCase().equals("market")) {
    			// With the Play Store app installed and forceDownloadViaGooglePlay set, a web
    			// store link is rebuilt as a market link from its details?id= part and the intent
    			// is pinned to that app.
    			if (FePackage.isPackageInstalled("com.android.vending", activity.getPackageManager()) && forceDownloadViaGooglePlay) {
    				if (!targetUri.getScheme().equals("market")) {
    					String last = connectUrl.substring(connectUrl.indexOf("details?id="));
    					targetUri = Uri.parse("market://" + last);
    				}
    				intent.setPackage("com.android.vending");
    			}
    			
    			// Without forcing, a preferred store package is pinned when it is installed.
    			if (!forceDownloadViaGooglePlay && !StringUtils.isEmpty(desiredMarketPkgName) && FePackage.isPackageInstalled(desiredMarketPkgName, activity.getPackageManager())) {
    				intent.setPackage(desiredMarketPkgName);
    				
    			}
    			
    			String endStr = targetUri.toString();
    			
                if (!StringUtils.isEmpty(endStr)) {
                	// if no google play but has market intent
                	if (!FePackage.isPackageInstalled("com.android.vending", activity.getPackageManager()) 
                			&& targetUri.getScheme().toLowerCase().equals("market")) {
                		// Without the Play Store app a market link is rewritten to the web store
                		// address so a browser can open it.
                		intent.setData(Uri.parse(endStr.replace("market://", "https://play.google.com/store/apps/")));
                		
                	}
                	else{
                		intent.setData(targetUri);
                		
                	}
                }
    			
        		return intent;
    		}
    		
    		
    		
    		if (!targetUri.getScheme().toLowerCase().startsWith("http")) {
    			intent=executeAsNormalFfromNotification(targetUri, activity);
    			return intent;
	    	}
    		// must be a https or http url
    		HttpClient client = NetworkUtil.getHttpClientBasedOnUrlType(connectUrl);
    		// Automatic redirects are turned off so each Location can be read and a store link
    		// caught before it is followed.
    		client.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
    		HttpGet request = new HttpGet(connectUrl);
    		NetworkUtil.setStandrdHttpRequestHeader(request);
    		
    		try {
    			HttpResponse resp = client.execute(request);
    	    	int respCode = resp.getStatusLine().getStatusCode();
    	    	
    	    	switch (respCode) {
    	    	case 302:
    	    	case 301:
    	    	case 303:
    	    	case 307:
    	    		Header[] headers = resp.getAllHeaders();
    	    		boolean found = false;
    	    		for (Header header : headers) {
    	    			if (header.getName().toLowerCase().equals("location")) {
    	    				connectUrl = header.getValue();
    	    				found = true;
    	    				break;
    	    			}
    	    		}
    	    		if (!found) {
    	    			intent=executeAsNormalFfromNotification(targetUri, activity);
    	    			return intent;
    	    		}
    	    		
    	    		break;
    	    		
    	    	default:
    	    		intent=executeAsNormalFfromNotification(targetUri, activity);
    	    		return intent;
    	    	}
    		} catch (Exception e) {
    			intent=executeAsNormalFfromNotification(targetUri, activity);
    			return intent;
    		}
    		
    	}
	}
	
  /**
   * Starts a VIEW activity for the URI; ActivityNotFoundException reaches the caller when nothing
   * handles it.
   */
  static void executeAsNormal(Uri uri, Context activity) {
	  	Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(uri);
		activity.startActivity(i);
	}
  
  /**
   * Builds the same VIEW intent as executeAsNormal but returns it instead of starting it.
   */
  private static Intent executeAsNormalFfromNotification(Uri uri, Context activity) {
	  	Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.setData(uri);
		return i;
	}
	
    /**
     * Launches the package when it is already installed; otherwise resolves url on a
     * BackgroudTask. An .apk link goes to DownloaderDialog on the UI thread unless useFeDownloader
     * is set, store links start the store intent with a web fallback, and other links follow
     * redirects as in formGcm. A null activity makes the call a no-op.
     */
    public static void standardAppDownloadProcessAD(String url, String pkgName, boolean forceDownloadViaGooglePlay, 
			String desiredMarketPkgName, Context activity, boolean useFeDownloader, boolean showDialog) {
		if (activity == null) {
			return;
		}
		
		if (!StringUtils.isEmpty(pkgName) && FePackage.isPackageInstalled(pkgName, activity.getPackageManager())) {
			Intent i = activity.getPackageManager().getLaunchIntentForPackage(pkgName);
			activity.startActivity(i);
		}
		else if (!StringUtils.isEmpty(url)) {
			BackgroudTask task = new BackgroudTask(new BackgroudCallbacks() {
				
				private Dialog mDialog = null;
				
				// Cleared by the dialog's dismiss listener and read by the do-while condition in
				// doWork, so dismissing the dialog ends the redirect loop after the current
				// request.
				boolean statue=true;
				
				@Override
				public void onStart(BackgroudTask arg0) {
					
					if (showDialog) {
						mDialog = new Dialog(activity,R.style.dialog_translucent);
						mDialog.setContentView(R.layout.dialog_loading);
						mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							
							@Override
							public void onDismiss(DialogInterface dialog) {
								statue=false;
							}
						});
						mDialog.show();
					}
					
				}
				
				@Override
				public void onEnd(BackgroudTask arg0) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
				
				@Override
				public void doWork(BackgroudTask asynTask) {
					String connectUrl = url;
		    		
			    	do{
			    		final String downloadPak=connectUrl;
			    		Log.d("Casey", "curUrl " + connectUrl);
			    		// Checked on every pass, so an .apk reached through redirects is handed to
			    		// the downloader too; nothing is shown when there is no FileLister
			    		// instance.
			    		if (!useFeDownloader && connectUrl.endsWith(".apk")) {
			    			
			    			if(FileLister.getInstance()!=null){
			    			FileLister.getInstance().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
							    	DownloaderDialog.goToDownLoadAppAd(activity, downloadPak, 3, true);
								}
							});
			    			}
			    			return ;
				    	}

			    		Uri targetUri = Uri.parse(connectUrl);
			    		if (targetUri.getHost().toLowerCase().equals("play.google.com") 
			    				|| targetUri.getScheme().toLowerCase().equals("market")) {
			    			Intent i = new Intent();
			    			
			    			if (FePackage.isPackageInstalled("com.android.vending", activity.getPackageManager()) && forceDownloadViaGooglePlay) {
			    				if (!targetUri.getScheme().equals("market")) {
			    					String last = connectUrl.substring(connectUrl.indexOf("details?id="));
			    					targetUri = Uri.parse("market://" + last);
			    				}
			    				i.setPackage("com.android.vending");
			    			}
			    			
			    			if (!forceDownloadViaGooglePlay && !StringUtils.isEmpty(desiredMarketPkgName) && FePackage.isPackageInstalled(desiredMarketPkgName, activity.getPackageManager())) {
			    				i.setPackage(desiredMarketPkgName);
			    				
			    			}
			    			
			    			i.setData(targetUri);
			    			try {
			    				activity.startActivity(i);
			    			} catch (Exception e) {
			    				// When the store intent can't start, a market link is rewritten to
			    				// the web store address and opened as a plain VIEW intent.
			    				String url1 = targetUri.toString();
			                    if (!StringUtils.isEmpty(url1)) {
			                    	if (targetUri.getScheme().toLowerCase().equals("market")) {
			                    		url1 = url1.replace("market://", "https://play.google.com/store/apps/");
			                    		
			                    	}
			                    	executeAsNormal(Uri.parse(url1), activity);
			                    }
			    				
			    			}
			    			
			    			return;
			    		}
			    		
			    		
			    		
			    		if (!targetUri.getScheme().toLowerCase().startsWith("http")) {
			    			// Non-HTTP schemes, non-redirect statuses and request errors open the
			    			// original url, not the latest redirect target; only a redirect
			    			// without Location opens the current URI.
			    			executeAsNormal(Uri.parse(url), activity);
			    			return;
				    	}
			    		// must be a https or http url
			    		HttpClient c = NetworkUtil.getHttpClientBasedOnUrlType(connectUrl);
			    		c.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
			    		HttpGet g = new HttpGet(connectUrl);
			    		NetworkUtil.setStandrdHttpRequestHeader(g);
			    		
			    		try {
			    			HttpResponse resp = c.execute(g);
			    	    	int respCode = resp.getStatusLine().getStatusCode();
			    	    	
			    	    	switch (respCode) {
			    	    	case 302:
			    	    	case 301:
			    	    	case 303:
			    	    	case 307:
			    	    		Header[] headers = resp.getAllHeaders();
			    	    		boolean found = false;
			    	    		for (Header header : headers) {
			    	    			if (header.getName().toLowerCase().equals("location")) {
			    	    				connectUrl = header.getValue();
			    	    				found = true;
			    	    				break;
			    	    			}
			    	    		}
			    	    		if (!found) {
			    	    			executeAsNormal(targetUri, activity);
			    	    			return;
			    	    		}
			    	    		
			    	    		break;
			    	    		
			    	    	default:
			    	    		executeAsNormal(Uri.parse(url), activity);
			    	    		return;
			    	    	}
			    		} catch (Exception e) {
			    			executeAsNormal(Uri.parse(url), activity);
			    			return;
			    		}
			    		
			    	}while(statue);
				}

				@Override
				public void onCancel(BackgroudTask arg0) {
				}
			},false, false);
			task.start(activity);
			
		}
	}
	
    
    
	
}
