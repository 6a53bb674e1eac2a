/*
 * Downloads a set of quick-send items into a target directory, one background thread per item and
 * one notification per download. start creates a WorkerThread for each item, and all of them share
 * the provider that was current when start ran. Each worker builds its own inner
 * DownloadProgressTask and calls handleDownload, which streams the file into the temp directory
 * and then copies it into dirPath. The worker then updates the notification, reports back to
 * QuickSend for received files, and shows a toast. The static DOWNLOAD_ID counter gives each inner
 * progress object its own notification id.
 */
package obbetra.filexpert.task;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.RemoteViews;

import com.valvolio.java.L;
import com.valvolio.quicksend.QuickSend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QkReciveFileDataProvider;
import obbetra.filexpert.dataprovider.quicksend.receivefile.QuickSendReceiveFile;
import obbetra.filexpert.dataprovider.quicksend.sentfile.QkSendFilesDataProvider;
import obbetra.filexpert.notificationbar.ProgressUpdater;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

public class DownloadTask {
    private static final int BUFFER = 4096;
    /**
     * Shared by all DownloadTask instances and all workers; each inner progress object takes the
     * next value, so concurrent downloads post under different notification ids.
     */
    private static int DOWNLOAD_ID = 0;
    private FileLister mLister;
    private Set<?> fileList;
    /**
     * Defaults to the received-files directory; the three-argument constructor replaces it.
     */
    private String dirPath = FeUtil.getReceivedFilesDirName();

    public DownloadTask(FileLister mLister, Set<?> fileList) {
        this.mLister = mLister;
        this.fileList = fileList;
    }

    public DownloadTask(FileLister lister, Set<?> fileList, String dirPath) {
        this.mLister = lister;
        this.fileList = fileList;
        this.dirPath = dirPath;
    }

    public boolean start() {
        // A missing or empty set returns false and starts no thread.
        if (fileList == null || fileList.size() == 0) {
            return false;
        }

        FeDataProvider provider = mLister.getCurrentProvider();

        // start returns true as soon as the threads are launched; it neither waits for them nor
        // collects their results, which appear only as toasts.
        Iterator<?> itor = fileList.iterator();
        while (itor.hasNext()) {
            WorkerThread t = new WorkerThread(provider, itor.next());
            t.start();
        }
        return true;
    }

    class WorkerThread extends Thread {
        private FeDataProvider provider;
        private Object item;

        public WorkerThread(FeDataProvider provider, Object item) {
            this.provider = provider;
            this.item = item;
        }

        @Override
        public void run() {
            try {
                List<String> mItems;
                // Only the two quick-send providers are handled; for any other provider the worker
                // does nothing.
                if (provider instanceof QkReciveFileDataProvider) {

                    mItems = new ArrayList<String>();

                    QkReciveFileDataProvider.QkReceiveLogicFile fileInfo = (QkReciveFileDataProvider.QkReceiveLogicFile) item;

                    // The path joins dirPath and the name with one separator: "/sdcard/recv" or
                    // "/sdcard/recv/" with "a.txt" both give "/sdcard/recv/a.txt". It is used only
                    // for the open-file intent.
                    String filePath = dirPath;
                    if (dirPath.endsWith(File.separator)) {
                        filePath += fileInfo.getName();
                    } else {
                        filePath += File.separator + fileInfo.getName();
                    }
                    DownloadProgressTask p = new DownloadProgressTask(filePath);
                    // A failed download is neither reported received nor shown as saved.
                    boolean ok = handleDownload(fileInfo.getName(), fileInfo.getPath(), fileInfo.getSize(), p);

                    // Only a successful download of an item still marked DOWNLOAD_NOT_READ is
                    // recorded; mItems goes to portReceive even when it is empty.
                    if (ok && fileInfo.getIsDownload() == QuickSendReceiveFile.DOWNLOAD_NOT_READ) {
                        mItems.add(fileInfo.getId());
                    }

                    // The finish text and content intent are set before setValue, because setValue
                    // is the call that re-posts the notification with them.
                    p.setInfo(mLister.getString(R.string.download_finish));
                    p.setPendingIntentWhenDownloadFinished();
                    p.setValue((int) fileInfo.getSize());

                    QuickSend.portReceive(mItems, mLister);

                    ((QkReciveFileDataProvider) provider).changeLocalDownloadTag(fileList, mLister);
                    File file = new File(dirPath, fileInfo.getName());
                    // Success needs both a true result from handleDownload and the file present in
                    // dirPath.
                    if (!ok || !file.exists()) {
                        FeUtil.showToastSafeWay(R.string.operate_failed);
                    } else {
                        FeUtil.showToastSafeWay(mLister.getString(R.string.download_ok_save_as) + dirPath);
                    }

                } else if (provider instanceof QkSendFilesDataProvider) {

                    QkSendFilesDataProvider.QkSendLogicFile fileInfo = (QkSendFilesDataProvider.QkSendLogicFile) item;

                    String filePath = dirPath;
                    if (dirPath.endsWith(File.separator)) {
                        filePath += fileInfo.getName();
                    } else {
                        filePath += File.separator + fileInfo.getName();
                    }
                    DownloadProgressTask p = new DownloadProgressTask(filePath);
                    // Here the result of handleDownload is not used: the notification is removed
                    // and success is judged only by whether the file exists in dirPath.
                    handleDownload(fileInfo.getName(), fileInfo.getPath(), fileInfo.getSize(), p);

                    p.clear();
                    File file = new File(dirPath, fileInfo.getName());
                    if (!file.exists()) {
                        FeUtil.showToastSafeWay(R.string.operate_failed);
                    } else {
                        FeUtil.showToastSafeWay(mLister.getString(R.string.download_ok_save_as) + dirPath);
                    }

                }
            } catch (Exception e) {
                // Any exception in either branch, including a failed cast of the item, is logged
                // by message and ends in the failure toast, and the later steps such as
                // portReceive are skipped.
                L.d("DownloadTask  WorkerThread", e.getMessage());
                FeUtil.showToastSafeWay(R.string.operate_failed);
            }
        }
    }


