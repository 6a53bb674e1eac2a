/*
 * Uploads a FeLogicFile either through RestCSService with Snda credentials or to Amazon S3 through
 * a simpl3r Uploader, and opens S3 objects for reading. Credentials are fetched from AccessKeyMgr
 * on every call. Progress goes to a BackgroudTask or to a NotificationProgressInterface. An upload
 * started with a notification id other than -1 registers its raw input stream or its uploader in a
 * concurrent map under that id, which lets shunDown cancel it later from another thread.
 */
package obbetra.filexpert.util;

import android.text.TextUtils;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.valvolio.java.BackgroudTask.BackgroudTask;
import com.valvolio.quicksend.BackgroudTaskProgressListerner;
import com.valvolio.quicksend.ProgressListenerInputStream;
import com.readystatesoftware.simpl3r.Uploader;
import com.quararex.storage.security.SNDACredentials;
import com.quararex.storage.service.impl.rest.httpclient.RestCSService;
import com.quararex.storage.service.model.CSObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.notificationbar.NotificationProgressInterface;

public class CloudUploadFile {

	/**
	 * Both maps are keyed by notification id; -1 means no registration, and entries are read and
	 * removed by cancleSNDA and cancleS3.
	 */
	private static ConcurrentHashMap<Integer, InputStream> SNDASparseArray = null;
	private static ConcurrentHashMap<Integer, Uploader> S3SparseArray = null;	

	
	static {
		
		SNDASparseArray = new ConcurrentHashMap<Integer, InputStream>();
		S3SparseArray = new ConcurrentHashMap<Integer, Uploader>();
	}
	
	public static void upLoadFileToSNDA(FeLogicFile mLogicFile,boolean isUpdate,String targetFileName,String bucket, String targetPath) throws Exception {
		uploadFileToSNDA(mLogicFile, null, null,targetFileName, bucket, targetPath, -1);
	}
	
	public static void uploadFileToSNDA(FeLogicFile mLogicFile,BackgroudTask mbt,NotificationProgressInterface ipc,String targetFileName,String bucket, String targetPath,int notificationId) throws Exception{
		String key = AccessKeyMgr.getSndaAccessKey();
		String password = AccessKeyMgr.getSndaAccessSecret();
		SNDACredentials credentials = new SNDACredentials(key, password);
		
		RestCSService csService = new RestCSService(credentials);
		CSObject csObject = new CSObject(mLogicFile);

		InputStream in = mLogicFile.getInputStream();
		
		// The object key is the bare file name when targetPath is null or empty, otherwise path
		// and name joined by the separator, so "docs" and "a.txt" give "docs/a.txt" on Android.
		if (TextUtils.isEmpty(targetPath)){
			csObject.setKey(targetFileName);
		}else{
			csObject.setKey(targetPath + File.separator + targetFileName); 
		}
		csObject.setBucketName(bucket);
		// The download name in the metadata is the local file name, which can differ from
		// targetFileName.
		csObject.addMetadata("Content-Disposition", "attachment;filename="
				+ mLogicFile.getName());

		String type = FileOperator.getContentType(mLogicFile);
		csObject.setContentType(type);
		csObject.setContentLength(mLogicFile.length());
		// The data stream depends on which progress sink is given: only mbt wraps the stream to
		// report to the task, with the file length as its maximum; only ipc wraps it to report to
		// the notification; neither sends the raw stream.
		if (mbt != null && ipc == null)
		{
			mbt.setMax((int)mLogicFile.length(), FileLister.getInstance());
			csObject.setDataInputStream(new ProgressListenerInputStream(
					mLogicFile.length(),
					in,
					new BackgroudTaskProgressListerner(mbt,
							(int) mLogicFile.length(), in,
							FileLister.getInstance())));
		}

		// Remember the stream so the upload can be cancelled from the notification
		if (notificationId != -1){
			// The raw stream, not the progress wrapper, is stored, so closing it also cuts off the
			// wrapper that reads from it.
			SNDASparseArray.put(notificationId, in);
		}

		if (ipc != null && mbt == null)
		{
			csObject.setDataInputStream(new ProgressListenerInputStream(mLogicFile.length(),in,ipc));
		}

		if (ipc == null && mbt == null)
		{
			csObject.setDataInputStream(in);
		}

		csService.putObject(bucket, csObject);
	}

	public static void uploadFileToSNDAForQS(FeLogicFile mLogicFile,BackgroudTask mbt,String targetFileName,String bucket) throws Exception{
		
		// Passes 0 as the notification id, so every quick-send upload is registered under 0 and
		// replaces the previous stream there.
		uploadFileToSNDA(mLogicFile,mbt,null,targetFileName,bucket,null,0);
	}
	
	public static void upLoadFileToS3(FeLogicFile mLogicFile,boolean isUpdate,String targetFileName,String bucket, String targetPath) throws Exception {
		uploadFileToS3(mLogicFile, null,"",null,targetFileName, bucket, targetPath, -1);
	}

