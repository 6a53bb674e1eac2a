/*
 * Backs up local files and installed apps to a cloud store and restores them. Each batch runs on
 * its own thread and shows its progress in a status-bar notification. For every file, a backup
 * posts a metadata message to the server, then acts on the response Status: it uploads the file,
 * offers more space, or asks the user to log in again. An app upload also sends an icon thumbnail
 * and, when enabled, a data zip; a large picture also sends a thumbnail. All batches share static
 * state: a counter that gives each batch its notification id, a map from id to notification, and a
 * map from id to the open download stream. The ByCopy methods follow the same upload path but
 * report to a BackgroudTask instead of a notification.
 */
package obbetra.filexpert.dataprovider.GCloud;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valvolio.functionswitchcenter.FeFunctionSwitch;
import com.valvolio.inappbuilling.PurchaseFactroy;
import com.valvolio.inappbuilling.PurchaseSubsActivity;
import com.valvolio.java.BackgroudTask.BackgroudTask;
import com.valvolio.quicksend.ProgressListenerInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.util.SparseArray;
import org.json.JSONObject;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpApp;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpType;
import obbetra.filexpert.dataprovider.base.PasteboardDataProvider;
import obbetra.filexpert.dataprovider.clss.compress.CompressedPackageDataProvider;
import obbetra.filexpert.dataprovider.clss.doc.DocDataProvider;
import obbetra.filexpert.dataprovider.clss.downloader.FileDownloaderProvider;
import obbetra.filexpert.dataprovider.clss.ebook.EbookDataProvider;
import obbetra.filexpert.dataprovider.clss.music.MusicItemDataProvider;
import obbetra.filexpert.dataprovider.clss.pic.GalleryItemDataProvider;
import obbetra.filexpert.dataprovider.clss.video.VideoItemDataProvider;
import obbetra.filexpert.login.FeLoginActiviy;
import obbetra.filexpert.login.FeLoginProcess;
import obbetra.filexpert.notificationbar.NotificationProgress;
import obbetra.filexpert.settings.FileExpertSettings;
import obbetra.filexpert.thumbnail.ThumbnailUtils;
import obbetra.filexpert.util.CloudUploadFile;
import obbetra.filexpert.util.FeDialog;
import obbetra.filexpert.util.FePackage;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.NetworkUtil;
import obbetra.filexpert.util.RootShell;

@SuppressLint("SdCardPath")
public class GCloud {
	
	/**
	 * Server-side folder names that a backup is filed under; getFolder maps a data provider to one
	 * of these, and app backups always use folderApp.
	 */
	public static final String folderApp = "app";
	public static final String folderAudio = "audio";
	public static final String folderDoc = "doc";
	public static final String folderDownload = "download";
	public static final String folderPic = "pic";
	public static final String folderVideo = "video";
	public static final String folderZip = "zip";	
	/**
	 * These two folders are used only inside this class: thumbnails are uploaded to the first, and
	 * root-captured app data zips to the second.
	 */
	private static final String folderThumb = "thumb";
	private static final String folderData = "data";
	/**
	 * Suffix for the thumbnail files that writeIconToSdCard writes, each named after the id the
	 * server returned.
	 */
	private static final String ext = ".png";
	/**
	 * Cached PackageManager. Each batch starter sets it, and getApkPageInfo sets it lazily;
	 * sendFile and the metadata messages read it for app labels and icons.
	 */
	private static PackageManager pm = null;
	
	private static String bucketName = "gkcloud";
	/**
	 * A picture must be larger than this many bytes before sendFile builds a thumbnail for it; for
	 * example, a 15000-byte image is uploaded without one.
	 */
	private static final long thumbMinSize = 20000;
	/**
	 * Incremented once per batch before that batch's notification is built, so each batch gets a
	 * fresh id. The same id keys the notification map, the stream map and the upload shutdown
	 * calls.
	 */
	static int notificationId = 273;
	/**
	 * Created on first use by each batch starter. cancleNotification reads it directly, so a batch
	 * must have been started before a notification is cancelled.
	 */
	public static SparseArray<NotificationProgress> notifications = null;
	/**
	 * Holds the download stream of each restore batch, keyed by notification id, so closeDownLoad
	 * can close it and end the download; every download in a batch is stored under that batch's
	 * id.
	 */
	public static SparseArray<InputStream> downloadStreams = null;
	public static SparseArray<InputStream> offlineStreams = null;
	
