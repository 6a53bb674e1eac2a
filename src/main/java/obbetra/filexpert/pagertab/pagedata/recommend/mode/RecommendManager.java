package obbetra.filexpert.pagertab.pagedata.recommend.mode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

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
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.util.RootShell;
import obbetra.filexpert.VfsFileOperator;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp.NewAppManager;
import obbetra.filexpert.progressdlg.ProgressDlgWorker;
import obbetra.filexpert.progressdlg.WaitDlgWorker;
import obbetra.filexpert.thumbnail.ThumbnailUtils;
import obbetra.filexpert.util.DES;
import obbetra.filexpert.util.MessageBox;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.ServerAddress;

public class RecommendManager {

    private static final String DIS_CHANNEL = "AndroidMarket";
    private static final String typeApp = "marketdownload";
    private static final String FE_UI_VERSION = "8";

    /**
     * Paging offset sent as Start; getResult replaces it with the server's End value after each
     * successful page.
     */
    public static String startIndex = "0";
    public static String request_type = "market";
    /**
     * Shared results rebuilt on every getResult call; a failed call leaves both lists empty.
     */
    public static List<Recommend> recommendLists = new ArrayList<Recommend>();
    public static List<Recommend.Topn> topnLists = new ArrayList<Recommend.Topn>();
    /**
     * Set just before a downloaded APK is handed to install.
     */
    public static Recommend lastAccessdApp;

    private static String mDesCode;
    private String mDeviceId;
    private String currentVersion;

    /**
     * Static, so the most recently built manager's context serves all static helpers.
     */
    private static Context mContext;
    private static File iconDir;

    public static boolean autoLoading = true;
    /**
     * APK download folder set by initIconPath; while it is empty, getRecommend saves to the temp
     * dir instead.
     */
    public static String skinCachePath = "";