	public static void uploadFileToS3(FeLogicFile mLogicFile,BackgroudTask mbt,String content,NotificationProgressInterface ipc,String targetFileName,String bucket, String targetPath,int notificationId) throws Exception{
		
		String key = AccessKeyMgr.getAmazonAccessKey();
		String secret = AccessKeyMgr.getAmazonAccessSecret();

		BasicAWSCredentials credentials = new BasicAWSCredentials(
		key, secret);

		AmazonS3Client mService = new AmazonS3Client(credentials);
		String newTargetFileName = "";

		// Builds the object name the same way as the Snda key: the bare name, or path, separator
		// and name.
		if (TextUtils.isEmpty(targetPath)){
			newTargetFileName = targetFileName;
		}else{
			newTargetFileName = targetPath + File.separator + targetFileName;
		}

		if (mbt != null)
		{
			int len = (int)mLogicFile.length();
			mbt.setMax(len, FileLister.getInstance());
		}

		final BackgroudTask task = mbt;
		final String taskContentString = content;
		final FeLogicFile logicFile = mLogicFile;

		// The uploader is given a File built from mLogicFile.getPath() rather than the logic
		// file's input stream.
		final Uploader uploader = new Uploader(FileLister.getInstance(),mService,bucket,newTargetFileName,new File(mLogicFile.getPath()));

		if (notificationId != -1){
			S3SparseArray.put(notificationId, uploader);
		}
		uploader.setProgressListener(new Uploader.UploadProgressListener(){

			@Override
			public void progressChanged(ProgressEvent event,long uploadedBytes,int percentUploaded) {
				
				// A notification sink takes priority; otherwise the task shows content, or when
				// content is empty the uploading text followed by uploaded and total sizes
				// separated by " / ", then gets the byte count, and a user cancel seen on any
				// progress event aborts the upload.
				if (ipc != null){
					ipc.changeProgress(uploadedBytes);
				}else{
				if (task != null){
			        String proLen = FeUtil.getPrettyFileSize(uploadedBytes);
			        String lenStr = FeUtil.getPrettyFileSize(logicFile.length());
			        String contextStr = "";
					if (TextUtils.isEmpty(taskContentString)){
						contextStr = FileLister.getInstance().getString(R.string.uploading_transffere) + proLen
				                + " / " + lenStr;
					}else{
						contextStr = taskContentString;
					}
					task.setText(contextStr, FileLister.getInstance());
					task.setProgress((int)uploadedBytes, FileLister.getInstance());
					if (task.isCancelByUser()){
						if (uploader != null){
							uploader.abort();
						}
					}
				}
				}
			}

		});	
		uploader.start();
	}
	
	/**
	 * Cancels in both maps because the id alone does not say which service the upload used; an id
	 * missing from a map is skipped there.
	 */
	public static void shunDown(final int notificationId) {
		cancleS3(notificationId);
		cancleSNDA(notificationId);
	}
	
	/**
	 * The abort runs on a new thread so the caller does not wait for it. Removing with the
	 * uploader as value deletes the entry only if the id still maps to this uploader, so one
	 * registered under the same id in the meantime stays.
	 */
	private static void cancleS3(final int notificationId) {
		final Uploader uploader = S3SparseArray.get(notificationId);
		if (uploader != null){
		new Thread(new Runnable(){

			@Override
			public void run() {
				uploader.abort();
				S3SparseArray.remove(notificationId, uploader);
			}}).start();
		}
	}
	
	
	/**
	 * Builds a client from the Amazon credentials and returns the object's content stream for the
	 * given bucket and key; the caller reads and closes it.
	 */
	public static InputStream GetInputSreamFromS3(String bucket,String targetFileName){
		
		String key = AccessKeyMgr.getAmazonAccessKey();
		String secret = AccessKeyMgr.getAmazonAccessSecret();

		BasicAWSCredentials credentials = new BasicAWSCredentials(
		key, secret);
		
		TransferManager tm = new TransferManager(credentials);
		AmazonS3 mAmazon = tm.getAmazonS3Client();
		S3Object object = mAmazon.getObject(new GetObjectRequest(bucket, targetFileName));
		InputStream s = object.getObjectContent();
		return s;
	}
	
	/**
	 * Closing the registered stream cuts off the data the upload reads. If close throws, the
	 * exception is printed and the entry is not removed.
	 */
	private static void cancleSNDA(final int notificationId) {
		try {
			if (SNDASparseArray.get(notificationId) != null){
			SNDASparseArray.get(notificationId).close();
			SNDASparseArray.remove(notificationId);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes -1, so the uploader is not registered and can only be stopped through the task's
	 * user-cancel check.
	 */
	public static void uploadFileToS3ForQS(FeLogicFile mLogicFile,BackgroudTask mbt,boolean isUpdate,String targetFileName,String bucket) throws Exception{
		uploadFileToS3(mLogicFile, mbt,"",null,targetFileName, bucket, null, -1);
	}
}