    /**
     * Notification-backed progress reporter for one worker; it uses the outer mLister as its
     * context and the outer DOWNLOAD_ID counter for its id.
     */
    class DownloadProgressTask implements ProgressUpdater {

        private NotificationManager mNotificationManager;

        private RemoteViews mRemoteViews;

        private Notification notification;

        private int mProgress = 0;
        private int mProgressMax = 0;
        private Intent mIntent;
        private PendingIntent mPendingIntent;
        private String filePath;

        private int NOTIFICATION_ID;

        public DownloadProgressTask(String filePath) {
            init(mLister);
            this.filePath = filePath;
        }

        public void init(Activity activity) {
            this.NOTIFICATION_ID = DOWNLOAD_ID++;
            LayoutInflater mInflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            mInflater.inflate(R.layout.progressbar_notification, null);

            // 1.根据Context获取NotificationManager
            mNotificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // 2.构造一个Notification对象
            notification = new Notification();

            // 3.设置notification的图标等:
            notification.icon = R.drawable.img_qk_download_progress_icon;
            notification.tickerText = activity.getString(R.string.quick_send_download_tip);
            // FLAG_AUTO_CANCEL lets the notification be dismissed when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // 4.设置notification中的View:
            mRemoteViews = new RemoteViews(activity.getPackageName(), R.layout.progressbar_notification);
            mRemoteViews.setImageViewResource(R.id.image, R.drawable.img_qk_download_progress_icon);
            // The title starts as the download tip text; handleDownload later replaces it with the
            // file name through setName.
            setName(activity.getString(R.string.quick_send_download_tip));
            // setValue(0) posts the notification at once, with a maximum of 0 until handleDownload
            // calls setMax.
            setValue(0);
        }

        @Override
        public void setMax(int max) {
            mProgressMax = max;
        }

        @Override
        public void setValue(int max, int value) {

        }

        @Override
        public void setValue(int value) {
            mProgress = value;
            notifyNotation();
        }

        public void notifyNotation() {
            mRemoteViews.setProgressBar(R.id.progressBar, mProgressMax, mProgress, false);
            notification.contentView = mRemoteViews;
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }

        /**
         * Set PendingIntent When Download Finished
         */
        public void setPendingIntentWhenDownloadFinished() {
            // The open-file intent is attached only if the file exists at filePath, and it is
            // shown from the next notify on.
            if (new File(filePath).exists()) {
                mIntent = new Intent(Intent.ACTION_VIEW);
                File file = new File(filePath);
                Uri uri = Uri.fromFile(file);
                mIntent.setDataAndType(uri, FileOperator.getContentType(file));
                mPendingIntent = PendingIntent.getActivity(mLister, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentIntent = mPendingIntent;
            }
        }

        @Override
        public void clear() {
            mNotificationManager.cancel(NOTIFICATION_ID);
        }

        @Override
        public void setInfo(String info) {
            mRemoteViews.setTextViewText(R.id.tv_progress_tip, info);
        }

        @Override
        public void setToast(String text) {
            FeUtil.showToastSafeWay(text);
        }

        @Override
        public void setName(String filename) {
            mRemoteViews.setTextViewText(R.id.tip, filename);
        }

        @Override
        public void setIcon(int iconId) {

        }

        @Override
        public void setContentIntent(PendingIntent mIntent) {

        }


    }

    /**
     * 执行下载工作
     *
     * @throws IllegalStateException
     * @throws IOException
     */
    public boolean handleDownload(String name, String url, long len,
                                  ProgressUpdater pu) throws IllegalStateException,
            IOException {
        // Returns false without touching the network when the name would leave the temp directory.
        // Otherwise the file is streamed into the temp directory and, only if that finished
        // without an exception, copied into dirPath. True is returned only when the copy call did
        // not throw.
        boolean result = true;
        // 更新progress
        if (pu != null) {
            pu.setName(name);
            pu.setMax((int) len);
        }
        // The temp folder is created first so that the FileOutputStream below has a directory to
        // write into.
        FeUtil.createTempFolderIfNotExisted();
        File storageFile = new File(FeUtil.getTempDirName() + "/" + name);
        // Same canonical-prefix check as in DownloadProgressTask, here against the temp directory.
        if (!isInsideDir(new File(FeUtil.getTempDirName()), storageFile)) {
            return false;
        }
        HttpResponse response = doHttpExecution(url);
        if (response == null) {
            result = false;
        } else if (response.getStatusLine().getStatusCode() != 200) {
            // 与服务器连接失败
            response.getEntity().consumeContent(); // not used so needs to be
            // closed
            result = false;
        } else {
            InputStream input = new BufferedInputStream(response.getEntity()
                    .getContent());
            OutputStream output = new BufferedOutputStream(new FileOutputStream(
                    storageFile));
            try {
                byte[] data = new byte[BUFFER];
                int download_len = 0; // 保存已下载的文件长度
                int download_precent = 0; // 保存已下载的文件百分比
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    download_len += count;

                    // 计算下载的百分比
                    int precent = (int) (((double) download_len / len) * 100);

                    // 如果百分比变化，更新一次progress
                    if (pu != null) {
                        // An update fires only when the percent has risen by at least one; the 100
                        // branch repeats the last update for reads that arrive after 100.
                        if (precent - download_precent >= 1) {
                            download_precent = precent;
                            pu.setValue(download_len);
                            pu.setInfo(precent + "%");
                        } else if (precent == 100) {
                            download_precent = precent;
                            pu.setValue(download_len);
                            pu.setInfo(precent + "%");
                        }
                    }
                }
            } catch (Exception e) {
                // A read or write failure leaves the partial temp file in place and skips the copy
                // below.
                result = false;
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }

                    if (output != null) {
                        output.close();
                    }
                } catch (final IOException e) {
                }
            }
            if (result) {
                // move the finished download from the temp dir to the target dir
                result = false;
                try {
                    // The file is copied by name from the temp directory into dirPath; the temp
                    // copy is not removed here.
                    FileOperator
                            .localCopyTo(mLister, FeUtil.getTempDirName(), name, dirPath, true, true,
                                    false);
                    result = true;
                } catch (Exception e) {
                }
            }
        }
        return result;
    }


    /**
     * The prefix gets a trailing separator so that a sibling such as /tmp2/x does not pass as
     * inside /tmp.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * 用HttpGet包含上要下载文件的url进行下载
     *
     * @param serverUrl 指定下载文件的url
     */
    private HttpResponse doHttpExecution(String serverUrl) {

        // Null on a protocol or I/O error; handleDownload treats it as failure without reading any
        // status.
        HttpResponse httpResponse = null;
        final HttpGet httpGet = new HttpGet(serverUrl);
        final HttpClient client = NetworkUtil.getHttpClientBasedOnUrlType(serverUrl);

        try {
            httpResponse = client.execute(httpGet);
        } catch (final ClientProtocolException protocolException) {
            protocolException.printStackTrace();
        } catch (final IOException ioException) {
            ioException.printStackTrace();
        }

        return httpResponse;
    }
}
