/*
 * Downloads one url into the app's download folder on a ProgressTask worker thread, then hands the
 * file to a viewer. Creating the object starts the task at once. doInBackground runs downloadFile,
 * which stores the outcome in the task's showDialog flag. When the worker ends without a cancel,
 * onFailure reads that flag and opens the file. A cancel from the dialog ends in cancelAndFinish.
 */
package obbetra.filexpert.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import okhttp3.Response;
import okhttp3.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import obbetra.filexpert.R;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.StreamUtils;

public class FileDownloader implements TaskListener {

	private String url;
	private String fileName;
	private Activity activity;
	private ProgressTask task;
	private File file;

	public FileDownloader(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
		// The name is StreamUtils.toFileName(url) plus everything from the last '.' after the last
		// '/', so a url ending in "setup.apk" keeps ".apk".
		int dot = url.lastIndexOf(".");
		fileName = StreamUtils.toFileName(url) + (dot > url.lastIndexOf("/") ? url.substring(dot) : "");
		// task must be assigned before start, because the worker thread reads this field in
		// downloadFile to report progress and check cancellation.
		task = new ProgressTask(FileDownloader.this);
		task.start(activity);
	}

	/**
	 * 下载文件
	 * */
	private boolean downloadFile() {
		boolean success = false;
		InputStream is = null;
		FileOutputStream os = null;
		// If the folder or the target file can't be prepared, no request is made and the result is
		// false.
		if (prepareFile()) {
			try {
				Request request = new Request.Builder().url(url).build();
				// execute blocks, which is fine on the worker thread; a network exception falls to
				// the outer catch and leaves success false.
				Response response = HttpUtils.getClient().newCall(request).execute();
				if (response != null && response.code() == 200) {
					task.setMessage(R.string.fq, activity);
					long length = response.body().contentLength();
					task.setMax((int) length);
					try {
						is = response.body().byteStream();
						os = new FileOutputStream(file);
						int read = -1;
						byte[] buffer = new byte[1024];
						while ((read = is.read(buffer)) != -1) {
							// Cancellation is checked after each read, before writing. Returning
							// from inside the try still runs the finally, so both streams are
							// closed and the result is false.
							if (task.isCancelled()) {
								return success;
							}
							os.write(buffer, 0, read);
							if (activity == null) {
								return success;
							}
							task.setProgress(read);
						}
						success = true;
					} catch (Exception e) {
						// the download failed; success stays false
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (os != null) {
								os.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (response != null) {
					response.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * 准备文件
	 * */
	private boolean prepareFile() {
		boolean success = false;
		File dir = new File(FileUtils2.getDownloadDir());
		if (!dir.exists() && !dir.mkdirs()) {
			return success;
		}
		file = new File(dir, fileName);
		// A directory or other non-file at the target path fails preparation. An existing regular
		// file is deleted, so each download starts from an empty file.
		if (file.exists()) {
			if (!file.isFile()) {
				return success;
			} else {
				file.delete();
			}
		}
		success = true;
		return success;
	}

	/**
	 * 取消下载
	 * **/
	public void cancelAndFinish() {
		try {
			// task.cancel dismisses the dialog and interrupts the worker; any exception here is
			// printed and ignored.
			task.cancel();
			activity.finish();
			UiEvents.finishActivity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(ProgressTask task) {

	}

	@Override
	public void doInBackground(ProgressTask task) {
		try {
			// Runs on the worker thread; the flag stored here is read back on the main thread in
			// onFailure.
			boolean showDialog = downloadFile();
			task.setShowDialog(showDialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(ProgressTask task) {
		try {
			// ProgressTask calls this whenever the worker ends without cancellation, so success
			// and failure both arrive here; getShowDialog tells them apart.
			if (task.getShowDialog()) {
				// file is non-null here because showDialog is true only after prepareFile assigned
				// it.
				File downloaded = new File(file.getPath());
				if (!downloaded.exists()) {
					task.setMessage(R.string.fb, activity);
					return;
				}
				String fileType = FileUtils.getMimeType(downloaded.getName());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = AppInfoUtils.getFileUri(activity, downloaded, intent);
				intent.setDataAndType(uri, fileType);

				try {
					if (activity != null) {
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			task.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel(ProgressTask task) {
		cancelAndFinish();
	}

}