    /**
     * Any old icon cache is deleted first, so icons are fetched again each time a manager is
     * built.
     */
    public RecommendManager(Context context) {
        super();
        mContext = context;
        iconDir = new File(FeUtil.getTempDirName() + "/.market_cache");
        if (iconDir.exists()) {
            FileOperator.delete(iconDir);
        }
        iconDir.mkdir();

        // If the folder could not be made, icons go to the app cache dir, which
        // deleteCacheDirIfPossibile then leaves alone; .nomedia is only created in the custom
        // folder.
        if (!iconDir.exists()) {
            iconDir = context.getCacheDir();
        } else {
            File nomedia = new File(iconDir, ".nomedia");
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Deletes the icon cache off the UI thread, but only when it is the custom folder and not the
     * app cache dir used as fallback; iconDir is then set to null.
     */
    public static void deleteCacheDirIfPossibile(final Context c) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (iconDir != null && iconDir.exists() && !iconDir.getAbsolutePath().equals(c.getCacheDir().getAbsolutePath())) {
                    FileOperator.delete(iconDir);
                    iconDir = null;
                }
            }
        }.start();
    }

    /**
     * Builds the paged query. Version, device id, channel, language, UI version and the start
     * offset go in Data, and the device id, DES-encrypted with a fixed key, goes in Code. It also
     * stores the id, version and code in fields and needs mContext to be set.
     */
    JSONObject generateQueryRecommend(String startIndex) throws JSONException {
        mDeviceId = FeUtil.getUniqueDeviceId(mContext);
        currentVersion = String.valueOf(FePackage.getVersionCode("obbetra.filexpert",
                mContext.getPackageManager()));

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
     * Posts the query to the service address and returns the parsed reply; a null query returns
     * null with no network call.
     */
    public static JSONObject sendJsonAndGetResultJson(JSONObject json) throws ClientProtocolException,
            IOException, JSONException {
        String addr = null;
        FileLister main = FileLister.getInstance();

        if (json != null) {
            addr = ServerAddress.getServiceAddress(main);
            JSONObject result = NetworkUtil.sendJsonAndGetResultJson(json, addr);
            return result;
        } else {
            return json;
        }
    }

    /**
     * Returns the icon for a URL and caches it in iconDir under the part after the last slash, so
     * a path ending in /img/a.png is stored as a.png. A partial download is deleted before the
     * rethrow, and a cached file that fails to decode is removed so the next call fetches it
     * again. A path without a slash or any other failure returns null.
     */
    public static Bitmap getIcon(String path) {
        Bitmap bitmap = null;
        try {
            File iconFile = new File(iconDir, path.substring(path.lastIndexOf("/")));
            if (!iconFile.exists()) {
                try {
                    FeUtil.moveInputToOutput(ThumbnailUtils.getUrl(path),
                            new FileOutputStream(iconFile), 4096);
                } catch (Exception e) {
                    iconFile.delete();
                    throw e;
                }
            }
            FileInputStream iconIn = new FileInputStream(iconFile);
            try {
                bitmap = BitmapFactory.decodeStream(iconIn);
            } finally {
                iconIn.close();
            }
            if (bitmap == null) {
                iconFile.delete();
            }
        } catch (Exception e) {
            FeUtil.FeLog("Load icon failed", "Exception", e);
        }

        return bitmap;
    }

    /**
     * Picks the APK download folder used by getRecommend: an appCache folder in the temp dir when
     * the SD card is present, or else the app cache dir. A plain file at that path is replaced by
     * a directory.
     */
    public static void initIconPath() {
        if (FeUtil.isSDCardInstalled()) {
            skinCachePath = FeUtil.getTempDirName() + File.separatorChar + "appCache"
                    + File.separatorChar;
        } else {
            skinCachePath = FileLister.getInstance().getCacheDir().getAbsolutePath();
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
     * Static query builder for single-item requests: type picks the server action and Aid carries
     * the item id. It falls back to the FileLister instance when no manager has set mContext, and
     * it uses locals so the instance fields are left untouched.
     */
    static JSONObject generateQueryRecommendsByType(String type, int skinId) throws JSONException {
        if (mContext == null) {
            mContext = FileLister.getInstance();
        }

        String mDeviceId = FeUtil.getUniqueDeviceId(mContext);
        String currentVersion = String.valueOf(FePackage.getVersionCode("obbetra.filexpert",
                mContext.getPackageManager()));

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
     * The market branch runs only when the item asks for it, has a package name and the
     * com.android.vending package is installed. It sends a typeApp query in the background,
     * ignores any error, and opens the details page with request code 301. Otherwise the APK is
     * downloaded directly.
     */
    public static void getRecommend(final FileLister lister, final Recommend app) {
        if (app.openMarket != 0 && app.packageName != null
                && FePackage.isPackageInstalled("com.android.vending", lister.getPackageManager())) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        JSONObject json = generateQueryRecommendsByType(typeApp, app.id);
                        sendJsonAndGetResultJson(json);
                    } catch (Exception e) {
                    }
                }
            }.start();

            String murl = "market://details?id=" + app.packageName;
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(murl));
            lister.startActivityForResult(i, 301);
        } else {
            final String apkName = app.name;
            final String url = app.apkUrl;
            // Set when the progress dialog is dismissed; write checks it after each read.
            final AtomicBoolean cancel = new AtomicBoolean(false);
            final ProgressDlgWorker wait = new ProgressDlgWorker(lister, apkName, "");

            WaitDlgWorker.BackgroundWorker worker = new WaitDlgWorker.BackgroundWorker() {
                @Override
                public void workQuietly() {
                    InputStream in = null;
                    FileOutputStream out = null;
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpEntity entity = null;
                    boolean success = false;
                    String path;
                    // When skinCachePath is set the file is named apkName with no .apk suffix;
                    // otherwise it is saved in the temp dir as apkName.apk.
                    if ((skinCachePath != null) && (!skinCachePath.equals(""))) {
                        path = new File(skinCachePath, apkName).getPath();
                    } else {
                        path = FeUtil.getTempDirName() + "/" + apkName + ".apk";
                    }
                    // Names that contain a slash or the platform separator, or that equal . or ..,
                    // are rejected so the path stays in the target folder. For such names nothing
                    // on disk is touched and the try fails at once.
                    final boolean validName = isPlainFileName(apkName);
                    File file = new File(path);
                    if (validName) {
                        if (file.exists()) {
                            file.delete();
                        }
                        file.deleteOnExit();
                    }

                    try {
                        if (!validName) {
                            throw new IOException("Invalid apk name: " + apkName);
                        }
                        HttpResponse res = client.execute(get);
                        entity = res.getEntity();
                        // Any status other than 200 counts as a failure before anything is
                        // written.
                        if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            throw new IOException("HTTP status " + res.getStatusLine().getStatusCode());
                        }
                        in = entity.getContent();
                        FileOutputStream fileOut = out = new FileOutputStream(file);
                        // The content length sets the progress maximum; Apache reports a negative
                        // value when the length is unknown.
                        success = write(wait, in, fileOut, (int) entity.getContentLength(), cancel);
                        // A cancelled download returns with no install and no error dialog; the
                        // finally block still releases the connection and closes the streams.
                        if (cancel.get()) {
                            file.delete();
                            return;
                        }
                    } catch (ClientProtocolException e) {
                        FeUtil.FeLog("Download the Apk failed", "ClientProtocolException", e);
                    } catch (IOException e) {
                        FeUtil.FeLog("Download the Apk failed", "IOException", e);
                    } catch (Exception e) {
                        FeUtil.FeLog("Download the Apk failed", "Other Exception", e);
                    } finally {
                        // Errors while releasing the connection are swallowed so that the streams
                        // below still get closed.
                        try {
                            entity.consumeContent();
                            get.abort();
                        } catch (Exception e) {
                        }
                        VfsFileOperator.closeCloseable(in, out);
                    }

                    // success is true only when the whole body was read to end of stream.
                    if (success) {
                        lastAccessdApp = app;
                        install(file, lister);
                    } else {
                        // The file is removed only for valid names, because an invalid name never
                        // created a file at path.
                        if (validName) {
                            file.delete();
                        }
                        // This runs on the worker thread, so the dialog is posted to the UI
                        // thread.
                        lister.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageBox.DefineDialog dialog = MessageBox.showSimpleInfo(lister,
                                        lister.getString(R.string.warning),
                                        lister.getString(R.string.down_load_apk_fail));

                                dialog.setRightButtonLst(lister.getString(R.string.cancel), null);
                                dialog.setLeftButtonLst(null, null);
                                dialog.show();
                            }
                        });
                    }
                }
            };

            wait.setDlgRightBtn(lister.getString(R.string.cancel), null);
            // Dismissing the dialog only sets the flag; the worker stops at its next chunk and
            // deletes the partial file.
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

    /**
     * For example, "app" passes, while "a/b", "..", null and the empty string fail.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0 && name.indexOf('/') < 0
                && name.indexOf(File.separatorChar) < 0 && !name.equals(".")
                && !name.equals("..");
    }

    /**
     * Installs silently through a root shell only when the setting is on and root is both enabled
     * and usable, and then shows a toast with the result. Otherwise it hands the file to the
     * system package installer with request code 301.
     */
    public static void install(File file, FileLister lister) {
        if (FeApp.getSettings().isSlientInstallApk() && RootShell.isRootEnabled()
                && RootShell.canExecRoot()) {
            if (FePackage.installPackageSlient(file.getAbsolutePath(), lister, 3)) {
                FeUtil.showToastSafeWay("Install app successfully");
            } else {
                FeUtil.showToastSafeWay("Install app failed");
            }
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            lister.startActivityForResult(i, 301);
        }
    }

    /**
     * Copies in to out in 16 KB chunks and shows the running byte count, so reads of 16384 and 500
     * bytes show 16884. It returns true at end of stream. It returns false as soon as cancel is
     * seen after a read, and that chunk is not written.
     */
    public static boolean write(ProgressDlgWorker w, InputStream in, OutputStream out, int max,
            AtomicBoolean cancel) throws IOException {
        byte[] b = new byte[16384];
        int readed;
        int sum = 0;

        w.setMax(max);

        while (true) {
            readed = in.read(b);
            if (readed == -1) {
                return true;
            }

            if (cancel.get()) {
                return false;
            }
            out.write(b, 0, readed);
            w.setProgress(sum += readed);
        }
    }

    /**
     * Sends the typeApp query for the item on a background thread, then calls getRecommend on the
     * UI thread whether or not the query worked.
     */
    public static void alertDownload(final FileLister lister, final Recommend newapp) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    JSONObject json = generateQueryRecommendsByType(typeApp, newapp.id);
                    sendJsonAndGetResultJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lister.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getRecommend(lister, newapp);
                    }
                });
            }
        }.start();
    }

    /**
     * Same flow for a top-list entry, which getRecommend takes as a Recommend.
     */
    public static void alertDownload(final FileLister lister, final Recommend.Topn newapp) {
        new Thread() {
            public void run() {
                super.run();
                try {
                    JSONObject json = generateQueryRecommendsByType(typeApp, newapp.id);
                    sendJsonAndGetResultJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                lister.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getRecommend(lister, newapp);
                    }
                });
            }
        }.start();
    }

    /**
     * Getting result from server.
     */
    public boolean getResult() {

        // Clears both lists and fetches the page at startIndex. On a success status it moves
        // startIndex to the reply's End, so the next call gets the following page. It returns
        // false on any other status or on any exception, and in both cases the lists end up empty,
        // never half filled.
        try {

            if (recommendLists != null) {
                recommendLists.clear();
            }
            if (topnLists != null) {
                topnLists.clear();
            }

            JSONObject json = generateQueryRecommend(startIndex);
            JSONObject apps = NewAppManager.sendJsonAndGetResultJson(json);
            if (apps.getString("Status").equals("success")) {

                JSONObject dataObj = apps.getJSONObject("Data");
                String endIndex = String.valueOf(dataObj.getInt("End"));
                if (endIndex != null) {
                    startIndex = endIndex;
                }

                if (dataObj.has("Topn")) {
                    JSONArray actArray = dataObj.getJSONArray("Topn");
                    int appLength = actArray.length();
                    if (actArray != null) {
                        for (int index = 0; index < appLength; index++) {
                            JSONObject real = ((JSONObject) actArray.get(index))
                                    .getJSONObject("Info");
                            // An entry with OpenMarket 1 is kept only when the com.android.vending
                            // package is installed; any other value keeps the entry.
                            if (real.getInt("OpenMarket") != 1
                                    || FePackage.isPackageInstalled("com.android.vending",
                                            mContext.getPackageManager())) {
                                // Topn is an inner class of Recommend, so a throwaway outer
                                // instance is needed to create it.
                                Recommend.Topn act = (new Recommend()).new Topn();
                                act.id = real.getInt("Id");
                                act.name = real.getString("Name");
                                act.packageName = real.getString("Package");
                                act.apkUrl = real.getString("ApkUrl");
                                act.versionNumber = real.getString("VersionNumber");
                                act.topimg = real.getString("topimg");
                                act.openMarket = real.getInt("OpenMarket");
                                act.appWebURLDesc = real.getString("AppWebURL");
                                topnLists.add(act);
                            }
                        }
                    }
                }

                // Each App entry needs more keys than a Topn entry; a missing key throws, and the
                // catch below then empties both lists.
                if (dataObj.has("App")) {
                    JSONArray skinArray = dataObj.getJSONArray("App");
                    int skinLength = skinArray.length();
                    if (skinArray != null) {
                        for (int index = 0; index < skinLength; index++) {

                            JSONObject obj = ((JSONObject) skinArray.get(index))
                                    .getJSONObject("Info");
                            if (obj.getInt("OpenMarket") != 1
                                    || FePackage.isPackageInstalled("com.android.vending",
                                            mContext.getPackageManager())) {
                                Recommend news = new Recommend();
                                news.id = obj.getInt("Id");
                                news.name = obj.getString("Name");
                                news.size = obj.getString("Size");
                                news.packageName = obj.getString("Package");
                                news.apkUrl = obj.getString("ApkUrl");
                                news.iconUrl = obj.getString("IconUrl");
                                news.author = obj.getString("Author");
                                news.install = obj.getString("Install");
                                news.versionNumber = obj.getString("VersionNumber");
                                news.openMarket = obj.getInt("OpenMarket");
                                // star and price are read as doubles and narrowed to float.
                                news.star = (float) obj.getDouble("star");
                                news.price = (float) obj.getDouble("price");
                                news.downloadCount = obj.getInt("download");
                                news.appWebURLDesc = obj.getString("AppWebURL");

                                recommendLists.add(news);
                            }
                        }
                    }
                }
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            recommendLists.clear();
            topnLists.clear();
            return false;
        }
    }

}
