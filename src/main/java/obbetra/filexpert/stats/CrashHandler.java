/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * one. On a crash it reports unless the "report_error" preference is 0, which hands the crash
 * straight to the previous handler. Reporting shows a toast on its own looper thread, and on a new
 * thread builds a JSON report (message, stack traces of the cause chain, device and app details),
 * gzips it and PUTs it to the error-log URL. A successful upload kills the process; any other
 * result hands the crash to the previous handler. init must run first, since the crash path reads
 * context.
 */
package obbetra.filexpert.stats;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.StreamUtils;
import obbetra.filexpertcore.utils.http.ApiUrls;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	private static CrashHandler instance;

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// A second start of the application in the same process finds this handler installed;
		// taking it as the default would hand each crash back to itself and report it endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	private void callDefaultHandler(Thread thread, Throwable e) {
		defaultHandler.uncaughtException(thread, e);
	}

	@Override
	public void uncaughtException(final Thread thread, final Throwable e) {
		// The default of 1 turns reporting on when the preference was never set.
		int reportError = PreferenceUtils.getInt(context, "report_error", 1);
		if (reportError == 0) {		//不上报
			callDefaultHandler(thread, e);
		} else {
			// With a null throwable or no previous handler to fall back on, the process is killed
			// without a report.
			if (e == null || defaultHandler == null) {
				killProcess();
				return;
			}
			handleCrash(thread, e);
		}
	}

	/**
	 * Returns true only when the PUT gets a 2xx response; a failure while encoding or sending
	 * returns false.
	 */
	private boolean reportCrash(Throwable e, Context context) throws JSONException {
		JSONObject exceptionJson = new JSONObject();
		// 报告异常
		String message = e.getLocalizedMessage();
		if (message == null) {
			message = "";
		}
		exceptionJson.put("Des", message);
		String stackTrace = "";
		// 获取异常堆栈信息
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			// Walks the cause chain, printing each cause's trace into the same writer, so the
			// Exception field holds the outer trace followed by every cause.
			while ((e = e.getCause()) != null) {
				e.printStackTrace(pw);
			}
			stackTrace = sw.toString();
			pw.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		exceptionJson.put("Exception", stackTrace);
		exceptionJson.put("Flag", StreamUtils.computeFlag(stackTrace));
		String mcode = StreamUtils.getMcode(context);
		exceptionJson.put("Mcode", mcode);
		exceptionJson.put("Code", StreamUtils.computeCode(mcode, ""));
		exceptionJson.put("", android.os.Build.VERSION.SDK_INT);
		exceptionJson.put("Model", android.os.Build.MODEL);
		exceptionJson.put("", String.valueOf(AppInfoUtils.getVersionCode(context)));
		exceptionJson.put("Pid", "");
		exceptionJson.put("Channel", StreamUtils.getChannel(context));
		try {
			byte[] data = exceptionJson.toString().getBytes("UTF-8");
			
			// The JSON is gzipped in memory to match the Content-Encoding header; close() must
			// come before toByteArray so the gzip trailer is written into the buffer.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			OutputStream out = new GZIPOutputStream(buffer);
			out.write(data);
			out.close();
			data = buffer.toByteArray();
			RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
			String[] headers = new String[] { "Content-Encoding", "gzip"};
			String url = ApiUrls.getErrorLogsUrl();
			Response response = HttpUtils.syncPut(url, headers, requestBody);
			if (response == null || !response.isSuccessful()) {
				return false;
			}
			return true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Waits one second, then kills this process by its own pid, with System.exit after that.
	 */
	private void killProcess() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	private void handleCrash(final Thread thread, final Throwable e) {
		new Thread() {
			@Override
			public void run() {
				// A Toast needs a Looper on the thread that creates it; prepare() gives this new
				// thread one, and loop() keeps it running so the toast can be shown.
				Looper.prepare();
				try {
					Toast.makeText(context, R.string.a2h, Toast.LENGTH_LONG).show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Looper.loop();
			}
		}.start();
		// The synchronous upload runs on a new thread, not on the thread that crashed.
		Observable.just(e)
		.observeOn(Schedulers.newThread())
		.subscribe(new Action1<Throwable>() {
			@Override
			public void call(Throwable t) {
				try {
					if (reportCrash(t, context)) {			//上报服务器成功
						killProcess();
					} else {
						callDefaultHandler(thread, t);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
