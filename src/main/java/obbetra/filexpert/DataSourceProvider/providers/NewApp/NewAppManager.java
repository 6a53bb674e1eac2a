/*
 * Fetches a paged catalog of apps and skins from a remote server, caches their icons, and
 * downloads or hands off their installation. A manager built with a Context sets up the icon cache
 * directory. getResult then builds a DES-coded JSON query, posts it through
 * sendJsonAndGetResultJson, moves the shared static startIndex forward and turns the reply into
 * NewApp and NewSkin objects. alertDownload shows a confirmation dialog; its positive button
 * reports the choice on a background thread, then calls getApp on the UI thread. getApp either
 * opens the market details page or streams the APK under a progress dialog and calls install. The
 * static fields mContext, iconDir, startIndex and request_type are shared by all instances and
 * threads.
 */
package obbetra.filexpert.DataSourceProvider.providers.NewApp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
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

import obbetra.filexpert.FEAlertDialog;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.ProgressDlg.ProgressDlgWorker;
import obbetra.filexpert.ProgressDlg.WaitDlgWorker;
import obbetra.filexpert.R;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.Thumbnails.ThumbnailUtils;
import obbetra.filexpert.VfsFileOperator;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.utils.ServerAddress;

public class NewAppManager {
    /**
     * Sent as the request "Type" when reporting an app download; typekin below is the value used
     * for skins.
     */
    private static final String typeApp = "marketdownload";
    private static final String typekin = "skindownload";
    private static final String DIS_CHANNEL = "AndroidMarket";
    /**
     * Replaced by every constructor call; generateQueryNewAppsByType falls back to the FileLister
     * instance while it is still null.
     */
    private static Context mContext = null;
    /**
     * Directory for downloaded icons, named by the last URL segment; deleteCacheDirIfPossibile
     * sets it to null after removing it.
     */
    private static File iconDir = null;
    /**
     * Stays empty until initIconPath runs; while it is empty, getApp saves the APK in the temp dir
     * with an ".apk" suffix.
     */
    public static String skinCachePath = "";
    /**
     * Set only after an APK download succeeds, just before install is called.
     */
    public static NewApp lastAccessdApp = null;
    private final String FE_UI_VERSION = "8";// 新UI Version 为 8
    /**
     * Overwritten on every catalog query with the encrypted device id.
     */
    private static String mDesCode = null;
    private String mDeviceId;
    private static String alertInfo = "";
    private String currentVersion;
    /**
     * Paging cursor sent as "Start"; getResult replaces it with the reply's "End" and restores it
     * if a request fails.
     */
    public static String startIndex = "0";//解析Apps时候标识下次从哪开始
    /**
     * Chooses the "Type" of catalog queries and the tab titles that NewAppViewDataProvider shows.
     */
    public static String request_type = "market";// market 或 plug
    public static List<NewApp> lists = new ArrayList<NewApp>();
    public static int last_selector_index = 0;
    public static boolean autoLoading = true;// 自动加载下一页的开关
    /**
     * Rebuilds the icon cache from scratch on every construction, so icons from an earlier session
     * are never reused.
     */
    public NewAppManager(Context context) {
        mContext = context;
        iconDir = new File(FeUtil.getTempDirName() + "/.market_cache");
        if(iconDir.exists())
            FileOperator.delete(iconDir);
        iconDir.mkdir();
        // If the directory could not be created, the app's own cache dir is used instead and no
        // .nomedia file is written there.
        if (!iconDir.exists()) {
            iconDir = context.getCacheDir();
        } else {//如果market文件夹存在,则将.nomedia写入目录
            // An empty .nomedia file keeps media scanners from indexing the cached icons.
            File nomedia = new File(iconDir, ".nomedia");
            try {
                // Failure is ignored; the cache still works without the marker file.
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 在新的线程中删除图标缓存目录(应用自身的缓存目录除外)
     * @param c context
     */
    public static void deleteCacheDirIfPossibile(final Context c) {
        // The delete runs on its own thread so that the caller never waits on file I/O.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The app's own cache dir, used as the fallback in the constructor, is never
                // deleted here.
                if (null != iconDir && iconDir.exists() && !iconDir.getAbsolutePath().equals(c.getCacheDir().getAbsolutePath())) {
                    FileOperator.delete(iconDir);
                    // null marks that no cache exists; constructing a new manager creates one
                    // again.
                    iconDir = null;
                }
            }
        }.start();
    }

    /**
     * Builds a catalog query without a "Start" field. The envelope holds "Type" (request_type),
     * "Code" (the DES-encrypted device id) and "Data" (version, device id, channel, language, UI
     * version).
     */
    JSONObject generateQueryNewApp() throws JSONException {

        mDeviceId = FeUtil.getUniqueDeviceId(mContext);
        currentVersion = String.valueOf(FePackage.getVersionCode("obbetra.filexpert", mContext.getPackageManager()));
        JSONObject json = new JSONObject();
        json.put("Version", currentVersion);
        json.put("Name", mDeviceId);
        json.put("Channel", DIS_CHANNEL);
        json.put("Language", mContext.getString(R.string.language));
        json.put("UiVersion", FE_UI_VERSION);// FileXpert的UI版本

        DES mydes = new DES("FileXpert");
        mDesCode = mydes.encrypt(mDeviceId);
        JSONObject resJson = new JSONObject();
        resJson.put("Type", request_type);
        resJson.put("Code", mDesCode);
        resJson.put("Data", json);
        return resJson;
    }

    /**
     * Same as the overload above, plus "Start", which getResult fills from the static paging
     * cursor.
     */
    JSONObject generateQueryNewApp(String startIndex) throws JSONException {

        mDeviceId = FeUtil.getUniqueDeviceId(mContext);
        currentVersion = String.valueOf(FePackage.getVersionCode("obbetra.filexpert", mContext.getPackageManager()));
        JSONObject json = new JSONObject();
        json.put("Version", currentVersion);
        json.put("Name", mDeviceId);
        json.put("Channel", DIS_CHANNEL);
        json.put("Language", mContext.getString(R.string.language));
        json.put("UiVersion", FE_UI_VERSION);// FileXpert的UI版本
        json.put("Start", startIndex);//开始的页码

        DES mydes = new DES("FileXpert");
        mDesCode = mydes.encrypt(mDeviceId);
        JSONObject resJson = new JSONObject();
        resJson.put("Type", request_type);
        resJson.put("Code", mDesCode);
        resJson.put("Data", json);
        return resJson;
    }

    public static JSONObject sendJsonAndGetResultJson(JSONObject json) throws ClientProtocolException, IOException,
            JSONException {
        // A null query is returned as null with no network call; otherwise the server reply
        // replaces it.
        if (json != null) {
            json = NetworkUtil.sendJsonAndGetResultJson(json, ServerAddress.getServerAddress(FileLister.getInstance()));
        }
        return json;
    }

    public static Bitmap getIcon(String path) {
        Bitmap bitmap = null;
        try {
            File iconFile = new File(iconDir, path.substring(path.lastIndexOf("/")));
            if (!iconFile.exists()) {
                InputStream is = ThumbnailUtils.getUrl(path);
                FileOutputStream outputStream = new FileOutputStream(iconFile);
                boolean done = false;
                try {
                    FeUtil.moveInputToOutput(is, outputStream, 4096);
                    done = true;
                } finally {
                    VfsFileOperator.closeCloseable(is, outputStream);
                    // A partial download is removed so the next call fetches again instead of
                    // decoding a truncated file.
                    if (!done) {
                        iconFile.delete();
                    }
                }
            }
            // Both a fresh download and an existing cache hit are decoded from the file.
            InputStream in = new FileInputStream(iconFile);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 初始化下载缓存目录
     */
    public static void initIconPath() {
        // 图标和APK下载 目录等
        if (FeUtil.isSDCardInstalled()) {
            // The trailing separator matters because getApp appends the file name directly to this
            // path.
            skinCachePath = FeUtil.getTempDirName() + File.separatorChar + "appCache" + File.separatorChar;
        } else {
            skinCachePath = FileLister.getInstance().getCacheDir().getAbsolutePath() + File.separatorChar;
        }
        File file = new File(skinCachePath);
        if (!file.exists()) {
            file.mkdirs();
        } else if (!file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
        file.deleteOnExit();
    }

    /**
     * 获取app
     *
     * @param lister lister
     * @param app 应用的程序
     */
    public static void getApp(final FileLister lister, final NewApp app) {
        // The market path needs a nonzero openMarket, a package name and the market app installed.
        // Otherwise the APK is downloaded directly. Both paths start an activity with request code
        // 301.
        if (app.openMarket != 0 && app.packageName != null && FePackage.isPackageInstalled("com.android.vending", lister.getPackageManager())) {// openMarket非0表示需要用Market打开
            //上报Market下载记录
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The download report is fire-and-forget on its own thread; failures are
                        // swallowed and do not stop the market page from opening.
                        sendJsonAndGetResultJson(generateQueryNewAppsByType(typeApp, app.id));
                    } catch (Exception e1) {
                    }
                }
            }.start();
            String murl = "market://details?id=" + app.packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // For this distribution channel a fixed web URL is opened instead of the package's
            // details page.
            if ("amazon".equals(FeUpdater.DIS_CHANNEL)) {
                intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.filexpert.donate"));
            } else {
                intent.setData(Uri.parse(murl));
            }
            lister.startActivityForResult(intent, 301);
        } else {// 无法开启market,所以直接下载apk
            final String apkName = app.name;
            final String url = app.apkUrl;
            // Shared by the dismiss listener, which sets it, and the copy loop in write, which
            // polls it.
            final AtomicBoolean cancel = new AtomicBoolean(false);
            final ProgressDlgWorker wait = new ProgressDlgWorker(lister, apkName, "");
            WaitDlgWorker.BackgroundWorker worker = new WaitDlgWorker.BackgroundWorker() {
                @Override
                public void workQuietly() {

                    InputStream input = null;
                    OutputStream output = null;
                    HttpEntity entity = null;
                    boolean result = false;
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    File file = null;
                    // With skinCachePath set the file is skinCachePath + name with no suffix; for
                    // example "My App" becomes "<cache>/My App". Without it the file is "<temp>/My
                    // App.apk".
                    String apkFileName = toFileName(apkName);
                    if (skinCachePath == null || skinCachePath.equals("")) {
                        file = new File(FeUtil.getTempDirName() + "/" + apkFileName + ".apk");
                    } else {
                        file = new File(skinCachePath + apkFileName);
                    }
                    // Removes a leftover file from an earlier download so the stream starts from
                    // an empty file.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.deleteOnExit();
                    try {
                        HttpResponse res = client.execute(get);
                        entity = res.getEntity();
                        // A non-200 status is turned into an IOException, which the handler below
                        // turns into the failure dialog.
                        if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            throw new IOException("HTTP status " + res.getStatusLine().getStatusCode());
                        }
                        input = entity.getContent();
                        output = new FileOutputStream(file);
                        // getContentLength is -1 when the server sends no length, and that value
                        // is passed on as the progress maximum.
                        result = write(wait, input, output, (int) entity.getContentLength(), cancel);
                        // After a cancel the partial file is deleted and the worker returns
                        // quietly, with no failure dialog and no install.
                        if (cancel.get()) {
                            file.delete();
                            return;
                        }
                    } catch (ClientProtocolException e) {
                        Log.e("Download the Apk failed", "ClientProtocolException", e);
                        result = false;
                    } catch (IOException e) {
                        Log.e("Download the Apk failed", "IOException", e);
                        result = false;
                    } catch (Exception e) {
                        Log.e("Download the Apk failed", "Other Exception", e);
                        result = false;
                    } finally {
                        // Releases the connection. Errors here are ignored, including a null
                        // entity when execute itself threw.
                        try {
                            entity.consumeContent();
                            get.abort();
                        } catch (Exception ignored) {

                        }
                        VfsFileOperator.closeCloseable(input, output);
                    }
                    // On success the app is remembered and installation starts; on failure the
                    // partial file is deleted and a warning is shown.
                    if (result) {
                        lastAccessdApp = app;
                        install(file, lister);
                    } else {
                        file.delete();
                        // The worker runs off the UI thread, so the dialog is posted to the UI
                        // thread.
                        lister.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                FEAlertDialog.Builder fb = new FEAlertDialog.Builder(lister, lister
                                        .getString(R.string.warning), lister.getString(R.string.down_load_apk_fail));
                                fb.setNeutralButton(lister.getString(R.string.cancel), FeUtil.NOTHING_LISTENER);
                                fb.show();
                            }
                        });
                    }
                }
            };

            // The button has no action of its own; pressing it dismisses the dialog, and the
            // dismiss listener below sets the cancel flag.
            wait.setDlgNegativeButton(lister.getString(R.string.cancel), FeUtil.NOTHING_LISTENER);
            wait.setOnDlgDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    cancel.set(true);
                }
            });
            wait.setBackgroundWorker(worker);
            wait.alertWaitAndWork();
        }
    }

    private static String toFileName(String name) {
        // String.valueOf turns null into "null". Replacing both slash kinds keeps the name inside
        // one directory; for example "a/b\\c" becomes "a_b_c".
        String fileName = String.valueOf(name).replace('/', '_').replace('\\', '_');
        // Names that are only "." or ".." would point to a directory, so they become "_" or "__".
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    // 安装apk
    public static void install(File file, FileLister lister) {
        // Silent install needs the user setting on and root both enabled and executable. Otherwise
        // the system installer is launched through an ACTION_VIEW intent with the APK MIME type.
        if (lister.mSettings.isSlientInstallApk() && RootShell.isRootEnabled() && RootShell.canExecRoot()) {
            boolean installResult = FePackage.installPackageSlient("" + file.getAbsolutePath(), lister, 3);
            if (installResult) {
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
     * Copies the stream in 16 KiB chunks and reports the running total as progress. With full
     * reads, 40000 bytes go 16384, 32768, 40000. The cancel flag is checked before each write; on
     * cancel it returns false and the output stays partial. It returns true at end of stream.
     */
    public static boolean write(ProgressDlgWorker progressWorker, InputStream input, OutputStream output, int max,
                                AtomicBoolean cancel) throws IOException {
        int sum = 0;
        byte[] buffer = new byte[1024 * 16];
        progressWorker.setMax(max);
        for (int read = 0; (read = input.read(buffer)) != -1;) {
            if (cancel.get()) {
                return false;
            }
            output.write(buffer, 0, read);
            sum += read;
            progressWorker.setProgress(sum);
        }
        return true;
    }

    /**
     * 点击下载提示
     * @param lister lister
     * @param newapp 要下载的应用
     * */
    public static void alertDownload(final FileLister lister, final NewApp newapp) {
        String lan;
        // Only the "SimpChinese" language resource gets the Chinese prompt; every other language
        // gets English.
        if (lister.getString(R.string.language).equals("SimpChinese")) {
            lan = "您确定要下载  ";
        } else {
            lan = "Are you sure you want to download ";
        }
        // Entries with no description, such as skins, show the generic skin_info text instead.
        if (newapp.des == null) {
            String infos = lister.getString(R.string.skin_info);
            alertInfo = "\n" + infos + "\n\n" + lan + newapp.name + "?\n\n";
        } else {
            alertInfo = "\n" + newapp.des + "\n\n" + lan + newapp.name + "?\n\n";
        }

        FEAlertDialog.Builder fb = new FEAlertDialog.Builder(lister, newapp.name, "");
        TextView text = new TextView(lister);
        text.setMovementMethod(ScrollingMovementMethod.getInstance());
        text.setText(alertInfo);
        text.setScrollbarFadingEnabled(true);
        text.setTextSize(18);
        text.setEnabled(false);
        text.setSingleLine(false);
        text.setPadding(10, 0, 10, 0);
        ScrollView scroll = new ScrollView(lister);
        scroll.setVerticalScrollBarEnabled(true);
        scroll.setPressed(false);
        scroll.addView(text);
        fb.setView(scroll);
        // One listener serves both buttons; only the positive button acts, and cancel simply
        // closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The report is a network call, so it runs on a new thread. getApp is then
                        // posted back to the UI thread because it opens dialogs and starts
                        // activities.
                        new Thread() {// 网络请求,另开辟线程,
                            @Override
                            public void run() {
                                super.run();
                                // Skins are reported with the skin type and everything else with
                                // the app type. getApp runs whether or not the report succeeds.
                                if (newapp instanceof NewSkin) {
                                    try {
                                        sendJsonAndGetResultJson(generateQueryNewAppsByType(typekin, newapp.id));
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
                                            getApp(lister, newapp);
                                        }
                                    });
                                } else {
                                    try {
                                        sendJsonAndGetResultJson(generateQueryNewAppsByType(typeApp, newapp.id));
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                    lister.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            getApp(lister, newapp);
                                        }
                                    });
                                }
                            }
                        }.start();
                        break;
                    default:
                        break;
                }
            }
        };
        fb.setNegativeButton(R.string.cancel, listener);
        fb.setPositiveButton(R.string.download, listener);
        fb.show();
    }

    /**
     * Builds a download report carrying the item id as "Aid". Unlike the catalog query it sends no
     * Language, UiVersion or Start.
     */
    private static JSONObject generateQueryNewAppsByType(String type, int skinId) throws JSONException {
        if (mContext == null) {
            mContext = FileLister.getInstance();
        }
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
     * Builds the "MarketInstall" report for an installed item. It reads the language from the
     * FileLister instance and the device id through mContext.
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
     * True when at least one activity resolves a bare intent with this action under
     * MATCH_DEFAULT_ONLY.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> lists = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return lists.size() > 0;
    }

    /**
     * Fetches one catalog page. A reply whose Status is not "success" gives an empty list and
     * leaves the cursor as it was. Any exception clears the list and puts the saved cursor back,
     * so a retry asks for the same page.
     */
    public List<NewApp> getResult() {

        List<NewApp> newApps = new ArrayList<NewApp>();
        String oldStartIndex = NewAppManager.startIndex;
        try {
            JSONObject json = generateQueryNewApp(NewAppManager.startIndex);
            JSONObject apps = NewAppManager.sendJsonAndGetResultJson(json);
            if (apps.getString("Status").equals("success")) {
                JSONObject dataObj = apps.getJSONObject("Data");
                // The reply's "End" becomes the next request's "Start"; End 20 makes the next
                // query send "20".
                String endIndex = String.valueOf(dataObj.getInt("End"));
                if (endIndex != null) {
                    NewAppManager.startIndex = endIndex;
                }
                if (dataObj.has("App")) {
                    JSONArray actArray = dataObj.getJSONArray("App");// App array
                    int appLength = actArray.length();// App length number
                    if (actArray != null) {
                        for (int i = 0; i < appLength; i++) {
                            JSONObject obj = (JSONObject) actArray.get(i);
                            JSONObject real = obj.getJSONObject("Info");
                            // Entries with OpenMarket 1 are kept only when the market app is
                            // installed; any other value is always kept. App fields are read from
                            // a nested "Info" object.
                            if (real.getInt("OpenMarket") != 1
                                    || FePackage.isPackageInstalled("com.android.vending",
                                    mContext.getPackageManager())) {
                                NewApp act = new NewApp();
                                act.name = real.getString("Name");
                                act.packageName = real.getString("Package");
                                act.apkUrl = real.getString("ApkUrl");
                                act.iconUrl = real.getString("IconUrl");
                                act.versionName = real.getString("VersionName");
                                act.size = real.getString("Size");
                                act.des = real.getString("Des");
                                act.id = real.getInt("Id");
                                // Each listed key must exist; one missing key throws and drops the
                                // whole page through the catch below.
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
                if (dataObj.has("Skin")) {
                    JSONArray skinArray = dataObj.getJSONArray("Skin");
                    int skinLength = skinArray.length();
                    if (skinArray != null) {
                        for (int i = 0; i < skinLength; i++) {
                            JSONObject obj = (JSONObject) skinArray.get(i);
                            // Skin fields are read straight from the array entry, with no "Info"
                            // wrapper.
                            if (obj.getInt("OpenMarket") != 1
                                    || FePackage.isPackageInstalled("com.android.vending",
                                    mContext.getPackageManager())) {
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
            newApps.clear();
            NewAppManager.startIndex = oldStartIndex;
        }
        return newApps;
    }
}
