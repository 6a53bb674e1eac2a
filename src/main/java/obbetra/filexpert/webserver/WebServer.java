package obbetra.filexpert.webserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Map;

import obbetra.filexpert.servlet.dlna_resource;
import obbetra.filexpert.settings.FileExpertSettings;

/**
 * HTTP file server: GET of a folder under the root answers an HTML listing, GET of a file its
 * bytes. Paths under /dlna_resource name absolute files handed out to media renderers.
 */
public class WebServer implements Runnable {
	private final File root;
	private final FileExpertSettings settings;
	private final boolean daemon;
	private final ServerSocket serverSocket;

	public WebServer(String rootPath, int port, FileExpertSettings settings, boolean daemon)
			throws IOException {
		this.root = new File(rootPath);
		this.settings = settings;
		this.daemon = daemon;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(port));
		Thread t = new Thread(this, "WebServer");
		t.setDaemon(daemon);
		t.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket client = serverSocket.accept();
				new Thread(new Runnable() {
					@Override
					public void run() {
						serve(client);
					}
				}).start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
			String line = in.readLine();
			while (true) {
				String header = in.readLine();
				if (header == null || header.length() == 0) {
					break;
				}
			}
			OutputStream out = client.getOutputStream();
			String[] parts = line == null ? new String[0] : line.split(" ");
			if (parts.length < 2 || !("GET".equals(parts[0]) || "HEAD".equals(parts[0]))) {
				respond(out, "405 Method Not Allowed", "text/plain", "Method not allowed".getBytes("UTF-8"));
				return;
			}
			String path = parts[1];
			int q = path.indexOf('?');
			if (q >= 0) {
				path = path.substring(0, q);
			}
			path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
			File file;
			if (path.startsWith(dlna_resource.PREFIX + "/")) {
				file = new File(path.substring(dlna_resource.PREFIX.length()));
			} else {
				file = resolve(path);
			}
			if (file == null && PathMapping.getPathMap() != null && "/".equals(path)) {
				respond(out, "200 OK", "text/html; charset=UTF-8", rootListing().getBytes("UTF-8"));
			} else if (file == null || path.contains("..") || !file.exists()) {
				respond(out, "404 Not Found", "text/plain", "Not found".getBytes("UTF-8"));
			} else if (file.isDirectory()) {
				respond(out, "200 OK", "text/html; charset=UTF-8", listing(path, file).getBytes("UTF-8"));
			} else {
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
						+ file.length() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
				if ("GET".equals(parts[0])) {
					InputStream fin = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = fin.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
					} finally {
						fin.close();
					}
				}
				out.flush();
			}
		} catch (IOException e) {
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Under the virtual root (PathMapping set) "/name/rest" lies in the folder holding storage
	 * "name"; null for the root itself or an unknown storage.
	 */
	private File resolve(String path) {
		Map<String, String> map = PathMapping.getPathMap();
		if (map == null) {
			return new File(root, path);
		}
		String parent = map.get(path.replaceFirst("^/+", "").split("/")[0]);
		return parent == null ? null : new File(parent, path);
	}

	private static String rootListing() {
		StringBuilder sb = new StringBuilder("<html><body><h1>/</h1><ul>");
		for (String name : PathMapping.getPathMap().keySet()) {
			sb.append("<li><a href=\"/").append(escape(name)).append("/\">").append(escape(name))
					.append("/</a></li>");
		}
		return sb.append("</ul></body></html>").toString();
	}

	private static String listing(String path, File dir) {
		String base = path.endsWith("/") ? path : path + "/";
		StringBuilder sb = new StringBuilder("<html><body><h1>").append(escape(base)).append("</h1><ul>");
		File[] children = dir.listFiles();
		if (children != null) {
			for (File f : children) {
				String name = f.getName() + (f.isDirectory() ? "/" : "");
				sb.append("<li><a href=\"").append(escape(base + name)).append("\">")
						.append(escape(name)).append("</a></li>");
			}
		}
		return sb.append("</ul></body></html>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void respond(OutputStream out, String status, String type, byte[] body)
			throws IOException {
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: "
				+ body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}
}
