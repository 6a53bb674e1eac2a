/*
 * Downloads a file from mUrl into a fixed temp file, then passes that file to
 * FileOperator.perform_file_operation, whose result becomes the task's result. downloadFE calls
 * initTemp to prepare the temp directory and clear a stale file, getEntity to issue a GET, and
 * then copies the response body in chunks while advancing the progress bar by bytes written.
 */
package obbetra.filexpert.task;

import com.valvolio.java.task.FeProgressTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;

public class UpdateProgressTask extends FeProgressTask<Void, Void, Boolean> {

	private String mUrl;
	private File tempFile;
	/**
	 * Progress advances by the bytes of each read, so the bar's maximum is the content length in
	 * bytes.
	 */
	private static final int BUFFER = 16 * 1024;
	private static final String tempFileName = "FileExpertSigned.apk";

	public UpdateProgressTask(FileLister lister, String url) {
		super(lister);
		mUrl = url;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		if (!downloadFE()) {
			setMessage("Download failed!");
			return false;
		} else {
			return FileOperator.perform_file_operation(FeLogicFileFactory.getFeLogicFile(tempFile.getPath()), mLister);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result == true) {
			FeUtil.showToast(mLister, R.string.operate_ok);
		} else {
			FeUtil.showToast(mLister, R.string.operate_failed);
		}
	}

	@Override
	protected void onFinished() {
		super.onFinished();
		FileOperator.releaseClipboard();
		refresh();
		FileLister.getInstance().getCurrentFragment().getPageData().refreshToolbar();
	}

	private boolean downloadFE() {
		boolean result = false;
		if (initTemp()) {
			HttpEntity entity = getEntity();
			if (entity != null) {
				setMessage(R.string.downloading);
				long len = entity.getContentLength();
				// getContentLength returns -1 when the server sends no length, which leaves the
				// bar with a negative maximum.
				setMax((int) len);

				RandomAccessFile os = null;
				InputStream is = null;
				try {
					os = new RandomAccessFile(tempFile, "rw");
					is = entity.getContent();
					byte buf[] = new byte[BUFFER];
					do {
						int length = is.read(buf);
						if (length != -1) {
							// Cancellation is checked after each read. Breaking here leaves result
							// false, so a cancelled download is reported as failed.
							if (isCancelled()) {
								break;
							}
							os.write(buf, 0, length);
							incrementProgressBy(length);
						} else {
							// Only reaching end of stream marks success; an exception anywhere in
							// the copy is swallowed and leaves result false.
							result = true;
							break;
						}
					} while (true);
				} catch (Exception e) {
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (os != null) {
							os.close();
						}
						if (entity != null) {
							// consumeContent makes HttpClient release the entity's remaining
							// content and connection.
							entity.consumeContent();
						}
					} catch (IOException e) {
					}
				}

			}
		}
		return result;
	}

	private HttpEntity getEntity() {
		HttpGet get = new HttpGet(mUrl);
		HttpClient client = new DefaultHttpClient();
		HttpResponse res;
		HttpEntity entity = null;
		try {
			res = client.execute(get);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return entity;
		} catch (IOException e) {
			e.printStackTrace();
			return entity;
		}
		int status = res.getStatusLine().getStatusCode();
		// A non-2xx status returns null, so downloadFE writes nothing and the task fails.
		if (status < 200 || status >= 300) {
			return entity;
		}
		entity = res.getEntity();
		return entity;
	}

	private boolean initTemp() {
		boolean result = false;
		File zipRootDir = new File(FeUtil.getTempDirName());
		if (zipRootDir.exists() || zipRootDir.mkdirs()) {
			tempFile = new File(zipRootDir, tempFileName);
			// A "rw" RandomAccessFile does not truncate an existing file, so an old file is
			// deleted first. A directory with that name makes initTemp fail.
			if (tempFile.exists()) {
				if (tempFile.isFile()) {
					tempFile.delete();
				} else {
					return result;
				}
			}
			result = true;
		}
		return result;
	}

}
