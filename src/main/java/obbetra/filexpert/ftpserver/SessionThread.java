package obbetra.filexpert.ftpserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import obbetra.filexpert.settings.AppSettings2;

/**
 * One FTP control connection. Reads command lines in the session encoding and answers them;
 * paths are virtual, under the shared folder or the storages that ServerContext holds.
 */
public class SessionThread extends Thread {
	public enum Source {
		LOCAL, PROXY
	}

	private final Socket controlSocket;
	private final DataSocketFactory dataSocketFactory;
	private final Source source;
	private String encoding;
	private Writer out;
	private volatile boolean stopped = false;
	private boolean loggedIn = false;
	private String userName;
	private String cwd = "/";
	private String renameFrom;
	private long restartOffset;

	public SessionThread(Socket socket, DataSocketFactory dataSocketFactory, Source source,
			String encoding) {
		this.controlSocket = socket;
		this.dataSocketFactory = dataSocketFactory;
		this.source = source;
		this.encoding = encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void stopSession() {
		stopped = true;
	}

	public void cleanup() {
		try {
			controlSocket.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		try {
			controlSocket.setSoTimeout(FtpConfig.getTimeout());
			BufferedReader in = new BufferedReader(new InputStreamReader(
					controlSocket.getInputStream(), encoding));
			out = new OutputStreamWriter(controlSocket.getOutputStream(), encoding);
			reply("220 FTP server ready");
			String line;
			while (!stopped && (line = in.readLine()) != null) {
				int sp = line.indexOf(' ');
				String cmd = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.US);
				String arg = sp < 0 ? "" : line.substring(sp + 1);
				if ("QUIT".equals(cmd)) {
					reply("221 Goodbye");
					break;
				}
				dispatch(cmd, arg);
			}
		} catch (IOException e) {
		} finally {
			cleanup();
		}
	}

	private void reply(String s) throws IOException {
		out.write(s + "\r\n");
		out.flush();
	}

	private void dispatch(String cmd, String arg) throws IOException {
		if ("USER".equals(cmd)) {
			userName = arg;
			loggedIn = false;
			reply("331 Password required");
			return;
		}
		if ("PASS".equals(cmd)) {
			AppSettings2 settings = new AppSettings2(ServerContext.getContext());
			if (userName != null && userName.equals(ServerContext.getUsername())
					&& arg.equals(settings.getFtpPassword())
					|| ServerContext.isAnonymous() && "anonymous".equals(userName)) {
				loggedIn = true;
				reply("230 Logged in");
			} else {
				reply("530 Login incorrect");
			}
			return;
		}
		if ("SYST".equals(cmd)) {
			reply("215 UNIX Type: L8");
		} else if ("NOOP".equals(cmd)) {
			reply("200 OK");
		} else if ("FEAT".equals(cmd)) {
			reply("211-Features:\r\n UTF8\r\n SIZE\r\n REST STREAM\r\n211 End");
		} else if ("OPTS".equals(cmd)) {
			reply("200 OK");
		} else if (!loggedIn) {
			reply("530 Not logged in");
		} else if ("PWD".equals(cmd) || "XPWD".equals(cmd)) {
			reply("257 \"" + cwd + "\"");
		} else if ("CWD".equals(cmd) || "CDUP".equals(cmd)) {
			String path = virtualPath("CDUP".equals(cmd) ? ".." : arg);
			File f = toFile(path);
			if (f == null ? isVirtualRoot(path) : f.isDirectory()) {
				cwd = path;
				reply("250 Directory changed");
			} else {
				reply("550 No such directory");
			}
		} else if ("TYPE".equals(cmd) || "MODE".equals(cmd) || "STRU".equals(cmd)) {
			reply("200 OK");
		} else if ("PASV".equals(cmd)) {
			int port = dataSocketFactory.onPasv();
			if (port == 0) {
				reply("502 Passive mode failed");
				return;
			}
			byte[] ip = controlSocket.getLocalAddress().getAddress();
			reply("227 Entering Passive Mode (" + (ip[0] & 0xff) + "," + (ip[1] & 0xff) + ","
					+ (ip[2] & 0xff) + "," + (ip[3] & 0xff) + "," + (port >> 8) + "," + (port & 0xff) + ")");
		} else if ("PORT".equals(cmd)) {
			String[] p = arg.split(",");
			if (p.length != 6) {
				reply("501 Syntax error");
				return;
			}
			InetAddress dest = InetAddress.getByName(p[0] + "." + p[1] + "." + p[2] + "." + p[3]);
			if (source == Source.LOCAL && !dest.equals(controlSocket.getInetAddress())) {
				reply("504 Address not allowed");
				return;
			}
			int dataPort;
			try {
				dataPort = Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim());
			} catch (NumberFormatException e) {
				reply("501 Syntax error");
				return;
			}
			dataSocketFactory.onPort(dest, dataPort);
			reply("200 PORT OK");
		} else if ("LIST".equals(cmd) || "NLST".equals(cmd)) {
			list(arg.startsWith("-") ? "" : arg, "NLST".equals(cmd));
		} else if ("SIZE".equals(cmd)) {
			File f = toFile(virtualPath(arg));
			reply(f != null && f.isFile() ? "213 " + f.length() : "550 No such file");
		} else if ("REST".equals(cmd)) {
			try {
				restartOffset = Long.parseLong(arg.trim());
			} catch (NumberFormatException e) {
				reply("501 Syntax error");
				return;
			}
			reply("350 Restarting at " + restartOffset);
		} else if ("RETR".equals(cmd)) {
			retrieve(toFile(virtualPath(arg)));
		} else if ("STOR".equals(cmd) || "APPE".equals(cmd)) {
			store(toFile(virtualPath(arg)), "APPE".equals(cmd));
		} else if ("DELE".equals(cmd)) {
			File f = toFile(virtualPath(arg));
			reply(f != null && f.isFile() && f.delete() ? "250 Deleted" : "550 Delete failed");
		} else if ("MKD".equals(cmd) || "XMKD".equals(cmd)) {
			File f = toFile(virtualPath(arg));
			reply(f != null && f.mkdir() ? "257 \"" + virtualPath(arg) + "\" created" : "550 Create failed");
		} else if ("RMD".equals(cmd) || "XRMD".equals(cmd)) {
			File f = toFile(virtualPath(arg));
			reply(f != null && f.isDirectory() && f.delete() ? "250 Removed" : "550 Remove failed");
		} else if ("RNFR".equals(cmd)) {
			File f = toFile(virtualPath(arg));
			renameFrom = f != null && f.exists() ? virtualPath(arg) : null;
			reply(renameFrom != null ? "350 Ready for RNTO" : "550 No such file");
		} else if ("RNTO".equals(cmd)) {
			File from = renameFrom == null ? null : toFile(renameFrom);
			File to = toFile(virtualPath(arg));
			renameFrom = null;
			reply(from != null && to != null && from.renameTo(to) ? "250 Renamed" : "550 Rename failed");
		} else {
			reply("502 Command not implemented");
		}
	}

