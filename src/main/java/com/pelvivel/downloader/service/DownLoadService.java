/*
 * Keeps one DownloadManager in a static field so other code reaches it through the static
 * accessors without binding to the service. The manager is created in onCreate, or in
 * onStartCommand if the field is null, and onDestroy stops all downloads and clears the field.
 */
package com.pelvivel.downloader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.download.task.DownloadManager;

public class DownLoadService extends Service
{

    /**
     * Null until onCreate, onStartCommand or setDownloadManager sets it, and null again after
     * onDestroy.
     */
    private static DownloadManager downloadManager;

    public DownLoadService()
    {
    }

    public static DownloadManager getDownloadManager()
    {
        return downloadManager;
    }

    public static void stopDownloader(Context context)
    {
        // A null manager means the service is not running, so no stop request is sent.
        if(context != null && downloadManager != null)
            context.stopService(new Intent(context,DownLoadService.class));
    }

    public static void setDownloadManager(DownloadManager downloadmanager)
    {
        downloadManager = downloadmanager;
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        return  null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        downloadManager.stopAll();
        downloadManager = null ;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onCreate already runs before this, so the field is null here only if
        // setDownloadManager(null) cleared it in between.
        if(downloadManager==null)
            downloadManager = new DownloadManager(this) ;

        return super.onStartCommand(intent, flags, startId);
    }
}
