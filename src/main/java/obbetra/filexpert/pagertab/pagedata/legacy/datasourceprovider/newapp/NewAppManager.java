/*
 * Fetches a paged catalogue of apps and skins from a remote service, caches their icons, and
 * downloads and installs a chosen package. getResult builds a request with
 * generateQueryNewApp(startIndex) and posts it through sendJsonAndGetResultJson. It then turns the
 * reply's App and Skin arrays into NewApp and NewSkin objects and advances the shared static
 * startIndex. alertDownload asks for confirmation, reports the choice on a background thread, then
 * calls getApp on the UI thread. getApp either opens the market app or streams the APK to disk
 * behind a cancellable progress dialog and hands it to install. Most state is static, so the
 * constructor must run before getIcon can use iconDir.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.VfsFileOperator;
import obbetra.filexpert.progressdlg.ProgressDlgWorker;
import obbetra.filexpert.progressdlg.WaitDlgWorker;
import obbetra.filexpert.thumbnail.ThumbnailUtils;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class NewAppManager {
	/**
	 * Set by the constructor and reused by the static helpers; generateQueryNewAppsByType falls
	 * back to FileLister.getInstance() when it is still null.
	 */
	private static Context mContext;

	private final String FE_UI_VERSION = "8";

	private static final String DIS_CHANNEL = "AndroidMarket";

	private String mDeviceId;
	
	private String currentVersion;

	/**
	 * Overwritten by every generateQueryNewApp call with the encrypted device id of that request.
	 */
	private static String mDesCode;
	
	/**
	 * Request Type values used to report that an app or a skin was chosen for download.
	 */
	private static final String typeApp = "marketdownload";
	private static final String typekin = "skindownload";

	/**
	 * Filled by initIconPath; while it is empty, getApp writes downloads to the temp directory
	 * with ".apk" appended.
	 */
	public static String skinCachePath = "";

	private static File iconDir;
	
	private static String alertInfo = "";
	
	/**
	 * Set only after a download completes, just before install is called.
	 */
	public static NewApp lastAccessdApp;

	
	/**
	 * Paging cursor sent as "Start"; getResult replaces it with the reply's "End" value and
	 * restores the old value when the request fails.
	 */
	public static String startIndex = "0";

	/**
	 * Sent as the envelope Type by both generateQueryNewApp overloads.
	 */
	public static String request_type = "market";
	
	
	
	
	
	public static List<NewApp> lists = new ArrayList<NewApp>();
	
	public static int last_selector_index = 0;
	public static boolean autoLoading = true;
	
	
	
	

	/**
	 * Deletes any existing icon cache so icons are fetched again, and falls back to the app cache
	 * directory when the folder cannot be created.
	 */
	public NewAppManager(Context c) {
		mContext = c;

		iconDir = new File(FeUtil.getTempDirName() + "/.market_cache");

		if (iconDir.exists())
			FileOperator.delete(iconDir);

		iconDir.mkdir();

		if (!iconDir.exists()) {
			iconDir = c.getCacheDir();
		} else {
			// A .nomedia file keeps the media scanner from indexing the cached icons; a failure to
			// create it is ignored.
			File file = new File(iconDir, ".nomedia"); 
			try {
				file.createNewFile(); 
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Deletes on its own thread and skips the app cache directory (the constructor's fallback), so
	 * that directory is never removed by this method.
	 */
	public static void deleteCacheDirIfPossibile(final Context c) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				if (iconDir != null && iconDir.exists() && !iconDir.getAbsolutePath().equals(c.getCacheDir().getAbsolutePath())){
					FileOperator.delete(iconDir);
					iconDir = null;
				}
			}
		}.start();
	}
	
	/**
	 * Builds the envelope {Type, Code, Data}, where Code is the device id encrypted by the DES
	 * helper; it also stores the id and version in fields.
	 */
	JSONObject generateQueryNewApp() throws JSONException {
		mDeviceId = FeUtil.getUniqueDeviceId(mContext);
		
		currentVersion = String.valueOf(FePackage.getVersionCode("obbetra.filexpert", mContext.getPackageManager()));

		JSONObject json = new JSONObject();

		json.put("Version", currentVersion);
		json.put("Name", mDeviceId);
		json.put("Channel", DIS_CHANNEL);
		json.put("Language", mContext.getString(R.string.language));
		json.put("UiVersion", FE_UI_VERSION);

		DES mydes = new DES("FileXpert");
		mDesCode = mydes.encrypt(mDeviceId);

		JSONObject resJson = new JSONObject();

		resJson.put("Type", request_type);
		resJson.put("Code", mDesCode);
		resJson.put("Data", json);

		return resJson;
	}
	
	/**
	 * Same payload as the overload above, plus "Start" so the server returns the page that begins
	 * at that cursor.
	 */
	JSONObject generateQueryNewApp(String startIndex) throws JSONException {

		mDeviceId = FeUtil.getUniqueDeviceId(mContext);

		currentVersion = String.valueOf(FePackage.getVersionCode("obbetra.filexpert", mContext.getPackageManager()));

		JSONObject json = new JSONObject();

		json.put("Version", currentVersion);
		json.put("Name", mDeviceId);
		json.put("Channel", DIS_CHANNEL);
		json.put("Language", mContext.getString(R.string.language));
		json.put("UiVersion", FE_UI_VERSION);
		json.put("Start", startIndex);

		DES mydes = new DES("FileXpert");
		mDesCode = mydes.encrypt(mDeviceId);

		JSONObject resJson = new JSONObject();

		resJson.put("Type", request_type);
		resJson.put("Code", mDesCode);
		resJson.put("Data", json);

		return resJson;
	}
	
	/**
	 * A null request is returned as null without any network call; otherwise the JSON is posted to
	 * the service address.
	 */
	public static JSONObject sendJsonAndGetResultJson(JSONObject json) throws ClientProtocolException, IOException, JSONException {
		if (json != null)
			return NetworkUtil.sendJsonAndGetResultJson(json, ServerAddress.getServiceAddress(FileLister.getInstance()));
		return json;
	}

	public static Bitmap getIcon(String url) {
		try {
			File f = new File(iconDir, url.substring(url.lastIndexOf("/")));

			if (!f.exists()) {
				try {
					FeUtil.moveInputToOutput(ThumbnailUtils.getUrl(url), new FileOutputStream(f), 4096);
				} catch (Exception e) {
					// A partial download is removed so the next call retries it instead of
					// decoding a truncated file.
					f.delete();
					throw e;
				}
			}

			FileInputStream in = new FileInputStream(f);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Chooses appCache under the temp directory when the SD card is present, otherwise the app
	 * cache directory; a plain file with that name is replaced by a directory.
	 */
	public static void initIconPath() {
		if (FeUtil.isSDCardInstalled())
			skinCachePath = FeUtil.getTempDirName() + File.separatorChar + "appCache" + File.separatorChar;
		else
			skinCachePath = FileLister.getInstance().getCacheDir().getAbsolutePath() + File.separatorChar;
		
		File file = new File(NewAppManager.skinCachePath);
		if (!file.exists())
			file.mkdirs();
		else if (!file.isDirectory()) {
			file.delete();
			file.mkdirs();
		}
		file.deleteOnExit();
	}

	/**
	 * The market branch runs only when openMarket is nonzero, packageName is set and
	 * com.android.vending is installed; every other case downloads the APK directly.
	 */
	public static void getApp(final FileLister lister, final NewApp app) {
		if (app.openMarket != 0 && app.packageName != null && FePackage.isPackageInstalled("com.android.vending", lister.getPackageManager())) {
			new Thread() {
				@Override
				public void run() {
					try {
						// Fire-and-forget report of the choice; any failure is ignored and does
						// not block opening the market.
						JSONObject json = generateQueryNewAppsByType(typeApp, app.id);
						sendJsonAndGetResultJson(json);
					} catch (Exception e) {
					}
				}
			}.start();

			final String murl = "market://details?id=" + app.packageName;

			Intent i = new Intent(android.content.Intent.ACTION_VIEW);

			if ("amazon".equals(FeUpdater.DIS_CHANNEL)) {
				i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.filexpert.donate"));
			} else {
				i.setData(Uri.parse(murl));
			}

			// Request code 301 is also used by install, so both paths return to the same result
			// handler.
			lister.startActivityForResult(i, 301);
		}

		else {
			final String apkName = app.name;

			final String url = app.apkUrl;
			// Set by the dialog's dismiss listener and checked by write between chunks, which lets
			// the user stop the transfer.
			final AtomicBoolean cancel = new AtomicBoolean(false);

			final ProgressDlgWorker wait = new ProgressDlgWorker(lister, apkName, "");
			WaitDlgWorker.BackgroundWorker worker = new WaitDlgWorker.BackgroundWorker() {

				@Override
				public void workQuietly() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);

					HttpResponse response;
					HttpEntity entity = null;

					FileOutputStream out = null;
					InputStream is = null;
					boolean downloadSuccessful = false;

					// With a cache path, the sanitised name is used without an extension; e.g.
					// name "My/App" gives skinCachePath + "My_App", otherwise the temp directory +
					// "/My_App.apk".
					String path = "";
					String fileName = toFileName(apkName);
					if (skinCachePath != null && !skinCachePath.equals("")) {
						path = skinCachePath + fileName;
					} else {
						path = FeUtil.getTempDirName() + "/" + fileName + ".apk";
					}

					// Any earlier file is removed, and the new one is marked for deletion when the
					// VM exits.
					File f = new File(path);
					if (f.exists()) {
						f.delete();
					}
					f.deleteOnExit();

					try {
						response = client.execute(get);
						entity = response.getEntity();
						// A non-200 status becomes an IOException that is logged below and leaves
						// downloadSuccessful false, so the failure dialog is shown.
						if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
							throw new IOException("HTTP status " + response.getStatusLine().getStatusCode());

						is = entity.getContent();

						out = new FileOutputStream(f);

						// The content length is cast to int and becomes the progress maximum.
						downloadSuccessful = write(wait, is, out, (int) entity.getContentLength(), cancel);

						// After a cancel, the partial file is deleted and the method returns
						// without installing or showing the failure dialog.
						if (cancel.get()) {
							f.delete();
							return;
						}
					} catch (ClientProtocolException e) {
						FeUtil.FeLog("Download the Apk failed", "ClientProtocolException", e);
					} catch (IOException e) {
						FeUtil.FeLog("Download the Apk failed", "IOException", e);
					} catch (Exception e) {
						FeUtil.FeLog("Download the Apk failed", "Other Exception", e);
					} finally {
						// consumeContent releases the connection; entity is still null if execute
						// threw, and that exception is swallowed here.
						try {
							entity.consumeContent();
							get.abort();
						} catch (Exception e) {
						}
						VfsFileOperator.closeCloseable(is, out);
					}

					// install runs on the worker thread right after the streams are closed.
					if (downloadSuccessful) {
						lastAccessdApp = app;
						install(f, lister);
					} else {
						f.delete();

						// Dialogs must be built on the UI thread, hence runOnUiThread from the
						// worker.
						lister.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MessageBox.DefineDialog dialog = MessageBox.showSimpleInfo(lister, lister.getString(R.string.warning), lister.getString(R.string.down_load_apk_fail));
								dialog.setRightButtonLst(lister.getString(R.string.cancel), null);
								dialog.show();
							}
						});
					}

				}
			};

			wait.setDlgRightBtn(lister.getString(R.string.cancel), null);
			// Dismissing the progress dialog is the only place that sets the cancel flag.
			wait.setOnDlgDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					cancel.set(true);
				}
			});

			wait.setBackgroundWorker(worker);
			wait.alertWaitAndWork();
		}
	}

	/**
	 * String.valueOf turns a null name into "null"; separators become '_', and "." or ".." become
	 * "_" or "__" so the path cannot name the directory itself or its parent.
	 */
	private static String toFileName(String name) {
		String fileName = String.valueOf(name).replace('/', '_').replace('\\', '_').replace(File.separatorChar, '_');
		if (fileName.equals(".") || fileName.equals(".."))
			fileName = fileName.replace('.', '_');
		return fileName;
	}

	public static void install(File file, FileLister lister) {
		// Silent install needs the setting and working root; its outcome is shown as a toast,
		// otherwise the system installer is opened with the APK MIME type.
		if (FeApp.getSettings().isSlientInstallApk() && RootShell.isRootEnabled() && RootShell.canExecRoot()) {
			if (FePackage.installPackageSlient(file.getAbsolutePath(), lister, 3)) {
				FeUtil.showToastSafeWay("Install app successfully");
			} else {
				FeUtil.showToastSafeWay("Install app failed");
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			lister.startActivityForResult(intent, 301);
		}
	}

	/**
	 * Copies in 16 KB chunks and reports the running total, e.g. 40000 bytes read as full chunks
	 * gives progress 16384, 32768, 40000. Cancel is checked after each read, before that chunk is
	 * written. Returns true only on reaching end of stream.
	 */
	public static boolean write(ProgressDlgWorker w, InputStream in, OutputStream out, int length, AtomicBoolean cancel) throws IOException {
		byte[] b = new byte[16384];
		int readed = 0, currentPos = 0;
		w.setMax(length);
		while ((readed = in.read(b)) != -1) {
			if (cancel.get())
				return false;
			out.write(b, 0, readed);
			w.setProgress(currentPos += readed);
		}
		return true;
	}

	
	public static void alertDownload(final FileLister lister, final NewApp newapp) {
		String lan = null;
		// The prompt language follows the R.string.language resource; every other value gets the
		// English text.
		if (lister.getString(R.string.language).equals("SimpChinese")) {
			lan = "您确定要下载  ";
		} else {
			lan = "Are you sure you want to download ";
		}

		// Items without a description, such as skins, show the generic skin_info text instead.
		if (newapp.des == null){
			String infos = lister.getString(R.string.skin_info);
			alertInfo ="\n" + infos + "\n\n" + lan + newapp.name + "?\n\n";
		}
		else {
			alertInfo = "\n" + newapp.des + "\n\n" + lan + newapp.name + "?\n\n";
		}

		
		// A scrolling TextView inside a ScrollView lets long descriptions fit inside the dialog.
		TextView v = new TextView(lister);
		v.setMovementMethod(ScrollingMovementMethod.getInstance());    
		v.setText(alertInfo);
		v.setScrollbarFadingEnabled(true);    
		v.setTextSize(18);
		v.setEnabled(false);
		v.setSingleLine(false);	
		v.setPadding(10, 0, 10, 0);
		ScrollView sr = new ScrollView(lister);
		sr.setVerticalScrollBarEnabled(true);
		sr.setPressed(false);
		sr.addView(v);

		final MessageBox.DefineDialog dialog = MessageBox.showSimpleInfo(lister);
		dialog.setTitle(newapp.name);
		dialog.addExtraView(sr);
		
		dialog.setRightButtonLst(lister.getString(R.string.cancel), null);
		// After dismissing the dialog, the choice is reported off the UI thread, then getApp runs
		// on the UI thread whether or not the report succeeded; NewSkin items are reported with
		// the skin type and all others with the app type.
		View.OnClickListener importAf = new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				new Thread() {
					@Override
					public void run() {
						super.run();
						if (newapp instanceof NewSkin) {
							try {
								JSONObject json = NewAppManager.generateQueryNewAppsByType(typekin, newapp.id);
								sendJsonAndGetResultJson(json);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							lister.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									NewAppManager.getApp(lister, newapp);
								}
							});
						} else {
							try {
								JSONObject json = NewAppManager.generateQueryNewAppsByType(typeApp, newapp.id);
								sendJsonAndGetResultJson(json);
							} catch (Exception e) {
								e.printStackTrace();
							}
							lister.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									NewAppManager.getApp(lister, newapp);
								}
							});
						}
					}
				}.start();
			}
		};
		
		dialog.setLeftButtonLst(lister.getString(R.string.download), importAf);
		dialog.show();
	}
	
	
	/**
	 * Static variant keyed by "Aid"; its local variables shadow the fields, so mDeviceId and
	 * mDesCode are left unchanged.
	 */
	static JSONObject generateQueryNewAppsByType(String type, int skinId) throws JSONException {

		if (mContext == null)
			mContext = FileLister.getInstance();
		String mDeviceId = FeUtil.getUniqueDeviceId(mContext);

		String currentVersion = String.valueOf(FePackage.getVersionCode("obbetra.filexpert", mContext.getPackageManager()));

		JSONObject json = new JSONObject();

		json.put("Version", currentVersion);
		json.put("Name", mDeviceId);
		json.put("Channel", DIS_CHANNEL);
		json.put("Aid", skinId);

		DES mydes = new DES("FileXpert");
		String mDesCode = mydes.encrypt(mDeviceId);

		JSONObject resJson = new JSONObject();

		resJson.put("Type", type);
		resJson.put("Code", mDesCode);
		resJson.put("Data", json);

		return resJson;
	}
	
	/**
	 * Only builds the MarketInstall envelope; the caller must send it.
	 */
	public static JSONObject reportPackageSuccessfulInstalled(int id) throws JSONException {
		String mDeviceId = FeUtil.getUniqueDeviceId(mContext);

		JSONObject json = new JSONObject();

		json.put("Name", mDeviceId);
		json.put("Language", FileLister.getInstance().getString(R.string.language));
		json.put("Aid", id);

		DES mydes = new DES("FileXpert");
		String mDesCode = mydes.encrypt(mDeviceId);

		JSONObject resJson = new JSONObject();

		resJson.put("Type", "MarketInstall");
		resJson.put("Code", mDesCode);
		resJson.put("Data", json);
		return resJson;
	}
	
	/**
	 * True when at least one activity resolves the bare action with MATCH_DEFAULT_ONLY.
	 */
	public static boolean isIntentAvailable(Context context, String action) {  
	    final PackageManager packageManager = context.getPackageManager();  
	    final Intent intent = new Intent(action);  
	    List<ResolveInfo> lists =  
	            packageManager.queryIntentActivities(intent,  
	                    PackageManager.MATCH_DEFAULT_ONLY);  
	    return lists.size() > 0;  
	} 
	

	
	/**
	 * Performs the network request on the calling thread and returns one page of items, or an
	 * empty list after any failure.
	 */
	public List<NewApp> getResult(){
		
		List<NewApp> newApps = new ArrayList<NewApp>();
		String oldStartIndex = startIndex;
		try {
			JSONObject json = generateQueryNewApp(startIndex);
			
			JSONObject apps = NewAppManager.sendJsonAndGetResultJson(json);
			
			if (apps.getString("Status").equals("success")) {
				JSONObject dataObj = apps.getJSONObject("Data");
				
				
				// getInt throws when "End" is missing, which sends the whole call to the catch
				// below.
				String endIndex = String.valueOf(dataObj.getInt("End"));
				if (endIndex != null){
					startIndex = endIndex;
				}
				
				
				if (dataObj.has("App")) {
					JSONArray actArray = dataObj.getJSONArray("App");
					
					int appLength = actArray.length();
					
					if (actArray != null) {
						for (int index = 0; index < appLength; index++) {
							JSONObject obj = (JSONObject) actArray.get(index);
							JSONObject real = obj.getJSONObject("Info");
							
							// Entries with OpenMarket 1 are dropped when the market app is
							// missing; entries with any other value are kept.
							if (real.getInt("OpenMarket") != 1 || FePackage.isPackageInstalled("com.android.vending", mContext.getPackageManager())) {
								NewApp act = new NewApp();

								// Every key read here must be present; one missing key throws and
								// discards the whole page.
								act.name = real.getString("Name");
								act.packageName = real.getString("Package");
								act.apkUrl = real.getString("ApkUrl");
								act.iconUrl = real.getString("IconUrl");
								act.versionName = real.getString("VersionName");
								act.size = real.getString("Size");
								act.des = real.getString("Des");
								act.id = real.getInt("Id");
								act.marketUrl = real.getBoolean("MarketUrl");
								act.recordInstall = real.getBoolean("Install");
								act.versionNumber = real.getInt("VersionNumber");
								act.author = real.getString("Author");
								act.openMarket = real.getInt("OpenMarket");

								newApps.add(act);
							}
						}
					}
				}
				

				// Skins are flat objects without the "Info" wrapper and carry fewer fields than
				// apps.
				if (dataObj.has("Skin")) {
					JSONArray skinArray = dataObj.getJSONArray("Skin");
					
					int skinLength = skinArray.length();
					
					if (skinArray != null) {
						for (int index = 0; index < skinLength; index++) {
							JSONObject obj = (JSONObject) skinArray.get(index);
							if (obj.getInt("OpenMarket") != 1 || FePackage.isPackageInstalled("com.android.vending", mContext.getPackageManager())) {
								NewSkin news = new NewSkin();
								news.name = obj.getString("Name");
								news.packageName = obj.getString("Package");
								news.apkUrl = obj.getString("ApkUrl");
								news.iconUrl = obj.getString("IconUrl");
								news.updateCode = obj.getString("UpdateCode");
								news.id = obj.getInt("Id");
								
								
								news.author = obj.getString("Author");
								news.openMarket = obj.getInt("OpenMarket");
								
								
								newApps.add(news);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Clearing the list and restoring the cursor makes the next call ask for the same page
			// again.
			newApps.clear();
			startIndex = oldStartIndex;
		}
		
		return newApps;
	}
	
	

}
