/*
 * Downloads the file at a URL into a fixed-name file in the temporary directory, then passes it to
 * FileOperator.perform_file_operation. work() calls downloadFE, which prepares the temp file,
 * opens the HTTP GET and copies the body buffer by buffer, reporting bytes written as progress.
 * onCancel sets a flag that the copy loop checks after each read. The stream, request and entity
 * are kept in fields so that clean(), called on cancel and from onFinish, can release them.
 */
package obbetra.filexpert.batch;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.progressdlg.FeProgressWorker;

public class FEUpdateWorker extends FeProgressWorker{
	private Activity parent;
	private HttpClient client;
	private HttpEntity entity;
	private HttpResponse res;
	private HttpGet get;
	private InputStream in;
	private RandomAccessFile out;
	private String tempPath;
	private String tempFileName = "FileExpertSigned.apk";
	private File tempFile;
	/**
	 * Bytes read per loop pass.
	 */
	private int buf = 16384;
	private AtomicBoolean cancel = new AtomicBoolean(false);
	private String url;
	public FEUpdateWorker(Activity ac,String url){
		this.parent = ac;
		this.url = url;
	}
	
	//初始化http连接
	private boolean initHttp() {
		client = new DefaultHttpClient();
		get = new HttpGet(url);
		try {
			res = client.execute(get);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		int code = res.getStatusLine().getStatusCode();
		// Any status outside 200–299, or a response with no body, aborts the request and fails.
		if (code < 200 || code >= 300 || res.getEntity() == null) {
			get.abort();
			return false;
		}
		entity = res.getEntity();
		return true;
	}
	
	//初始化文件和目录
	private boolean initTemp(){
		tempPath = FeUtil.getTempDirName();
		
		File md = new File(tempPath);
		if (!md.exists()) {
			if (!md.mkdirs()) {
				return false;
			}
		}
		tempFile = new File(md, tempFileName);

		// An old download is deleted so the new one starts empty; a directory at that path makes
		// setup fail.
		if (tempFile.exists()) {
			if (tempFile.isFile()) {
				tempFile.delete();
			} else {
				return false;
			}
		}
		return true;
	}

	//下载主程序
	private boolean downloadFE() {
		long len = 0;
		if (initTemp() == false) {
			return false;
		}
		if (initHttp() == false) {
			return false;
		}
		
		updateProgressText(parent.getString(R.string.downloading));
		// HttpEntity reports a negative length when the size is unknown; that value is used as the
		// progress maximum as it is.
		len = entity.getContentLength();
		updateProgressMax((int) len);
		try {
			out = new RandomAccessFile(tempFile, "rw");
			in = entity.getContent();
			byte[] b = new byte[buf];
			int readed = 0;
			int barlen = 0; // 已经下载长度
			while (true) {
				if ((readed = in.read(b)) == -1) {
					break;
				}
				// Checked after each read and before writing it; on cancel the partly written file
				// stays on disk.
				if (cancel.get() == true) {
					clean();
					return false;
				}
				out.write(b, 0, readed);
				barlen += readed;
				updateProgressValue(barlen);
			}
		}catch (Exception e) {
			return false;
		}
		// The streams are not closed here; onFinish closes them through clean().
		return true;
	}

	private void installFE() {
		FileOperator.perform_file_operation(FeLogicFileFactory.getFeLogicFile(tempFile.getPath()), parent);
	}

	/**
	 * Each resource is released only if it was created, so this works after a failure at any setup
	 * step.
	 */
	private void clean() throws Exception {
		if (in != null) {
			in.close();
		}
		if (out != null) {
			out.close();
		}
		if (get != null) {
			get.abort();
		}
		if (entity != null) {
			entity.consumeContent();
		}
	}
	
	/**
	 * tempFile is only set once initTemp has run.
	 */
	public boolean delTemp(){
		return tempFile.delete();
	}

	@Override
	public void work(Context act) {
		if (downloadFE() == false) {
			updateProgressText("Download failed!");
			return;
		} else {
			installFE();
		}
	}

	@Override
	public void onBackgroud() {
	}

	@Override
	public void onCancel() {
		cancel.set(true);
	}

	@Override
	public void onFinish() {
		// Failures while releasing are ignored.
		try {
			clean();
		} catch (Exception e) {
		}
	}
}