	private void list(String arg, boolean namesOnly) throws IOException {
		String path = virtualPath(arg);
		List<String> lines = new ArrayList<String>();
		SimpleDateFormat fmt = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
		File dir = toFile(path);
		if (dir == null && isVirtualRoot(path)) {
			for (String name : ServerContext.getRoots().keySet()) {
				lines.add(namesOnly ? name : "drwxr-xr-x 1 owner group 0 "
						+ fmt.format(new Date()) + " " + name);
			}
		} else if (dir != null && dir.exists()) {
			File[] children = dir.isDirectory() ? dir.listFiles() : new File[] { dir };
			if (children != null) {
				for (File f : children) {
					lines.add(namesOnly ? f.getName() : (f.isDirectory() ? "d" : "-")
							+ "rw-r--r-- 1 owner group " + f.length() + " "
							+ fmt.format(new Date(f.lastModified())) + " " + f.getName());
				}
			}
		} else {
			reply("550 No such directory");
			return;
		}
		reply("150 Opening data connection");
		Socket data = dataSocketFactory.onTransfer();
		if (data == null) {
			reply("425 Can't open data connection");
			return;
		}
		try {
			Writer w = new OutputStreamWriter(data.getOutputStream(), encoding);
			for (String l : lines) {
				w.write(l + "\r\n");
			}
			w.flush();
		} finally {
			data.close();
		}
		reply("226 Transfer complete");
	}

	private void retrieve(File f) throws IOException {
		long offset = restartOffset;
		restartOffset = 0;
		if (f == null || !f.isFile()) {
			reply("550 No such file");
			return;
		}
		reply("150 Opening data connection");
		Socket data = dataSocketFactory.onTransfer();
		if (data == null) {
			reply("425 Can't open data connection");
			return;
		}
		InputStream in = new FileInputStream(f);
		try {
			in.skip(offset);
			copy(in, data.getOutputStream());
		} finally {
			in.close();
			data.close();
		}
		reply("226 Transfer complete");
	}

	private void store(File f, boolean append) throws IOException {
		long offset = restartOffset;
		restartOffset = 0;
		if (f == null || f.isDirectory()) {
			reply("550 Can't store here");
			return;
		}
		reply("150 Opening data connection");
		Socket data = dataSocketFactory.onTransfer();
		if (data == null) {
			reply("425 Can't open data connection");
			return;
		}
		OutputStream os;
		try {
			if (offset > 0) {
				RandomAccessFile raf = new RandomAccessFile(f, "rw");
				try {
					raf.setLength(offset);
				} finally {
					raf.close();
				}
			}
			os = new FileOutputStream(f, append || offset > 0);
		} catch (IOException e) {
			data.close();
			reply("550 Can't open file");
			return;
		}
		try {
			copy(data.getInputStream(), os);
		} finally {
			os.close();
			data.close();
		}
		reply("226 Transfer complete");
	}

	private void copy(InputStream in, OutputStream os) throws IOException {
		byte[] buf = new byte[16384];
		int n;
		while ((n = in.read(buf)) > 0) {
			os.write(buf, 0, n);
			dataSocketFactory.reportTraffic(n);
		}
		os.flush();
	}

	/** Resolves arg against the working directory to a normalised absolute virtual path. */
	private String virtualPath(String arg) {
		String joined = arg.startsWith("/") ? arg : cwd + "/" + arg;
		List<String> parts = new ArrayList<String>();
		for (String p : joined.split("/")) {
			if (p.length() == 0 || ".".equals(p)) {
				continue;
			}
			if ("..".equals(p)) {
				if (!parts.isEmpty()) {
					parts.remove(parts.size() - 1);
				}
			} else {
				parts.add(p);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			sb.append('/').append(p);
		}
		return sb.length() == 0 ? "/" : sb.toString();
	}

	private static boolean isVirtualRoot(String path) {
		return "/".equals(path) && ServerContext.getRoots() != null;
	}

	/** The real file of a virtual path; null for the list of storages or an unknown storage. */
	private static File toFile(String path) {
		Map<String, String> roots = ServerContext.getRoots();
		if (roots == null) {
			return new File(ServerContext.getChrootDir(), path);
		}
		if ("/".equals(path)) {
			return null;
		}
		String name = path.substring(1).split("/")[0];
		String parent = roots.get(name);
		return parent == null ? null : new File(parent, path);
	}
}
