/*
 * Turns sync requests into Android service starts: each method fills an Intent with an integer
 * command code under "syncCommandKey" plus its arguments and passes it to startService on the
 * application context, aimed at either SyncService or SyncAssistService. Every method but
 * startDaemonCheck and buildSyncIntent also tags the intent with the sync task's syncFlag. The
 * history variants first rebuild paths from the task's configured local and network roots and
 * stamp the intent with the current time under "historyKey", while the pair variants send the
 * caller's paths unchanged. Nothing here waits for or reports a result; the receiving service does
 * the work.
 */
package obbetra.filexpert.presenter.sync.command;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.regex.Pattern;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.SyncUtils;
import obbetra.filexpert.presenter.sync.service.SyncAssistService;
import obbetra.filexpert.presenter.sync.service.SyncService;

/**
 * Command codes sent to SyncAssistService here are 4, 5, 12, 13 and 16; those sent to SyncService
 * are 1, 2, 3, 7, 8, 9, 10, 11, 14, 15, 17, 18 and 19, with 7 shared by both upload methods and 9
 * by both single-path download methods. A new or changed code must match what the target service
 * dispatches on.
 */
public class SyncCommands {

    /**
     * Read once when the class is initialised, so FeApplication.getInstance() must already return
     * the application by the first call into this class; a null here makes every method throw
     * NullPointerException at startService.
     */
    private static final Context appContext = FeApplication.getInstance();

    /**
     * 启动同步服务
     */
    public static void startSyncService() {
        // Shares buildSyncIntent, so starting the service here and any other user of the built
        // intent send the same command 3.
        appContext.startService(buildSyncIntent());
    }

