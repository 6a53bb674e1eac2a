package obbetra.filexpert.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import obbetra.filexpert.util.RootShell;

/**
 * Runs shell commands (sh, or su for root) and gives what they printed; the file tests are the
 * shell's own (test -r, -w, -e) so they see what root sees.
 */
public class ShellUtils {

	/** How a command ended: its exit code and what it printed on stdout and stderr. */
	public static class CommandResult {
		public final int result;
		public final String output;
		public final String error;

		public CommandResult(int result, String output, String error) {
			this.result = result;
			this.output = output;
			this.error = error;
		}
	}

	private static String quote(String path) {
		return "'" + path.replace("'", "'\\''") + "'";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Runs the command with sh, or as root when asRoot (and root is there). Output is kept only
	 * when keepOutput; a command that cannot run gives result -1 and empty output.
	 */
	public static CommandResult runCommand(String command, boolean asRoot, boolean keepOutput) {
		String shell = asRoot ? RootShell.findSuPath() : "sh";
		if (shell == null) return new CommandResult(-1, "", "no root");
		Process p = null;
		try {
			p = new ProcessBuilder(shell, "-c", command).start();
			p.getOutputStream().close();
			String out = read(p.getInputStream());
			String err = read(p.getErrorStream());
			int code = p.waitFor();
			return new CommandResult(code, keepOutput ? out : "", keepOutput ? err : "");
		} catch (IOException e) {
			return new CommandResult(-1, "", String.valueOf(e.getMessage()));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return new CommandResult(-1, "", "interrupted");
		} finally {
			if (p != null) p.destroy();
		}
	}

	private static boolean test(String flag, String path) {
		boolean root = RootShell.isRootEnabled();
		return runCommand("test " + flag + " " + quote(path), root, false).result == 0;
	}

	public static boolean canRead(String path) {
		return new File(path).canRead() || test("-r", path);
	}

	public static boolean canWrite(String path) {
		return new File(path).canWrite() || test("-w", path);
	}

	public static boolean pathExists(String path) {
		return new File(path).exists() || test("-e", path);
	}

	/** Renames (moves) as root, for files the app itself may not move. */
	public static boolean renameFile(String from, String to) {
		return runCommand("mv " + quote(from) + " " + quote(to), true, false).result == 0;
	}
}
