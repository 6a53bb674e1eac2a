/*
 * Handles WebView download requests. When a URL's query carries a filexpert key, the code reports
 * the request to the update server on a side thread and may open a store page instead of
 * downloading. Other downloads run in a BackgroudTask. download probes range support through
 * HttpProcess, splits the file into contiguous byte ranges of one temp file, and runs a
 * DownloadThread per range. It polls the workers once a second to update the dialog and returns
 * true only when the known length was fully received; onEnd then installs the file. Per-download
 * state lives in instance fields, so a second onDownloadStart overwrites what a running download
 * later reads.
 */
package obbetra.filexpert.pagertab.pagedata.webbrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import valvolio.java.BackgroudTask.BackgroudCallbacks;
import valvolio.java.BackgroudTask.BackgroudTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.FeUpdater;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.newapp.NewAppManager;
import obbetra.filexpert.util.DES;

public class Downloader implements DownloadListener {

    /**
     * Upper bound on workers: download clamps any requested count to threadNums, which defaults to
     * this.
     */
    public static final int DEFAULT_DOWNLOAD_THREAD_COUNT = 5;
    /**
     * Read buffer per worker: 64 KiB.
     */
    public static final int DEFAULT_DOWNLOAD_BUF_SIZE = 64 * 1024;


    /**
     * Workers of the current download; download clears it before filling it again.
     */
    private List<DownloadThread> threads;
    private Activity ctx;

    // current thread nums
    private int threadNums;

    // buffer size of each thread
    private int bufSize;
    /**
     * contentLength, fname and url are copied from onDownloadStart and read later by the
     * background task.
     */
    private long contentLength;
    private String fname;
    private String url;

    /**
     * Temp file path, set by download and read by onEnd to install the result.
     */
    private String sFullFileName;
    /**
     * Query parameters of the most recent download URL, rebuilt by parseQueryString.
     */
    private HashMap<String, String> qMap = new HashMap<String, String>();

    public Downloader(Activity context) {
        ctx = context;
        threadNums = DEFAULT_DOWNLOAD_THREAD_COUNT;
        bufSize = DEFAULT_DOWNLOAD_BUF_SIZE;
        threads = new ArrayList<DownloadThread>();
    }

    public Downloader(Activity context, int nums) {
        ctx = context;
        threadNums = nums;
        bufSize = DEFAULT_DOWNLOAD_BUF_SIZE;
        threads = new ArrayList<DownloadThread>();
    }

    public Downloader(Activity context, int nums, int bufsize) {
        ctx = context;
        threadNums = nums;
        bufSize = bufsize;
        threads = new ArrayList<DownloadThread>();
    }

    public int getThreadCount() {
        return threadNums;
    }

    public int getBufSize() {
        return bufSize;
    }

    // Parsing the query string and fill the result into a Map object.
    private void parseQueryString(String qstr) {
        // Cleared first so keys from an earlier URL never carry over. Values are not URL-decoded,
        // and a repeated key keeps its last value. For example "a=1&b&c=x=y" gives a→"1", b→"",
        // c→"x".
        qMap.clear();
        if (qstr == null) {
            return;
        }
        String[] keyvalue = qstr.split("&");
        for (String s : keyvalue) {
            String[] data = s.split("=");
            qMap.put(data[0], data.length > 1 ? data[1] : "");
        }
    }

    /**
     * Builds the report body: Type, Code (the encrypted device id) and Data holding Version, Name,
     * Channel and Aid. Falls back to the FileLister instance when no Activity was given.
     */
    private JSONObject generateQueryNewAppsByType(String type, int id) throws JSONException {
        if (ctx == null) {
            ctx = FileLister.getInstance();
        }
        String mDeviceId = FeUtil.getUniqueDeviceId(ctx);
        String currentVersion = String.valueOf(FePackage.getVersionCode("obbetra.filexpert", ctx.getPackageManager()));

        JSONObject json = new JSONObject();
        json.put("Version", currentVersion);
        json.put("Name", mDeviceId);
        json.put("Channel", FeUpdater.DIS_CHANNEL);
        json.put("Aid", id);

        DES des = new DES("YOUR_DES_KEY");
        String mDesCode = des.encrypt(mDeviceId);

        JSONObject resJson = new JSONObject();
        resJson.put("Type", type);
        resJson.put("Code", mDesCode);
        resJson.put("Data", json);

        return resJson;
    }

