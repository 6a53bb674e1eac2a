package obbetra.filexpert.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs a shell command as root ("su -c"), collecting what it prints. execute returns 0 when the
 * command succeeded, the negated exit code when it failed, and -1 when su could not be run (no
 * root here), so callers test for a negative result.
 */
public class Exec {

	private static Exec sInstance;

	public static synchronized Exec getInstance() {
		if (sInstance == null) {
			sInstance = new Exec();
		}
		return sInstance;
	}

	public int execute(String command, StringBuffer out) {
		return execute(command, out, null);
	}

	public int execute(String command, StringBuffer out, StringBuffer err) {
		Process p = null;
		try {
			p = new ProcessBuilder("su", "-c", command).start();
			p.getOutputStream().close();
			Thread errReader = drain(p.getErrorStream(), err);
			read(p.getInputStream(), out);
			errReader.join();
			int code = p.waitFor();
			return code == 0 ? 0 : -Math.abs(code);
		} catch (IOException e) {
			return -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		} finally {
			if (p != null) {
				p.destroy();
			}
		}
	}

	private static Thread drain(final InputStream in, final StringBuffer sb) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					read(in, sb);
				} catch (IOException e) {
				}
			}
		};
		t.start();
		return t;
	}

	private static void read(InputStream in, StringBuffer sb) throws IOException {
		Reader r = new InputStreamReader(in, "UTF-8");
		char[] buf = new char[4096];
		int n;
		while ((n = r.read(buf)) > 0) {
			if (sb != null) {
				sb.append(buf, 0, n);
			}
		}
	}
}