    /**
     * 启动辅助同步服务
     */
    public static void startAssistSync(int syncFlag) {
        Intent intent = new Intent(appContext, SyncAssistService.class);
        intent.putExtra("syncCommandKey", 13);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startAssistPeriod(int intervalIndex, int syncFlag) {
        Intent intent = new Intent(appContext, SyncAssistService.class);
        intent.putExtra("syncCommandKey", 12);
        // intervalIndex selects an entry of SyncUtils.getIntervals(); an index outside that list
        // throws before any intent is sent. The Serializable cast picks that putExtra overload and
        // throws ClassCastException if the entry is not Serializable.
        intent.putExtra("syncPeriod", (Serializable) SyncUtils.getIntervals().get(intervalIndex));
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startAssistStop(int syncFlag) {
        Intent intent = new Intent(appContext, SyncAssistService.class);
        intent.putExtra("syncCommandKey", 4);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startAssistRetry(int syncFlag){
        Intent intent = new Intent(appContext, SyncAssistService.class);
        intent.putExtra("syncCommandKey", 5);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    /**
     * Sends the path as given, without the root rewriting the history methods apply.
     */
    public static void startAssistWithPath(String localFilePath, int syncFlag) {
        Intent intent = new Intent(appContext, SyncAssistService.class);
        intent.putExtra("syncCommandKey", 16);
        intent.putExtra("localFilePathKey", localFilePath);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    /**
     * Same command 7 as startUploadWithHistory, but the paths go out exactly as passed and no
     * historyKey is added.
     */
    public static void startUploadPair(String localFilePath, String netFilePath,
                                       int syncDirection, int syncFlag) {
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 7);
        intent.putExtra("localFilePathKey", localFilePath);
        intent.putExtra("netFilePathKey", netFilePath);
        intent.putExtra("syncTypeKey", syncDirection);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startUploadWithHistory(String localFilePath, int syncDirection, int syncFlag) {
        // Both roots come from the task's settings for this syncFlag; startDownloadSimple reads
        // them through the Pref getters instead.
        String key = SyncManager.getLocalFileSetting(syncFlag);
        String value = SyncManager.getNetUriSetting(syncFlag);
        // replaceFirst matches key literally. Example: local root /sdcard/Sync, net
        // root /Sync and path /sdcard/Sync/a/b.txt give /a/b.txt, then /sdcard/Sync/a/b.txt and
        // /Sync/a/b.txt. Callers pass paths under the local root.
        String relativeFilePath = localFilePath.replaceFirst(Pattern.quote(key), "");

        String localFilePathWithAbsolution = key + relativeFilePath;
        String netFilePathWithAbsolution = value + relativeFilePath;

        // 编写意图
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 7);
        intent.putExtra("localFilePathKey", localFilePathWithAbsolution);
        intent.putExtra("netFilePathKey", netFilePathWithAbsolution);
        intent.putExtra("syncTypeKey", syncDirection);
        // Timestamp taken when the command is built, not when the service runs it.
        intent.putExtra("historyKey", SyncUtils.currentMillis());
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startDownloadSimple(String netFilePath, int syncDirection, int syncFlag) {
        String key = SyncManager.getLocalFilePref(syncFlag);
        String value = SyncManager.getNetUriPref(syncFlag);
        // The network-side argument is stripped of the local root, not the network root, so it
        // must lie under the local root: with local root /sdcard/Sync and net root /Sync,
        // /sdcard/Sync/x.txt gives /sdcard/Sync/x.txt and /Sync/x.txt.
        String relativeFilePath = netFilePath.replaceFirst(Pattern.quote(key), "");

        String localFilePathWithAbsolution = key + relativeFilePath;
        String netFilePathWithAbsolution = value + relativeFilePath;

        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 9);
        intent.putExtra("localFilePathKey", localFilePathWithAbsolution);
        intent.putExtra("netFilePathKey", netFilePathWithAbsolution);
        intent.putExtra("syncTypeKey", syncDirection);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    /**
     * Command 8, used only here; both paths are sent unchanged.
     */
    public static void startDownloadPair(String localFilePath, String netFilePath,
                                         int syncDirection, int syncFlag) {
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 8);
        intent.putExtra("localFilePathKey", localFilePath);
        intent.putExtra("netFilePathKey", netFilePath);
        intent.putExtra("syncTypeKey", syncDirection);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startDownloadWithHistory(String netFilePath, int syncDirection, int syncFlag) {
        String key = SyncManager.getLocalFileSetting(syncFlag);
        String value = SyncManager.getNetUriSetting(syncFlag);

        // As in startDownloadSimple, the argument is stripped of the local root; SyncFileObserver
        // passes local paths here for files moved out of or deleted from the watched tree.
        String relativeFilePath = netFilePath.replaceFirst(Pattern.quote(key), "");

        String localFilePathWithAbsolution = key + relativeFilePath;
        String netFilePathWithAbsolution = value + relativeFilePath;

        Intent intent = new Intent(appContext, SyncService.class);
        // Same command 9 as startDownloadSimple; this variant differs in using the Setting getters
        // and adding historyKey.
        intent.putExtra("syncCommandKey", 9);
        intent.putExtra("localFilePathKey", localFilePathWithAbsolution);
        intent.putExtra("netFilePathKey", netFilePathWithAbsolution);
        intent.putExtra("syncTypeKey", syncDirection);
        intent.putExtra("historyKey", SyncUtils.currentMillis());
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    /**
     * Only the local path is sent, with no network path and no root rewriting.
     */
    public static void startDeleteFile(String localFilePath, int syncDirection, int syncFlag) {
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 10);
        intent.putExtra("localFilePathKey", localFilePath);
        intent.putExtra("syncTypeKey", syncDirection);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startRenameWithHistory(String oldNetFilePath, String newNetFilePath,
                                              int syncDirection, int syncFlag) {
        String key = SyncManager.getLocalFileSetting(syncFlag);
        String value = SyncManager.getNetUriSetting(syncFlag);

        // Both local paths are reduced by the local root and re-rooted on the network root only,
        // so the service receives two network paths: old /sdcard/Sync/a.txt and new
        // /sdcard/Sync/d/a.txt with net root /Sync give /Sync/a.txt and /Sync/d/a.txt.
        String ofpr = oldNetFilePath.replaceFirst(Pattern.quote(key), "");
        String nfpr = newNetFilePath.replaceFirst(Pattern.quote(key), "");

        String ofp = value + ofpr;
        String nfp = value + nfpr;

        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 11);
        intent.putExtra("oldFilePathKey", ofp);
        intent.putExtra("newFilePathKey", nfp);
        intent.putExtra("syncTypeKey", syncDirection);
        intent.putExtra("historyKey", SyncUtils.currentMillis());
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startStopSync(int syncFlag) {
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 2);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startPauseSync(int syncFlag) {
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 14);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startSyncPair(String localFilePath, String netFilePath,
                                     int syncDirection, int syncFlag) {
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 1);
        intent.putExtra("localFilePathKey", localFilePath);
        intent.putExtra("netFilePathKey", netFilePath);
        intent.putExtra("syncTypeKey", syncDirection);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startSyncRetry(int syncFlag){
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 15);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startSyncCheck(int syncFlag) {
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 17);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    public static void startSyncPairAlt(String localFilePath, String netFilePath,
                                     int syncDirection, int syncFlag) {
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 19);
        intent.putExtra("localFilePathKey", localFilePath);
        intent.putExtra("netFilePathKey", netFilePath);
        intent.putExtra("syncTypeKey", syncDirection);
        intent.putExtra("syncFlagKey", syncFlag);
        appContext.startService(intent);
    }

    /**
     * Carries no syncFlag; SyncDaemonService sends this when it finds SyncAssistService not
     * running.
     */
    public static void startDaemonCheck() {
        Intent intent = new Intent(appContext, SyncService.class);
        intent.putExtra("syncCommandKey", 18);
        appContext.startService(intent);
    }

    /**
     * Builds the command 3 intent without starting anything; startSyncService is the caller here
     * that starts it.
     */
    public static Intent buildSyncIntent() {
        Intent serviceIntent = new Intent(appContext, SyncService.class);
        serviceIntent.putExtra("syncCommandKey", 3);
        return serviceIntent;
    }

}