    // WebView calls this method to report some state about download process.
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {

        // Picks a file name from the URL, Content-Disposition header and MIME type.
        fname = URLUtil.guessFileName(url, contentDisposition, mimetype);
        this.contentLength = contentLength;
        this.url = url;

        try {
            URL u = new URL(url);
            // getQuery returns null for a URL with no query, which leaves qMap empty.
            String qstring = u.getQuery();
            parseQueryString(qstring);
            if (qMap.size() > 0 && qMap.containsKey("filexpert")) {
                // The report runs on its own thread and every failure is swallowed. A missing id
                // makes parseInt throw NumberFormatException, which is also ignored. The server
                // reply is discarded.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            String type = "marketdownload";
                            int id = Integer.parseInt(qMap.get("id"));
                            FeUpdater.sendJsonAndGetResultJson(generateQueryNewAppsByType(type, id));
                        } catch (NumberFormatException e) {
                        } catch (ClientProtocolException e) {
                        } catch (IOException e) {
                        } catch (JSONException e) {
                        }
                    }

                }.start();

                // With mk=1 and a pkg parameter, the user is sent to a store page instead of
                // downloading. If neither branch matches, execution falls through to the normal
                // download.
                if ("1".equals(qMap.get("mk")) && qMap.get("pkg") != null) {
                    String pkg = qMap.get("pkg");
                    // special process for donator
                    if (pkg.equals("com.valvolio.filexpert.donate") && FeUpdater.DIS_CHANNEL.equals("amazon")) {
                        // For the donate package on that distribution channel, the package's store
                        // page opens in a browser view and the download is skipped.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.filexpert.donate"));
                        ctx.startActivity(i);
                        return;
                    }
                    // The store app is detected by its package name; if present, its details page
                    // for pkg opens and the download is skipped.
                    if (FePackage.isPackageInstalled("com.android.vending", ctx.getPackageManager())) {
                        String murl = "market://details?id=" + pkg;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(murl));
                        ctx.startActivity(i);
                        return;
                    }
                }
            }

        } catch (MalformedURLException e) {
        }


        // A MalformedURLException only skips the query handling; the download below still proceeds
        // with the raw url.
        final BackgroudTask downloadTask = new BackgroudTask(
                new BackgroudCallbacks() {
                    @Override
                    public void onStart(BackgroudTask Task) {
                        Task.setDlgTitle(
                                ctx.getString(R.string.downloading_note) + fname,
                                ctx); // set dialog box title
                        Task.setText(ctx.getString(R.string.connecting), ctx);
                    }

                    @Override
                    public void onCancel(BackgroudTask Task) {

                    }

                    @Override
                    public void doWork(BackgroudTask Task) {
                        // Preset to false so the tag reads failure until download returns its
                        // result.
                        Task.setTag(false);
                        boolean result = download(url, threadNums, fname, contentLength, Task);
                        Task.setTag(result);
                    }

                    @Override
                    public void onEnd(BackgroudTask Task) {
                        Boolean result = (Boolean) Task.getTag();
                        // The file is installed only when download reported success. ctx is cast
                        // to FileLister, so this path requires the Activity to be a FileLister.
                        if (result) {
                            NewAppManager.install(new File(sFullFileName), (FileLister) ctx);
                        }

                    }
                });

        // 执行异步线程。
        downloadTask.start(ctx);

    }

    public boolean download(String sURL, int iNumOfThread, String sSaveAsName, long contentLength, BackgroudTask task) {
        // The file goes in the temp directory under the guessed name, so a later download with the
        // same name replaces it.
        sFullFileName = FeUtil.getTempDirName() + "/" + sSaveAsName;
        // Clamps the count: asking for 8 with threadNums 5 gives 5, and asking for 0 gives 1.
        if (iNumOfThread > getThreadCount()) {
            iNumOfThread = getThreadCount();
        }
        if (iNumOfThread < 1) {
            iNumOfThread = 1;
        }

        // The pool is sized before the range probe. If the probe drops to a single worker, the
        // extra pool capacity simply stays idle.
        ExecutorService oExecService = Executors
                .newFixedThreadPool(iNumOfThread);// create thread pool
        long lFileLen;
        try {
            // The probe opens a connection; any IOException from it makes download return false.
            if (!HttpProcess.isSupportMultipleThreadDown(sURL)) {
                iNumOfThread = 1;
            }
            lFileLen = contentLength;

            // Worked example: length 10 with 3 workers gives a segment of 3 and a remainder of 1.
            // The ranges are 0-2, 3-5 and 6-9, with the last worker taking the remainder.
            long lFileSegementLen = lFileLen / iNumOfThread;
            long iLeft = lFileLen % iNumOfThread;
            threads.clear();
            // Removes any earlier file so bytes beyond the new length cannot remain; each worker
            // reopens the file in "rw" mode and seeks to its own offset.
            new File(sFullFileName).delete();
            for (int i = 0; i < iNumOfThread; i++) {
                DownloadThread oDownloadThread = new DownloadThread();
                oDownloadThread.setIThreadId(i);
                oDownloadThread.setLStartIndex(i * lFileSegementLen);
                if (i == iNumOfThread - 1) {
                    oDownloadThread
                            .setLEndIndex(((i + 1) * lFileSegementLen) + iLeft
                                    - 1);
                } else {
                    oDownloadThread
                            .setLEndIndex(((i + 1) * lFileSegementLen) - 1);
                }
                oDownloadThread.setSFullFileName(sFullFileName);
                oDownloadThread.setSFileURL(sURL);
                oExecService.execute(oDownloadThread);
                threads.add(oDownloadThread);
            }


            // Polls once a second, summing bytes received and checking the finished flags. Workers
            // set their flag even after an IOException, so the loop ends on failure as well as
            // success.
            boolean finished = true;
            int finish_bytes;
            do {
                finished = true;
                finish_bytes = 0;
                for (DownloadThread dt : threads) {
                    finished = finished && dt.isFinished();
                    finish_bytes += dt.getFinishedBytes();
                }
                // The dialog shows bytes received over the length WebView reported.
                task.setText(ctx.getString(R.string.downloading_note) + finish_bytes + "/" + contentLength, ctx);
                Thread.sleep(1000);
            } while (!finished);
            // An unknown length or a segment that ended early leaves the file short.
            if (lFileLen <= 0 || finish_bytes < lFileLen) {
                return false;
            }


        } catch (IOException ioe) {
            FeUtil.FeLog("Alex - FE Downloader", "download the file failed, IO Exception"
                    + ioe.getMessage());
            ioe.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            FeUtil.FeLog("Alex - FE Downloader", "download the file failed, IO Exception"
                    + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // shutdown stops new tasks but lets running workers finish. After an
            // InterruptedException, the workers keep writing to the file.
            oExecService.shutdown();
        }

        return true;
    }

    /**
     * define the Download thread, which fetches one byte range of the file
     */
    public class DownloadThread implements Runnable {

        /**
         * Bytes this worker has written. Only this worker updates it, and the polling loop in
         * download reads it.
         */
        private AtomicInteger iActualLen = new AtomicInteger(0);

        /**
         * Set at the end of run, after a completed or failed transfer, so the polling loop can
         * stop waiting for this worker.
         */
        private AtomicBoolean bFinished = new AtomicBoolean(false);

        /**
         * Inclusive byte range of the file assigned to this worker.
         */
        private long lStartIndex;
        private long lEndIndex;
        private String sFullFileName;
        private String sFileURL;
        private int iThreadId;

        public int getFinishedBytes() {
            return iActualLen.get();
        }

        public boolean isFinished() {
            return bFinished.get();
        }

        public void setSFileURL(String sFileURL) {
            this.sFileURL = sFileURL;
        }

        public void setSFullFileName(String sFullFileName) {
            this.sFullFileName = sFullFileName;
        }

        public void setLEndIndex(long lEndIndex) {
            this.lEndIndex = lEndIndex;
        }

        public void setLStartIndex(long lStartIndex) {
            this.lStartIndex = lStartIndex;
        }

        public void setIThreadId(int iThreadId) {
            this.iThreadId = iThreadId;
        }

        @Override
        public void run() {

            FeUtil.FeLog("Alex - FE Downloader", "The download thread " + this.iThreadId
                    + " is started at "
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date()));
            FeUtil.FeLog("Alex - FE Downloader", "The download index of " + this.iThreadId
                    + " is " + this.lStartIndex + " to " + this.lEndIndex);

            BufferedInputStream bIn = null;
            RandomAccessFile oSave = null;
            byte[] bBuffer = new byte[getBufSize()];
            try {
                URLConnection oURLCon = HttpProcess.getURLConnection(sFileURL);
                oURLCon.setAllowUserInteraction(true);
                // HTTP ranges are inclusive at both ends, so "bytes=0-2" asks for 3 bytes.
                oURLCon.setRequestProperty("Range", "bytes=" + this.lStartIndex
                        + "-" + this.lEndIndex);

                bIn = new BufferedInputStream(oURLCon.getInputStream());

                oSave = new RandomAccessFile(sFullFileName, "rw");

                // Each worker writes only its own region of the shared file, through its own
                // RandomAccessFile handle.
                oSave.seek(lStartIndex);

                // Reads until the range length (end - start + 1, e.g. 3 for 0..2) has been written
                // or the stream ends early. A short stream leaves the count below the target,
                // which the final check in download reports as failure.
                while (iActualLen.get() < (lEndIndex - lStartIndex + 1)) {
                    int iLen = bIn.read(bBuffer, 0, getBufSize());
                    if (-1 == iLen) {
                        break;
                    }
                    oSave.write(bBuffer, 0, iLen);
                    iActualLen.set(iActualLen.get() + iLen);
                }
            } catch (IOException ioe) {
                FeUtil.FeLog("Alex - FE Downloader", "download the file failed, IO Exception"
                        + ioe.getMessage());
                ioe.printStackTrace();
            } finally {
                if (null != oSave) {
                    try {
                        oSave.close();
                    } catch (IOException e) {
                        FeUtil.FeLog("Alex - FE Downloader",
                                "close input stream of http connection failed, IO Exception"
                                        + e.getStackTrace());
                    }
                }
                if (null != bIn) {
                    try {
                        bIn.close();
                    } catch (IOException e) {
                        FeUtil.FeLog("Alex - FE Downloader",
                                "close input stream of http connection failed, IO Exception"
                                        + e.getStackTrace());
                    }
                }
            }
            // Set after the streams are closed, so the poller sees finished only once this
            // worker's file handle is released.
            bFinished.set(true);
        }
    }

    private static class HttpProcess {
        public static URLConnection getURLConnection(String sURL)
                throws IOException {
            URLConnection oURLCon = null;
            if (null != sURL) {
                // Whitespace in the URL becomes '+', so "a b.apk" is requested as "a+b.apk".
                String s = sURL.replaceAll("\\s", "+");
                URL oURL = new URL(s);
                oURLCon = oURL.openConnection();
            }
            return oURLCon;
        }

        /**
         * Requests the first 1024 bytes and treats a reply longer than 1024 as the range being
         * ignored. An unknown length (-1) counts as supported, and so does a reply of exactly
         * 1024. Reading the content length is what connects.
         */
        public static boolean isSupportMultipleThreadDown(String sURL)
                throws IOException {
            boolean bRet = true;
            URLConnection oURLCon = getURLConnection(sURL);
            // ask for the first 1024 bytes; a longer reply means the range was ignored
            oURLCon.setRequestProperty("Range", "bytes=0-1023");
            if (1024 < oURLCon.getContentLength()) {
                bRet = false;
            }
            // Only HTTP connections are explicitly disconnected after the probe.
            if (oURLCon instanceof HttpURLConnection) {
                ((HttpURLConnection) oURLCon).disconnect();
            }
            return bRet;
        }
    }
}
