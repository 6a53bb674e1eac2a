/*
 * Shows the progress of one download as a notification with a progress bar, and separately
 * performs HTTP downloads into the received-files directory. The constructor builds the
 * notification through init. Each setValue call re-posts the notification with the current value
 * against the maximum last given to setMax, so name and info text changes only show up at the next
 * setValue. handleDownload streams the response in 4096-byte chunks and reports to whatever
 * ProgressUpdater it is given, which may be this object. Afterwards
 * setPendingIntentWhenDownloadFinished attaches an open-the-file action, and clear removes the
 * notification.
 */
package obbetra.filexpert.task;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import obbetra.filexpert.R;
import obbetra.filexpert.notificationbar.ProgressUpdater;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.util.NetworkUtil;

public class DownloadProgressTask implements ProgressUpdater {


     /* -------------- Download Module ------------ */

    private static final int BUFFER = 4096;

    /**
     * Shared by all instances; each instance takes the next value as its notification id, so
     * parallel downloads get separate notifications.
     */
    private static int DOWNLOAD_ID = 0;

    private NotificationManager mNotificationManager;

    private RemoteViews mRemoteViews;

    private Notification notification;

    private int mProgress = 0;
    private int mProgressMax = 0;
    private Intent mIntent;
    private PendingIntent mPendingIntent;
    private String filePath;

    private int NOTIFICATION_ID;

    public DownloadProgressTask(String filePath, Activity activity, String apkinfo) {
        init(activity, apkinfo);
        this.filePath = filePath;
    }

    /* Inits the progress notification. */
    public void init(Activity activity, String apkinfo) {
        // The id is taken before anything is posted, so the setValue(0) at the end of init already
        // posts under it.
        this.NOTIFICATION_ID = DOWNLOAD_ID++;
        // 1.根据Context获取NotificationManager
        mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // 2.构造一个Notification对象
        notification = new Notification();

        // 3.设置notification的图标等:
        notification.icon = R.drawable.img_download_notify_icon;
        // The ticker and the title line both show apkinfo until setName replaces the title.
        notification.tickerText = apkinfo;

        // 4.设置notification中的View:
        mRemoteViews = new RemoteViews(activity.getPackageName(), R.layout.progressbar_notification);
        mRemoteViews.setImageViewResource(R.id.image, R.drawable.img_download_notify_icon);
        setName(apkinfo);
        setValue(0);
    }

    @Override
    public void setMax(int max) {
        // Only stores the maximum; the bar is redrawn with it on the next setValue.
        this.mProgressMax = max;
    }

    @Override
    public void setValue(int max, int value) {

    }

    @Override
    public void setValue(int value) {
        this.mProgress = value;
        notifyNotation();
    }

    /**
     * Notifies notation.
     */
    public void notifyNotation() {
        // The bar is determinate, drawn as mProgress out of mProgressMax.
        mRemoteViews.setProgressBar(R.id.progressBar, this.mProgressMax, this.mProgress, false);
        notification.contentView = mRemoteViews;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Set PendingIntent When Download Finished
     */
    public void setPendingIntentWhenDownloadFinished(Context context) {
        // The content intent is attached only when the file exists at filePath, and it reaches the
        // shown notification only on the next notify, for example through setValue.
        if (new File(this.filePath).exists()) {
            mIntent = new Intent(Intent.ACTION_VIEW);
            File file = new File(this.filePath);
            Uri uri = Uri.fromFile(file);
            mIntent.setDataAndType(uri, FileOperator.getContentType(file));
            mPendingIntent = PendingIntent.getActivity(context, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = mPendingIntent;
        }
    }

    @Override
    public void clear() {
        // Cancels only this instance's notification id.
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


    /**
     * 执行下载工作
     *
     * @throws java.lang.IllegalStateException
     * @throws java.io.IOException
     */
    public boolean handleDownload(String name, String url, long len, ProgressUpdater pu)
            throws IllegalStateException, IOException {
        // Returns false without any network call when the target path would leave the
        // received-files directory. Otherwise the result is false on no response, a non-200
        // status, or any exception while copying, and true in every other case.
        boolean result = true;
        // 更新progress
        if (pu != null) {
            pu.setName(name);
            // The maximum is the expected length narrowed to int, and progress values are byte
            // counts, so the bar fills in bytes.
            pu.setMax((int) len);
        }
        File storageFile = new File(FeUtil.getReceivedFilesDirName() + "/" + name);
        if (!isInsideDir(new File(FeUtil.getReceivedFilesDirName()), storageFile)) {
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
            InputStream input = new BufferedInputStream(response.getEntity().getContent());
            OutputStream output = new BufferedOutputStream(new FileOutputStream(storageFile));
            try {
                byte[] data = new byte[BUFFER];
                int download_len = 0;  // 保存已下载的文件长度
                int download_precent = 0;  // 保存已下载的文件百分比
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    download_len += count;

                    // 计算下载的百分比
                    int precent = (int) (((double) download_len / len) * 100);

                    // 如果百分比变化，更新一次progress
                    if (pu != null) {
                        // An update is sent only when the whole percent has grown by at least one
                        // since the last update; the 100 branch repeats the final update when more
                        // reads arrive after 100 is reached.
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
                // Any read or write failure marks the result false; the partly written file is
                // left where it is.
                result = false;
            } finally {
                // Both streams are closed in finally, and errors from closing are ignored.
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
        }
        return result;
    }


    /**
     * Compares canonical paths, so "." and ".." parts are resolved first: with dir /sdcard/recv, a
     * name of ../x becomes /sdcard/x and is rejected, and the added separator keeps
     * /sdcard/recv2/x from counting as inside.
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

        // Returns null when the request throws a protocol or I/O error; handleDownload treats null
        // as a failed download.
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
