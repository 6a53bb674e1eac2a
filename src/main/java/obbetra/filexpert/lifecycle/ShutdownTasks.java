/*
 * Tears down app-wide state at exit by running three tasks in a fixed order. The first stops the
 * paste queue, FTP server, slave process and HTTP client. The second resets static session, path,
 * copy and billing state. The third closes SMB, FTP and device connections, databases and the
 * thumbnail cache. runCleanup passes the tasks through an Observable with no scheduler, so they
 * run synchronously on the caller's thread.
 */
package obbetra.filexpert.lifecycle;

import android.content.Context;

import rx.Observable;
import rx.functions.Action1;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.state.SessionState;
import obbetra.filexpert.util2.StoragePaths;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.billing.BillingHelper;
import obbetra.filexpert.common.HttpClient;
import obbetra.filexpert.model.implement.net.ftp.FtpConnectionManager;
import obbetra.filexpert.model.implement.net.privatecloud.DeviceClient;
import obbetra.filexpert.model.implement.net.smb.SmbHelper;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.presenter.operation.FileOperationPresenter;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.presenter.sync.command.SyncCommands;
import obbetra.filexpert.process.SlaveClient;
import obbetra.filexpert.view.activity.copy.CopyStates;
import obbetra.filexpert.view.activity.ftpserver.FtpServerUtil;
import obbetra.filexpert.view.customview.dialog.DialogManager;

public class ShutdownTasks {

    public void runCleanup(final Context ctx) {
        // If a task throws, the error action prints the exception and the sequence ends, so the
        // tasks after it do not run.
        Observable.from(new Runnable[]{buildStopTask(ctx), buildResetTask(), buildReleaseTask()})
                .forEach(new Action1<Runnable>() {
                    @Override
                    public void call(Runnable run) {
                        if (run != null) run.run();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    private Runnable buildStopTask(final Context ctx) {
        return new Runnable() {
            @Override
            public void run() {
                // This step runs before the release task below, so these services are stopped
                // before their connections and DAOs are closed.
                OperationIntents.startClearQueue();
                FtpServerUtil.stopFtpServer(ctx);
                SlaveClient.stopSlave();
                HttpClient.release(ctx);
                SyncCommands.startSyncCommand();
            }
        };
    }

    private Runnable buildResetTask() {
        return new Runnable() {
            @Override
            public void run() {
                // Clears singletons and session data held in static fields; the session token is
                // dropped before the session is disabled, and the exiting flag is set between
                // clearing and resetting the storage paths.
                FileOperationPresenter.setInstance(null);
                DialogManager.reset();
                StoragePaths.clearPaths();
                FeApplication.setExiting(true);
                StoragePaths.resetPaths();
                CopyStates.saveCopyState(-1, -1, "", "", "");
                SessionState.setSessionToken(null);
                SessionState.setEnabled(false);
                BillingHelper.clearProducts();
            }
        };
    }

    private Runnable buildReleaseTask() {
        return new Runnable() {
            @Override
            public void run() {
                // Closes network sessions and database handles, and clears the thumbnail cache
                // last.
                SmbHelper.clearSessions();
                FtpConnectionManager.disconnectAll();
                DaoManager.closeDaos();
                DeviceClient.disconnect();
                SafeBoxDatabase.release();
                BillingHelper.reset();
                StorageUtils.clearThumbnailCache();
            }
        };
    }

}