	/**
	 * if user is not sign in showLoginDialog
	 * 
	 * @param bundle
	 *            if null, show login without After Login jump
	 * @return true is connected to Network and user is sign in.
	 */
	public static boolean GCloudCheck(Bundle bundle) {
		// Sign-in is checked before the network, so a user who is signed out and offline sees only
		// the login dialog. Any false result means the caller drops the whole batch.
		FileLister fe = FileLister.getInstance();
		if (!FeLoginProcess.isUserSignIn(fe)) {
			FeDialog.showLoginDialog(fe,
					fe.getString(R.string.GCloud),
					fe.getString(R.string.GCloud_login_tip), bundle);
		} else {
			if (!NetworkUtil.isConnectedToNetwork(fe)) {
				NetworkUtil.showNetworkWarningIfPossibile(fe,
						fe.getString(R.string.network_no_connection),
						null, null);
			} else {
				return true;
			}
		}
		return false;
	}
	// get user token
	public static String getToken() {
		// Returns the stored token when the user is signed in. Otherwise it shows the login dialog
		// and returns the empty string, which the workers then pass on as the user name.
		String token = "";
		if (!FeLoginProcess.isUserSignIn(FileLister.getInstance())) {
			FileLister fe = FileLister.getInstance();
			FeDialog.showLoginDialog(fe,
					fe.getString(R.string.GCloud),
					fe.getString(R.string.GCloud_login_tip), null);
		} else {
			token = FeApp.getSettings().getFeToken();
		}
		return token;
	}
	/**
	 * 
	 * @param list FileExplorer all app PackInfo
	 * @param items selected apk positions
	 * @param needBackUpToLocal if needBackUpToLocal selected locally to backup
	 * @param downLoadApkList if not needBackUpToLocal selected apk filePathReference
	 */
	public static void cloudBackUpApk(
			final List<ApplicationInfo> list,
			final Set<Integer> items,
			final boolean needBackUpToLocal,
			final Set<Object> downLoadApkList) {
		// Nothing happens unless GCloudCheck passes. The id is incremented before the input
		// checks, so an early return below uses up an id without creating a notification.
		if (GCloudCheck(null)) {
			final FileLister fe = FileLister.getInstance();
			FeUtil.showToast(fe, R.string.cloud_back_up_start);
			notificationId++;
			final NotificationProgress notificationProgress;
			pm = fe.getPackageManager();
			if (notifications == null)
				notifications = new SparseArray<NotificationProgress>();
			if (needBackUpToLocal) { // only selected local apk support batch backup
				// items holds positions into list; a set with more positions than the list has
				// entries is treated as invalid, and the batch is dropped.
				if (items == null || items.size() > list.size())
					return;
			} else {
				if (downLoadApkList == null || downLoadApkList.size() == 0)
					return;
			}
			// The notification is registered under its id before the thread starts, so the
			// notification activity and cancleNotification can find it while the upload runs.
			notificationProgress = createNotification(notificationId, FileLister.getInstance(), 
					FileLister.getInstance().getString(R.string.cloud_back_up_wait), "");
			notificationProgress.showLoading();
			notifications.append(notificationId,notificationProgress);
			// The backup runs off the UI thread. Any exception aborts the rest of the batch and,
			// unless the notification has already ended or been cancelled, marks it failed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String errorFilesNames = ""; // back up fail file names
						String userName = getToken();
						int num = 0;
						if (needBackUpToLocal) { // localBackup to temporary file and upload
							// In local mode, each app's package is first written into this
							// temporary directory by FePackage.backupApp, and the written file is
							// then uploaded. A null directory ends the batch with no message.
							File temporaryFile = GCloudDirs.getTemporaryFile();
							if (temporaryFile == null)
								return;
							// Cancellation is checked both before and after each local backup, so
							// a cancel made while the package is being written stops the batch
							// before its upload.
							for (Integer index : items) {
								if (notificationProgress.isEndFinishOrCancel())
									return;
								ApplicationInfo ai = (ApplicationInfo) list.get(index.intValue());
								num++;
								// The title shows a running count over the batch size followed by
								// the app label, for example "2/5 " plus the label.
								notificationProgress.changeContextTitle(num + "/"
										+ items.size() + " "
										+ pm.getApplicationLabel(ai));
								notificationProgress.resetProgress();
								boolean success = FePackage.backupApp(ai, pm, temporaryFile.getPath());
								// A single failed local backup throws, so the whole batch goes to
								// the catch block instead of skipping that one app.
								if (!success)
									throw new Exception("back up to local fail");
								else {
									if (notificationProgress.isEndFinishOrCancel())
										return;
									String fileName = FePackage.getBackupFileName(ai, pm);
									// Flags the notification as the end of the batch on the final
									// item, before that item's upload starts.
									if (num == items.size())
										notificationProgress.isEnd(true); // upload finish
									String path = temporaryFile.getPath() + File.separator + fileName;
									backUpToCloud(path, userName, notificationProgress,
											folderApp, needBackUpToLocal, errorFilesNames); // upload to cloudServer
								}
							}
						} else {
							// Remote mode uploads apk files that have already been downloaded.
							// Entries that are null or are not FeLogicFile are skipped and are not
							// counted in num.
							for (Object object : downLoadApkList) {
								if (notificationProgress.isEndFinishOrCancel())
									return;
								if (object == null || !(object instanceof FeLogicFile))
									continue;
								FeLogicFile feFile = (FeLogicFile) object;
								num ++;
								if (feFile.length() == 0) { // download fail file length is 0
									// Names are joined with single spaces; for example, a.apk
									// followed by b.apk gives "a.apk b.apk", which appears in the
									// final notification title.
									if (TextUtils.isEmpty(errorFilesNames))
										errorFilesNames = feFile.getName();
									else 
										errorFilesNames += " " + feFile.getName();
									continue;
								}
								notificationProgress.changeContextTitle(num + "/"
										+ downLoadApkList.size() + " "
										+ feFile.getName());
								notificationProgress.resetProgress();
								if (num == downLoadApkList.size())
									notificationProgress.isEnd(true);
								backUpToCloud(feFile.getPath(), userName, notificationProgress,
										folderApp, needBackUpToLocal, errorFilesNames); // upload to cloudServer
							}
						}
						// if have not downloaded file. show it
						if (!TextUtils.isEmpty(errorFilesNames)) {
							// Runs after the loop only if zero-length files were found. It
							// replaces the last title and sets the notification to zero progress
							// and cancelled.
							notificationProgress.changeContextTitle(errorFilesNames
									+ " " + fe.getString(R.string.cloud_back_up_fail));
							notificationProgress.changeProgress(0, 0);
							notificationProgress.setCancel(true);
						}
					} catch (Exception e) { // if end finish or cancel , back up fail
						// A failure is reported only when the notification has not already ended,
						// so a cancel made by the user is not turned into a failure message.
						e.printStackTrace();
						if (!notificationProgress.isEndFinishOrCancel()) {
							changeNotificaionOnFailBakUp(notificationProgress);
						}
					}
				}
			}).start();
		}
	}
	// get request folder
	public static String getFolder(FeDataProvider dataProvider) {
		// The instanceof checks have no else, so a provider that matches several types ends with
		// the last match. Document and ebook providers both map to doc, and an unmatched provider
		// yields the empty string.
		String out = "";
		if (dataProvider instanceof VideoItemDataProvider)
			out = folderVideo;
		if (dataProvider instanceof MusicItemDataProvider)
			out = folderAudio;
		if (dataProvider instanceof DocDataProvider || dataProvider instanceof EbookDataProvider)
			out = folderDoc;
		if (dataProvider instanceof GalleryItemDataProvider)
			out = folderPic;
		if (dataProvider instanceof CompressedPackageDataProvider)
			out = folderZip;
		if (dataProvider instanceof FileDownloaderProvider)
			out = folderDownload;
		return out;
	}
	/**
	 * 
	 * @param dataProvider
	 * @param list All selected Files
	 * @param folder GCloud folder. e.g. App picture documents etc.
	 */
	public static void cloudBackUpFile(FeDataProvider dataProvider,
			final Set<Object> list, final String folder) {
		// Only pasteboard providers are handled; for any other provider, or when GCloudCheck
		// fails, the call does nothing. The target folder comes from the caller, not from the
		// provider.
		if (dataProvider instanceof PasteboardDataProvider && GCloudCheck(null)) { // support pasteboard data
			final FileLister fe = FileLister.getInstance();
			FeUtil.showToast(fe, R.string.cloud_back_up_start);
			notificationId++;
			final NotificationProgress notificationProgress;
			pm = fe.getPackageManager();
			if (notifications == null)
				notifications = new SparseArray<NotificationProgress>();
			// An empty selection returns after the id has been incremented but before any
			// notification is created.
			if (list.size() == 0)
				return;
			notificationProgress = createNotification(notificationId, fe, 
					fe.getString(R.string.wait_title), "");
			notificationProgress.showLoading();
			notifications.append(notificationId,notificationProgress);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						int num = 0;
						String errorFilesNames = "";
						String userName = getToken();
						// Entries that are not FeLogicFile are skipped without being counted.
						// Zero-length files are counted and named in errorFilesNames, but they are
						// not uploaded.
						for (Object object : list) {
							if (notificationProgress.isEndFinishOrCancel()) // if end finish or cancel return
								return;
							if (object instanceof FeLogicFile) {
								FeLogicFile feFile = (FeLogicFile) object;
								num ++;
								if (feFile.length() == 0) { // download fail file length is 0
									if (TextUtils.isEmpty(errorFilesNames))
										errorFilesNames = feFile.getName();
									else 
										errorFilesNames += " " + feFile.getName();
									continue;
								}
								String name = feFile.getName();
								notificationProgress.changeContextTitle(num + "/"
										+ list.size() + " " + name);
								notificationProgress.resetProgress();
								if (num == list.size())
									notificationProgress.isEnd(true);
								String path = feFile.getPath();
								// needBackUpToLocal is passed as false, so no app data zip is ever
								// captured for files chosen through this path.
								backUpToCloud(path, userName, notificationProgress, folder,
										false, errorFilesNames);	// upload to cloudServer
							}
						}
						// if have not downloaded file. show it	
						if (!TextUtils.isEmpty(errorFilesNames)) { 
							notificationProgress.changeContextTitle(errorFilesNames 
									+ " " + fe.getString(R.string.cloud_back_up_fail));
							notificationProgress.changeProgress(0, 0);
							notificationProgress.setCancel(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (!notificationProgress.isEndFinishOrCancel())
							changeNotificaionOnFailBakUp(notificationProgress);
					}
				}
			}).start();
		}
	}
	/**
	 * Modify notification status to fail
	 * @param notificationProgress
	 */
	public static void changeNotificaionOnFailBakUp(NotificationProgress notificationProgress) {
		// Stops uploads for this notification's id and marks the notification failed.
		// It is called from worker threads, so the toast is posted to the UI thread.
		CloudUploadFile.shunDown(notificationProgress.getId());	
		notificationProgress.changeContextTitle(
				FileLister.getInstance().getString(R.string.cloud_back_up_fail));
		notificationProgress.changeProgress(0, 0);
		notificationProgress.setCancel(true);
		// show the failure toast on the UI thread
		if (FileLister.getInstance() != null) {
			FileLister.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FeUtil.showToast(FileLister.getInstance(),
					R.string.cloud_back_up_fail);
				}
			});
		}
	}
	
	/**
	 * With needShutDownAws set, the uploads for this id are stopped and its download stream is
	 * closed before the notification is dismissed. Without it, the notification is only dismissed
	 * and removed from the map.
	 */
	public static void cancleNotification(int _notificationId, boolean needShutDownAws) {
		if (needShutDownAws) {
			CloudUploadFile.shunDown(_notificationId);
			closeDownLoad(_notificationId);
		}
		if (notifications.get(_notificationId) != null) {
			notifications.get(_notificationId).cancelNotification();
			notifications.remove(_notificationId);
		}
	}
	/**
	 * realize upload file to Cloud server
	 * @param path upload fileItem filePath
	 * @param userName
	 * @param notificationProgress
	 * @param folder GCloud folder. e.g. App picture documents etc.
	 * @param errorFilesNames
	 * @throws Exception
	 */
	private static void backUpToCloud(String path,
			String userName, NotificationProgress notificationProgress,
			String folder, boolean needBackUpToLocal, String errorFilesNames) throws Exception {
		// A path that no longer exists is skipped without any message. Nothing is uploaded for it,
		// and its name is not added to the error names.
		File f = new File(path); // get upload fileItem filePath
		if (f.exists()) {
			FeLogicFile apkData = null;
			PackageInfo packageInfo = null;
			ApplicationInfo appinfo = null;
			// App uploads read their package info from the archive file itself, then pass its
			// package name to getAppData to get an optional root-captured data zip.
			if (folder.equals(folderApp)) {
				packageInfo = getApkPageInfo(path);
				appinfo = packageInfo.applicationInfo;
				apkData = getAppData(needBackUpToLocal, packageInfo.packageName);
			}
			// send base file Msg to Cloud Server
			JSONObject response = apkData != null ? 
					GCloudNetWork.sendBackUpMsg(f, userName, packageInfo, appinfo, pm,
							folder, apkData.length())
					: GCloudNetWork.sendBackUpMsg(f, userName, packageInfo, appinfo, pm,
							folder, 0);
			// The upload is skipped if the notification was cancelled or ended while the metadata
			// request was in progress.
			if (!notificationProgress.isEndFinishOrCancel())
				connectServer(response, f, notificationProgress, userName, appinfo,
						folder, needBackUpToLocal, errorFilesNames, apkData);
		}
	}
	// create notification realize action
	private static NotificationProgress createNotification(int id,Context context, 
			String contexnTitle,String fileDirPath) {
		// Both intents open GCloudNotificationActivity with the id. A tap passes needShowDialog
		// true together with the directory path; dismissing the notification passes false.
		Intent intent = new Intent(context, GCloudNotificationActivity.class);
		intent.putExtra("notificationId", id);
		intent.putExtra("needShowDialog", true);
		intent.putExtra("fileDirPath", fileDirPath);
		// Request codes id and id*2 keep the tap and delete PendingIntents apart (id 274 gives 274
		// and 548). FLAG_UPDATE_CURRENT replaces the extras of any PendingIntent that already has
		// the same request code.
		PendingIntent contentPendingIntent = PendingIntent.getActivity(context,
				id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Intent deleteIntent = new Intent(context, GCloudNotificationActivity.class);
		deleteIntent.putExtra("notificationId", id);
		deleteIntent.putExtra("needShowDialog", false);
		PendingIntent delete = PendingIntent.getActivity(context, id * 2,
				deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationProgress notification = new NotificationProgress(
				id, R.drawable.img_gcloud_notification,
				contexnTitle, "",
				contentPendingIntent, delete, context);
		notification.startNotification();
		return notification;
	}
	// connect remote server get response
	private static void connectServer(JSONObject response, File file,
			NotificationProgress notificationProgress, final String userName,
			final ApplicationInfo appinfo, final String folder, boolean needBackUpToLocal,
			String errorFileNames, FeLogicFile apkData) throws Exception {
		// A null response, or a Status other than the three handled below, throws, and the
		// worker's catch then marks the notification failed. For 400 and 403 the dialog is posted
		// to the UI thread and the notification is failed without throwing; the loop's next
		// isEndFinishOrCancel check decides what follows.
		FeLogicFile feFile = FeLogicFileFactory.getFeLogicFile(file.getPath());
		if (response == null)
			throw new Exception();
		int Status = response.getInt("Status");
		switch (Status) {
		case 200: // Signing success
			sendFile(folder, response, feFile, notificationProgress, userName, appinfo,
					needBackUpToLocal, errorFileNames, apkData);
			break;
		case 400: // The storage space is not enough
			showBuySpaceDialog();
			changeNotificaionOnFailBakUp(notificationProgress);
			break;
		case 403: // need relogin
			showReLoginDialog();
			changeNotificaionOnFailBakUp(notificationProgress);
			break;
		default:
			throw new Exception();
		}
	}
	// 403 Token Validate Error refresh login
	private static void showReLoginDialog() {
		// The stored token and user name are cleared on the UI thread before the dialog is shown,
		// so they are wiped even if the user dismisses it. The login button starts FeLoginActiviy
		// for a result.
		final FileLister fe = FileLister.getInstance();
		fe.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FileExpertSettings settings = FeApp.getSettings();
				settings.setFeToken("");
				settings.setUsername("");
				AlertDialog.Builder buiilder = new AlertDialog.Builder(fe);
				buiilder.setTitle(R.string.warning)
						.setMessage(R.string.relogin_warn);
				buiilder.setPositiveButton(R.string.cancel, null);
				buiilder.setNegativeButton(R.string.login,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(fe, FeLoginActiviy.class);
								fe.startActivityForResult(intent,
										321);
							}
						});
				buiilder.create().show();
			}
		});
	}
	// 400 The storage space is not enough
	private static void showBuySpaceDialog() {
		final FileLister fe = FileLister.getInstance();
		fe.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder buiilder = new AlertDialog.Builder(fe);
				buiilder.setTitle(R.string.warning).setMessage(
						R.string.space_warn);
				// The buttons for buying more space and for cancelling are added only when the
				// user rating is not 3; otherwise the dialog shows just the warning message.
				if (FeFunctionSwitch.getUserRating() != 3) {
					buiilder.setNegativeButton(R.string.GCloud_more_volume,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									FileLister fe = FileLister.getInstance();
									// A purchase screen opens when either of the two in-app
									// billing channels can be used; otherwise the shop page for
									// adding space is opened.
									if (PurchaseFactroy.canUse("google", fe) || PurchaseFactroy.canUse("amazon", fe)) {
										Intent intent = new Intent();
										intent.setClass(fe, PurchaseSubsActivity.class);
										fe.startActivity(intent);
									} else {
										FeUtil.goToShopAddSize(fe.getCurrentPageData(), fe);
									}
								}
							});
					buiilder.setPositiveButton(R.string.cancel, null);
				}
				buiilder.create().show();
			}
		});
	}
	/**
	 * 200 Signing success start upload local matedata
	 * @param folder Cloud backup folder
	 * @param response JSON for server Cloud response
	 * @param feFile Upload local file 
	 * @param notificationProgress
	 * @param userName
	 * @param appinfo 
	 * @param errorFileNames
	 * @throws Exception
	 */
	private static void sendFile(String folder, JSONObject response,
			FeLogicFile feFile, NotificationProgress notificationProgress, String userName,
			ApplicationInfo appinfo, boolean needBackUpToLocal, String errorFileNames, 
			FeLogicFile apkData) throws Exception {
		String objectName = response.getString("ObjectName"); // Secret parameters
		// The id names the backup record on the server: it names the thumbnail file and is sent
		// back on success. Storage selects the upload backend in sendFileToStorage.
		String id = response.getString("Id");
		int storage = response.getInt("Storage");
		// The progress maximum is the sum of every part this item uploads. For example, a
		// 3000000-byte apk, a 10000-byte icon and a 500000-byte data zip give 3510000. The data
		// zip and thumbnail are uploaded first, and each adds its length to history.
		if (folder.equals(folderApp)) {
			Drawable icon = pm.getApplicationIcon(appinfo);
			byte[] iconData = drawableToByte(icon);
			if (apkData == null)
				notificationProgress.setMaxLength(feFile.length() 
						+ iconData.length);
			else {
				notificationProgress.setMaxLength(feFile.length() + iconData.length + apkData.length());
				sendAppData(notificationProgress, apkData, id, objectName, storage); // send zip
			}
			sendThumb(notificationProgress, iconData, id, objectName, storage); // send thumb
		} else if (folder.equals(folderPic)
				&& feFile.length() > thumbMinSize) {
			Bitmap bitmap = ThumbnailUtils
					.createImageThumbnailThrowErrorOrException(
							FileLister.getInstance(), feFile.getPath(), 1);
			byte[] picData = bitmapToByte(bitmap);
			notificationProgress.setMaxLength(feFile.length()
					+ picData.length);
			sendThumb(notificationProgress, picData, id, objectName, storage);
		} else {
			notificationProgress.setMaxLength(feFile.length());
		}
		sendFileToStorage(feFile, notificationProgress, folder, objectName,
				storage);
		// Success is sent to the server only when progress has reached its maximum. Otherwise the
		// notification is marked cancelled and an upload-failed toast is shown, and nothing is
		// thrown.
		if (notificationProgress.isProgressFinish()) // upload success notified server
			GCloudNetWork.successBackUp(userName, id, notificationProgress,
					folder, errorFileNames);
		else {
			notificationProgress.setCancel(true);
			FeUtil.showToastSafeWay(R.string.upload_fail);
		}
		
	}
	
	private static FeLogicFile getAppData(boolean needBackUpToLocal, String packageName) throws Exception {
		FeLogicFile out = null;
		// A data zip is built only when all three conditions hold: local backup mode, the
		// data-backup setting is on, and root commands can run. Otherwise this returns null, and
		// only the apk and its icon are uploaded.
		if (needBackUpToLocal && FeApp.getSettings().getGcloudBackupData() && RootShell.canExecRoot()) {
			RootBackUpRestore rootBackUpRestore = new RootBackUpRestore();
			out = rootBackUpRestore.getZipData(packageName);
		}
		return out;
	}
	
	private static void sendAppData(NotificationProgress notificationProgress,
			FeLogicFile apkData, String name, String objectName, int storage) throws Exception {
		// The zip goes to the data folder under the same objectName as the apk. Its length is then
		// added with addHistoryLength, so the progress for the next part starts after it.
		sendFileToStorage(apkData, notificationProgress, folderData, objectName,
				storage);
		notificationProgress.addHistoryLength(apkData.length());
	}
	
	private static void sendThumb(NotificationProgress notificationProgress,
			byte[] picData, String id, String objectName, int storage) throws Exception {
		// The thumbnail bytes are first written to a file named after the server id, because the
		// upload calls take an FeLogicFile rather than raw bytes.
		FeLogicFile apkThumb = writeIconToSdCard(picData, id);
		sendFileToStorage(apkThumb, notificationProgress, folderThumb, objectName,
				storage);
		notificationProgress.addHistoryLength(apkThumb.length());
	}

	private static byte[] drawableToByte(Drawable drawable) {
		byte[] returnBytes = null;
		if (drawable != null) {
			// Draws the drawable at its intrinsic size onto a new bitmap. ARGB_8888 is used unless
			// the drawable reports itself as opaque, in which case the smaller RGB_565 is used. A
			// null drawable gives null.
			Bitmap bitmap = Bitmap
					.createBitmap(

					drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
							drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
									: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			returnBytes = bitmapToByte(bitmap);
		}
		return returnBytes;
	}

	private static byte[] bitmapToByte(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the platform ignores the quality value 100; the whole encoded image
		// is held in memory.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	/**
	 * S3 or SNDA upload File To Cloud Storage
	 * @param feFile upload file
	 * @param notificationProgress
	 * @param folder
	 * @param objectName secret parameters
	 * @param storage upload type
	 * @throws Exception
	 */
	private static void sendFileToStorage(FeLogicFile feFile,
			NotificationProgress notificationProgress, String folder,
			String objectName, int storage) throws Exception {
		// A storage value other than the two handled ones uploads nothing and returns normally.
		// The notification id is passed so that uploads can be stopped by id through
		// CloudUploadFile.shunDown.
		switch (storage) {
		case 1: // S3
			CloudUploadFile.uploadFileToS3(feFile, null, null, notificationProgress,
					objectName,
					bucketName, folder, notificationProgress.getId());
			break;
		case 3: // SNDA
			CloudUploadFile.uploadFileToSNDA(feFile, null, notificationProgress,
					objectName, bucketName, folder, notificationProgress.getId());
			break;
		default:
			break;
		}

	}
	
	private static FeLogicFile writeIconToSdCard(byte[] datas, String id)
			throws Exception {
		// resolveInside keeps id plus the .png suffix inside the thumbnail folder, even when the
		// server-sent id contains path parts. The stream is closed in the finally block even if
		// the write fails.
		File iconDirFile = GCloudDirs.getThumbIcon();
		File iconFile = resolveInside(iconDirFile, id + ext);
		FileOutputStream out = new FileOutputStream(iconFile);
		try {
			out.write(datas);
		} finally {
			out.close();
		}
		return FeLogicFileFactory.getFeLogicFile(iconFile.getPath());
	}
	// resolve a file name below the given folder, rejecting names that leave it
	private static File resolveInside(File dir, String name) throws IOException {
		// Both paths are made canonical, which resolves ".." and symbolic links, and then the
		// target's parents are walked upward. The name is accepted only if the folder is a proper
		// ancestor. For example, "../x.png" lands beside the folder, no parent matches it, and
		// IOException is thrown.
		File base = dir.getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		for (File p = target.getParentFile(); p != null; p = p.getParentFile()) {
			if (p.equals(base))
				return target;
		}
		throw new IOException("Invalid file name: " + name);
	}
	// get apk specific information
	private static PackageInfo getApkPageInfo(String path) {
		// Requests activity and metadata details for the archive and returns the package manager's
		// result, which is null when the archive cannot be parsed.
		if (pm == null)
			pm = FileLister.getInstance().getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(path,
				PackageManager.GET_ACTIVITIES
				| PackageManager.GET_META_DATA);
		return info;
	}
	// ask for confirmation before restore
	/**
	 * 
	 * @param apps cloudBackUpApp downLoadUrl
	 * @param context
	 */
	public static void restoreApp(final Set<VOCloudBackUpApp> apps, final Context context) {
		// The restore starts only after the user confirms. The selection is cleared and the list
		// refreshed right after the thread is started, while the downloads run in the background.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.cloud_restore).setMessage(R.string.restore_confirm)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.Okay,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startRestoreApp(apps, context);
								FileLister.getInstance().getCurrentProvider().deselectAll();
								FileLister.getInstance().refresh();
							}
						});
		builder.create().show();
	}
	// install form cloud apk true need restore zip data
	private static void startRestoreApp(final Set<VOCloudBackUpApp> apps, final Context context) {
		FeUtil.showToast(context, R.string.cloud_restore_wait);
		notificationId ++;
		final NotificationProgress notificationProgress;
		if (notifications == null)
			notifications = new SparseArray<NotificationProgress>();
		if (downloadStreams == null)
			downloadStreams = new SparseArray<InputStream>();
		// The title starts empty until the loop sets it, and the wait text becomes the
		// notification's fileDirPath extra for the tap intent.
		notificationProgress = createNotification(notificationId,
				context, "", context.getString(R.string.cloud_restore_wait));
		notificationProgress.showLoading();
		notifications.append(notificationId,notificationProgress);
		new Thread(new Runnable() {
			public void run() {
				int num = 0;
				try {
					// Apks and data zips for every app are downloaded into this one temporary
					// directory and installed one app at a time.
					File file = GCloudDirs.getDownLoadApkTemporaryFile();
					for (VOCloudBackUpApp app : apps) {
						String dataPath = "";
						if (notificationProgress.isEndFinishOrCancel())
							return;
						num ++;
						notificationProgress.changeContextTitle(
								num + "/" + apps.size() + " "
								+ app.getName());
						notificationProgress.resetProgress();
						// The maximum is the apk size plus the data size; for example, 4000000 and
						// 1000000 give 5000000. The data zip is downloaded first and added to
						// history once it has been written.
						notificationProgress.setMaxLength(app.getSize() + app.getDataSize());
						if (num == apps.size())
							notificationProgress.isEnd(true);
						// A data size of zero means no data zip was backed up, so dataPath stays
						// empty and installApk skips the data restore.
						if (app.getDataSize() != 0) {
							InputStream dataInPut = GCloudNetWork.download(app.getDataUrl());
							ProgressListenerInputStream progressListenerInputStream =
									new ProgressListenerInputStream(
											app.getDataSize(), dataInPut, notificationProgress);
							// The raw stream is stored so closeDownLoad can close it. The apk
							// stream below is stored under the same id for its own download.
							downloadStreams.append(notificationProgress.getId(), dataInPut);
							// Throws IOException when the app name would place the file outside
							// the temporary directory, which fails the batch before anything is
							// written.
							resolveInside(file, app.getName() + ".zip");
							dataPath = GCloudNetWork.writeIconInSdCard(progressListenerInputStream,
									file.getPath(), app.getName() + ".zip");
							notificationProgress.addHistoryLength(app.getDataSize());
						}
						InputStream apkInput = GCloudNetWork.download(app.getUrl());
						ProgressListenerInputStream progressListenerInputStream = 
								new ProgressListenerInputStream(
										app.getSize(), apkInput, notificationProgress);
						downloadStreams.append(notificationProgress.getId(), apkInput);
						resolveInside(file, app.getName() + ".apk");
						String apkPath = GCloudNetWork.writeIconInSdCard(progressListenerInputStream,
								file.getPath(), app.getName() + ".apk");
						// The loading state is shown while installApk runs, because installing
						// reports no byte progress.
						notificationProgress.showLoading();
						installApk(apkPath, dataPath, file.getPath(), app.getPackageName());
					}
					// After every app has been handled, the notification is removed instead of
					// showing a success state; installApk shows its own toasts.
					notificationProgress.cancelNotification();
				} catch (Exception e) {
					e.printStackTrace();
					// The open download is closed and the failure is shown only when the
					// notification has not already ended or been cancelled.
					if (!notificationProgress.isEndFinishOrCancel()) {
						closeDownLoad(notificationProgress.getId());
						notificationProgress.changeContextTitle(
								FileLister.getInstance().getString(R.string.cloud_restore_fail));
						notificationProgress.setCancel(true);
						// show the failure toast on the UI thread
						if (FileLister.getInstance() != null) {
							FileLister.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									FeUtil.showToast(FileLister.getInstance(),
											R.string.cloud_restore_fail);
								}
							});
						}
					}
				}
			}
		}).start();
	}
	// install apk  to local
	public static void installApk(String apkPath,String dataPath, String zipToFilePath, String pageName) throws Exception {
		FileLister fe = FileLister.getInstance();
		// With root, the apk is installed without a prompt, and the data zip is restored into
		// zipToFilePath only if that install succeeded. Without root, the system installer is
		// opened and dataPath is not used.
		if (RootShell.canExecRoot()) {
			boolean isAuto = FePackage.installPackageSlient(apkPath, fe, 3);
			if (isAuto) {
				if (!TextUtils.isEmpty(dataPath)) {
					new RootBackUpRestore().restoreApkData(dataPath, zipToFilePath, pageName);
				}
				FeUtil.showToastSafeWay("Install app successfully");
			} else {
				FeUtil.showToastSafeWay("Install app failed");
			}
		} else {
			File apk = new File(apkPath);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			fe.startActivityForResult(i, 301);
		}
	}
	// other type need restore
	/**
	 * 
	 * @param types cloudBackUpFile downLoadUrl
	 * @param path
	 * @param context 
	 */
	public static void restoreFile(final Set<Object> types, final String path, final Context context) {
		FeUtil.showToast(context, R.string.cloud_restore_wait);
		notificationId ++;
		final NotificationProgress notificationProgress;
		if (notifications == null)
			notifications = new SparseArray<NotificationProgress>();
		if (downloadStreams == null)
			downloadStreams = new SparseArray<InputStream>();
		notificationProgress = createNotification(notificationId,
				context, "", path);
		notificationProgress.showLoading();
		notifications.append(notificationId,notificationProgress);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int num = 0;
				try {
					for (Object object : types) {
						if (notificationProgress.isEndFinishOrCancel())
							return;
						num ++;
						// Every entry is cast to VOCloudBackUpType, so any other kind of object
						// throws ClassCastException and fails the batch.
						VOCloudBackUpType vo = (VOCloudBackUpType) object;
						notificationProgress.changeContextTitle(
								num + "/" + types.size() + " "
								+ vo.getName());
						notificationProgress.resetProgress();
						notificationProgress.setMaxLength(vo.getSize());
						if (num == types.size())
							notificationProgress.isEnd(true); // last item
						// Each file is downloaded and written under path with its server name, and
						// progress is tracked against vo.getSize().
						InputStream in = GCloudNetWork.download(vo.getUrl());
						ProgressListenerInputStream progressListenerInputStream = 
								new ProgressListenerInputStream(vo.getSize(), in, notificationProgress);
						downloadStreams.append(notificationProgress.getId(), in);
						// Throws IOException when the server name would place the file outside
						// path, which fails the batch before that file is written.
						resolveInside(new File(path), vo.getName());
						GCloudNetWork.writeIconInSdCard(progressListenerInputStream, path,
								vo.getName());
					}
					// After the last file, the notification shows a success title with zero
					// progress and stays visible, and a success toast is shown.
					if (notificationProgress != null) {
						notificationProgress.changeProgress(0, 0);
						notificationProgress.changeContextTitle(
								FileLister.getInstance().getString(R.string.cloud_restore_success));
						FeUtil.showToastSafeWay(R.string.cloud_restore_success);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!notificationProgress.isEndFinishOrCancel()) {
						closeDownLoad(notificationProgress.getId());
						notificationProgress.changeContextTitle(
								FileLister.getInstance().getString(R.string.cloud_restore_fail));
						notificationProgress.setCancel(true);
						// show the failure toast on the UI thread
						if (FileLister.getInstance() != null) {
							FileLister.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									FeUtil.showToast(FileLister.getInstance(),
											R.string.cloud_restore_fail);
								}
							});
						}
					}
				}
			}
		}).start();
	}
	static void closeDownLoad(int id) {
		// close download stream
		if (downloadStreams != null) {
			try {
				if (downloadStreams.get(id) != null){
					downloadStreams.get(id).close();
					downloadStreams.remove(id);
				}
			} catch (IOException e) {
			}
		}
	}
	
	
	
	public static void backUpFileToCloudByCopy(String path, String userName,
			BackgroudTask backgroundTask, String folder, boolean needBackUpToLocal) throws Exception {
		// Follows the same steps as backUpToCloud, but progress goes to backgroundTask and there
		// is no cancellation check before the upload. For app uploads, the cached pm is filled by
		// getApkPageInfo.
		File f = new File(path);
		if (f.exists()) {
			FeLogicFile apkData = null;
			PackageInfo packageInfo = null;
			ApplicationInfo appinfo = null;
			if (folder.equals(folderApp)) {
				packageInfo = getApkPageInfo(path);
				appinfo = packageInfo.applicationInfo;
				apkData = getAppData(needBackUpToLocal, packageInfo.packageName);
			}
			// send base file Msg to Cloud Server
			JSONObject response = apkData != null ? 
					GCloudNetWork.sendBackUpMsg(f, userName, packageInfo, appinfo, pm,
							folder, apkData.length())
					: GCloudNetWork.sendBackUpMsg(f, userName, packageInfo, appinfo, pm,
							folder, 0);
			connectServerByCopy(response, f, backgroundTask, userName, appinfo, folder, needBackUpToLocal,
					apkData);
		}
		
	}

	private static void connectServerByCopy(JSONObject response, File file,
			BackgroudTask backgroundTask, final String userName,
			final ApplicationInfo appinfo, final String folder, boolean needBackUpToLocal, FeLogicFile cloudFile) throws Exception {
		FeLogicFile feFile = FeLogicFileFactory.getFeLogicFile(file.getPath());
		if (response == null)
			throw new Exception();
		// Here 400 and 403 only show their dialogs and return normally, because this path has no
		// notification to mark failed. Other statuses and a null response still throw.
		int Status = response.getInt("Status");
		switch (Status) {
		case 200: // Signing success
			sendFileByCopy(folder, response, feFile, backgroundTask, userName, appinfo,
					needBackUpToLocal, cloudFile);
			break;
		case 400: // The storage space is not enough
			showBuySpaceDialog();
			break;
		case 403: // need relogin
			showReLoginDialog();
			break;
		default:
			throw new Exception();
		}
	}

	private static void sendFileByCopy(String folder, JSONObject response,
			FeLogicFile feFile, BackgroudTask backgroundTask, String userName,
			ApplicationInfo appinfo,
			boolean needBackUpToLocal, FeLogicFile cloudFile) throws Exception {
		String objectName = response.getString("ObjectName"); // Secret parameters
		String id = response.getString("Id");
		int storage = response.getInt("Storage");

		// No progress maximum is set in this path. The data zip, the thumbnail and then the file
		// are uploaded in that order, and success is reported with an empty error-name list once
		// every upload call has returned.
		if (folder.equals(folderApp)) {
			Drawable icon = pm.getApplicationIcon(appinfo);
			byte[] iconData = drawableToByte(icon);
			if (cloudFile != null)
				sendFileToStorageByCopy(cloudFile, backgroundTask, folderData, objectName,
						storage);
			sendThumbByCopy(backgroundTask, iconData, id, objectName, storage);
		} else if (folder.equals(folderPic)
				&& feFile.length() > thumbMinSize) {
			Bitmap bitmap = ThumbnailUtils
					.createImageThumbnailThrowErrorOrException(
							FileLister.getInstance(), feFile.getPath(), 1);
			byte[] picData = bitmapToByte(bitmap);
			sendThumbByCopy(backgroundTask, picData, id, objectName, storage);
		} 
		sendFileToStorageByCopy(feFile, backgroundTask, folder, objectName,
				storage);
		GCloudNetWork.successBackUpByCopy(userName, id, backgroundTask,
				folder, "");
	}

	private static void sendThumbByCopy(BackgroudTask backgroundTask,
			byte[] picData, String id, String objectName, int storage) throws Exception {
		// Unlike sendThumb, no length is added to history, because this path has no notification
		// progress.
		FeLogicFile apkThumb = writeIconToSdCard(picData, id);
		sendFileToStorageByCopy(apkThumb, backgroundTask, folderThumb, objectName,
				storage);
	}

	private static void sendFileToStorageByCopy(FeLogicFile feFile,
			BackgroudTask backgroundTask, String folder, String objectName,
			int storage) throws Exception {
		// Passes backgroundTask, no notification and an id of -1, so these uploads are not linked
		// to any notification id.
		switch (storage) {
		case 1: // S3
			CloudUploadFile.uploadFileToS3(feFile, backgroundTask, "", null,
					objectName,
					bucketName, folder, -1);
			break;
		case 3: // SNDA
			CloudUploadFile.uploadFileToSNDA(feFile, backgroundTask, null,
					objectName, bucketName, folder, -1);
			break;
		default:
			break;
		}

	}
	
}
