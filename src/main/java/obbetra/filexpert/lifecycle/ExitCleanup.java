/*
 * Releases app-wide state on exit by running three runnables in a fixed order on the calling
 * thread. First services and connections stop, then static UI and session state is reset, then
 * data stores and network clients are closed. Observable.from with forEach and no scheduler runs
 * them synchronously. An exception from one task goes to the error action, which prints it, and
 * the tasks after it are skipped.
 */
package obbetra.filexpert.lifecycle;

import android.content.Context;

import rx.Observable;
import rx.functions.Action1;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.session.SessionHolder;
import obbetra.filexpert.billing.PurchaseManager;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.StorageUtils;
import obbetra.filexpert.model.implement.net.ftp.FtpConnectionManager;
import obbetra.filexpert.model.implement.net.privatecloud.RemoteFileClient;
import obbetra.filexpert.model.implement.net.smb2.SmbManager;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.SafeBoxDatabase;
import obbetra.filexpert.presenter.operation.OperationPresenter;
import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.command.SyncCommands;
import obbetra.filexpert.process.SlaveConnector;
import obbetra.filexpert.stats.StatsReporter;
import obbetra.filexpert.view.activity.copy.CopyStates;
import obbetra.filexpert.view.activity.ftpserver.FtpServerUtil;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;

public class ExitCleanup {

	private Runnable createResetTask() {
		return new Runnable() {
			@Override
			public void run() {
				OperationPresenter.setInstance(null);
				DialogManager.reset();
				FileUtils2.clearTempFiles();
				FeApplication.setEnabled(true);
				FileUtils2.clearDownloadFiles();
				{
					CopyStates.saveCopyState(
							-1, -1, "", "", "");
				}

				// session
				SessionHolder.setSessionToken(null);
				SessionHolder.setEnabled(false);
				PurchaseManager.clearPrices();
			}
		};
	}

	private Runnable createDataTask() {

		return new Runnable() {

			@Override
			public void run() {
				SmbManager.getRoot();
				FtpConnectionManager.disconnectAll();

				{
					DaoManager.clearAll();
					SafeBoxDatabase.release();

				}

				PurchaseManager.reset();

				StorageUtils.deleteThumbCache();

				// The remote client is disconnected only when the sync status is neither running
				// nor waiting, so a sync in progress keeps its connection.
				int status = SyncManager.queryStatus(14594,
						DaoManager.getDeviceDao().getDeviceId());

				if (!SyncManager.isSyncRunning(status)
						&& !SyncManager.isSyncWaiting(status)) {
					RemoteFileClient.disconnect();
				}
			}
		};
	}

	private Runnable createServiceStopTask(final Context context) {

		return new Runnable() {
			@Override
			public void run() {
				OperationIntents.startClearQueue();
				FtpServerUtil.stopFtpServer(context);
				SlaveConnector.disconnect();

				StatsReporter.reportUseTime(context);

				SyncCommands.startSyncService();
			}
		};
	}

	public void runCleanup(final Context context) {

		// The array order is the run order: services stop before state is reset and stores are
		// closed.
		Observable.from(new Runnable[] { createServiceStopTask(context),
				createResetTask(), createDataTask() }).forEach(
				new Action1<Runnable>() {
					@Override
					public void call(Runnable t) {
						if (t != null) {
							t.run();
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable t) {
						t.printStackTrace();
					}
				});
	}

}
