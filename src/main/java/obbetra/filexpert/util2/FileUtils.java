package obbetra.filexpert.util2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;


/**
 * Path, name and type rules of the newer screens.
 * <p>
 * Paths use '/'. A folder path may end in '/': getParentPath ignores that ending ("/a/b/" and
 * "/a/b" both have the parent "/a", and "/" is the parent of "/a"), while getParentDir keeps what
 * comes up to the last '/' ("/a/b.txt" gives "/a/", a folder "/a/b/" gives itself).
 * <p>
 * The type tests take a path, a name or a MIME type (a thumbnail key is a MIME type); MIME types
 * come from the extension: the table below, else the platform's.
 */
public class FileUtils {

	/** Told the size of each chunk copyStream has written; throwing stops the copy. */
	public interface ProgressListener {
		void onProgress(int bytes) throws IOException;
	}

	private static final Pattern MIME_TYPE = Pattern.compile("^[a-z]+/[-+.\\w*]+$");
	private static final String INVALID_CHARS = "\\/:*?\"<>|";
	private static final String[] DOC_EXTENSIONS = { "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pps", "pdf",
			"txt", "rtf", "csv", "xml", "html", "htm", "wps", "et", "dps" };

	/** MIME types the platform's table may lack, by extension. */
	private static final Map<String, String> MIME = new HashMap<String, String>();

	static {
		String[][] t = { { "apk", "application/vnd.android.package-archive" }, { "txt", "text/plain" },
				{ "log", "text/plain" }, { "ini", "text/plain" }, { "csv", "text/csv" }, { "xml", "text/xml" },
				{ "html", "text/html" }, { "htm", "text/html" }, { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" },
				{ "png", "image/png" }, { "gif", "image/gif" }, { "bmp", "image/bmp" }, { "webp", "image/webp" },
				{ "wbmp", "image/vnd.wap.wbmp" }, { "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" },
				{ "ogg", "audio/ogg" }, { "wma", "audio/x-ms-wma" }, { "aac", "audio/aac" }, { "m4a", "audio/mp4" },
				{ "amr", "audio/amr" }, { "flac", "audio/flac" }, { "mid", "audio/midi" }, { "midi", "audio/midi" },
				{ "ape", "audio/ape" }, { "ra", "audio/x-pn-realaudio" }, { "mp4", "video/mp4" },
				{ "3gp", "video/3gpp" }, { "avi", "video/x-msvideo" }, { "mkv", "video/x-matroska" },
				{ "wmv", "video/x-ms-wmv" }, { "flv", "video/x-flv" }, { "mov", "video/quicktime" },
				{ "rmvb", "video/vnd.rn-realvideo" }, { "rm", "video/vnd.rn-realvideo" }, { "mpg", "video/mpeg" },
				{ "mpeg", "video/mpeg" }, { "m4v", "video/x-m4v" }, { "asf", "video/x-ms-asf" },
				{ "ts", "video/mp2t" }, { "webm", "video/webm" }, { "pdf", "application/pdf" },
				{ "doc", "application/msword" },
				{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
				{ "xls", "application/vnd.ms-excel" },
				{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
				{ "ppt", "application/vnd.ms-powerpoint" }, { "pps", "application/vnd.ms-powerpoint" },
				{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
				{ "rtf", "application/rtf" }, { "zip", "application/zip" }, { "rar", "application/x-rar-compressed" },
				{ "7z", "application/x-7z-compressed" }, { "tar", "application/x-tar" },
				{ "gz", "application/x-gzip" }, { "tgz", "application/x-gzip" }, { "bz2", "application/x-bzip2" },
				{ "jar", "application/java-archive" }, { "chm", "application/x-chm" },
				{ "epub", "application/epub+zip" }, { "umd", "application/umd" }, { "vcf", "text/x-vcard" } };
		for (String[] e : t) {
			MIME.put(e[0], e[1]);
		}
	}

	// ---- paths ----

	private static String stripTrailingSlash(String path) {
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/** The parent folder, without a trailing '/' ("/" for a top-level path). */
	public static String getParentPath(String path) {
		if (path == null) return null;
		String p = stripTrailingSlash(path);
		int i = p.lastIndexOf('/');
		if (i < 0) return "";
		return i == 0 ? "/" : p.substring(0, i);
	}

	public static String getParent(String path) {
		return getParentPath(path);
	}

	public static String getParentDirectory(String path) {
		return getParentPath(path);
	}

	public static String getRootPath(String path) {
		return getParentPath(path);
	}

	/** What comes up to and with the last '/': a file's folder, or a folder path ending in '/' itself. */
	public static String getParentDir(String path) {
		if (path == null) return null;
		int i = path.lastIndexOf('/');
		return i < 0 ? "" : path.substring(0, i + 1);
	}

	public static String getParentDirWithSlash(String path) {
		return getParentDir(path);
	}

	/** The key that groups the items of one folder: the folder's path ending in '/'. */
	public static String getParentKey(String path) {
		return appendSeparator(getParentPath(path));
	}

	/** The path ending in exactly one '/', so a name may be put after it. */
	public static String appendSeparator(String path) {
		if (path == null || path.length() == 0) return "/";
		return path.endsWith("/") ? path : path + "/";
	}

	public static String addTrailingSlash(String path) {
		return appendSeparator(path);
	}

	public static String ensureSlash(String path) {
		return appendSeparator(path);
	}

	public static String ensureTrailingSlash(String path) {
		return appendSeparator(path);
	}

	public static String withTrailingSlash(String path) {
		return appendSeparator(path);
	}

	public static String withTrailingSeparator(String path) {
		return appendSeparator(path);
	}

	public static String withSeparator(String path) {
		return appendSeparator(path);
	}

	public static String getPathPrefix(String path) {
		return appendSeparator(path);
	}

	public static String toFolderPath(String path) {
		return appendSeparator(path);
	}

	/** A path with single '/' between its parts and a trailing '/'; "" gives "/". */
	public static String normalizePath(String path) {
		if (path == null) return "/";
		String p = path.replace('\\', '/').replaceAll("(?<!:)/{2,}", "/"); // keeps a URL's "scheme://"
		if (!p.startsWith("/") && !p.contains(":")) p = "/" + p;
		return appendSeparator(p);
	}

	public static String joinPath(String parent, String name) {
		if (name.startsWith("/")) name = name.substring(1);
		return appendSeparator(parent) + name;
	}

	/** The path as the user reads it: no trailing '/' except for the root. */
	public static String getDisplayPath(String path) {
		return path == null ? "" : stripTrailingSlash(path);
	}

	/** A path as the details screen shows it (as getDisplayPath). */
	public static String formatPath(String path) {
		return getDisplayPath(path);
	}

	/** Renames (moves) a file within its volume. */
	public static boolean rename(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	public static boolean isDirectoryPath(String path) {
		return path != null && path.endsWith("/");
	}

	/** A local path for a file: URI or a path. */
	public static String getLocalPath(String path) {
		if (path == null) return null;
		if (path.startsWith("file://")) return Uri.parse(path).getPath();
		return path;
	}

	/** The path with links resolved. */
	public static String resolveRealPath(String path) {
		try {
			return new File(path).getCanonicalPath();
		} catch (IOException e) {
			return path;
		}
	}

	/** path itself when nothing is there, else the first free "name (n).ext" beside it. */
	public static String getUniquePath(String path) {
		if (!new File(path).exists()) return path;
		String parent = getParentDir(stripTrailingSlash(path));
		String name = getFileName(path);
		String base = getBaseName(name);
		String ext = name.length() > base.length() ? name.substring(base.length()) : "";
		for (int n = 1;; n++) {
			String candidate = parent + base + " (" + n + ")" + ext;
			if (!new File(candidate).exists()) return candidate;
		}
	}

	public static String getAvailablePath(String path) {
		return getUniquePath(path);
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean fileExists(String path) {
		return exists(path);
	}

	public static boolean isExistingFile(String path) {
		return path != null && new File(path).isFile();
	}

	/** Deletes a file or a folder with all it holds. */
	public static boolean delete(String path) {
		return path != null && delete(new File(path));
	}

	private static boolean delete(File file) {
		if (!file.exists()) return false;
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return file.delete();
	}

	/**
	 * Puts dir and every file and folder under it into dirs, each folder before what it holds, so
	 * callers walking dirs from the end meet children first; files is the work queue.
	 */
	public static void collectFiles(File dir, Queue<File> files, List<File> dirs) {
		files.add(dir);
		while (!files.isEmpty()) {
			File f = files.poll();
			dirs.add(f);
			File[] children = f.listFiles();
			if (children != null) {
				Collections.addAll(files, children);
			}
		}
	}

	// ---- names ----

	/** The last part of a path (a folder's trailing '/' is ignored). */
	public static String getFileName(String path) {
		if (path == null) return null;
		String p = stripTrailingSlash(path);
		if (p.equals("/")) return p;
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public static String getName(String path) {
		return getFileName(path);
	}

	public static String getDisplayName(String path) {
		return getFileName(path);
	}

	/** The last part of a path or URL, with %-escapes decoded and any query left off. */
	public static String getLastSegment(String pathOrUrl) {
		if (pathOrUrl == null) return null;
		String s = pathOrUrl;
		int q = s.indexOf('?');
		if (q >= 0) s = s.substring(0, q);
		s = getFileName(s);
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}

	public static String getFileNameFromUrl(String url) {
		return getLastSegment(url);
	}

	/**
	 * The extension of a name or path in lower case without the dot; "" when there is none (a name
	 * such as ".nomedia" has none).
	 */
	public static String getExtension(String name) {
		if (name == null) return "";
		String n = getFileName(name);
		int dot = n.lastIndexOf('.');
		if (dot <= 0 || dot == n.length() - 1) return "";
		return n.substring(dot + 1).toLowerCase(Locale.US);
	}

	public static String getFileExtension(String name) {
		return getExtension(name);
	}

	/** The name without its extension. */
	public static String getBaseName(String name) {
		String n = getFileName(name);
		String ext = getExtension(n);
		return ext.length() == 0 ? n : n.substring(0, n.length() - ext.length() - 1);
	}

	/** A name no file system takes: empty, or with one of \ / : * ? " < > |. */
	public static boolean isInvalidName(String name) {
		if (name == null || name.trim().length() == 0) return true;
		for (int i = 0; i < name.length(); i++) {
			if (INVALID_CHARS.indexOf(name.charAt(i)) >= 0) return true;
		}
		return false;
	}

	/** "." and "..", which name no file of their own. */
	public static boolean isReservedName(String name) {
		return ".".equals(name) || "..".equals(name);
	}

	/** A cache file's name for the item at path (of the account) in the given use. */
	public static String buildCacheName(String path, int use, Integer accountId, String ext) {
		return HashUtils.md5HexOfUtf8String(path + "|" + use + "|" + accountId) + ext;
	}

	public static String buildCachePath(String path, int use, Integer accountId, String ext) {
		return buildCacheName(path, use, accountId, ext);
	}

	public static String getCachePath(String path, int use, Integer accountId, String ext) {
		return buildCacheName(path, use, accountId, ext);
	}

	public static String getThumbnailCachePath(String path, int use, Integer accountId, String ext) {
		return buildCacheName(path, use, accountId, ext);
	}

	public static String getThumbnailPath(String path, int use, Integer accountId, String ext) {
		return buildCacheName(path, use, accountId, ext);
	}

	/** "1.5 MB" style. */
	public static String formatSize(long bytes) {
		if (bytes < 1024) return bytes + " B";
		String[] units = { "KB", "MB", "GB", "TB" };
		double v = bytes;
		int u = -1;
		while (v >= 1024 && u < units.length - 1) {
			v /= 1024;
			u++;
		}
		return String.format(Locale.US, "%.2f %s", v, units[u]);
	}

	/** A store price given in millionths of the currency unit, as "1.99". */
	public static String formatPriceMicros(long micros) {
		return String.format(Locale.US, "%.2f", micros / 1000000.0);
	}

	// ---- types ----

	/** The MIME type of a name or path by its extension; "*&#47;*" when unknown. */
	public static String getMimeType(String name) {
		String ext = getExtension(name);
		String type = MIME.get(ext);
		if (type == null && ext.length() > 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type == null ? "*/*" : type;
	}

	public static String getMimeTypeByName(String name) {
		return getMimeType(name);
	}

	public static String getMimeTypeFromName(String name) {
		return getMimeType(name);
	}

	public static String getFileType(String name) {
		return getMimeType(name);
	}

	private static String mimeOf(String pathOrType) {
		if (pathOrType == null) return "";
		if (MIME_TYPE.matcher(pathOrType).matches()) return pathOrType;
		return getMimeType(pathOrType);
	}

	public static boolean isImageType(String s) {
		return mimeOf(s).startsWith("image/");
	}

	public static boolean isImageMime(String s) {
		return isImageType(s);
	}

	public static boolean isImageMimeType(String s) {
		return isImageType(s);
	}

	public static boolean isImageExt(String s) {
		return isImageType(s);
	}

	/** An image by its extension ("jpg", as the photo viewer passes it), or by a MIME type or name. */
	public static boolean isImageExtension(String s) {
		return isImageType(s) || (s != null && s.length() > 0 && s.indexOf('.') < 0 && s.indexOf('/') < 0
				&& isImageType("f." + s));
	}

	public static boolean isImagePath(String s) {
		return isImageType(s);
	}

	public static boolean isPhotoFile(String s) {
		return isImageType(s);
	}

	public static boolean isPreviewable(String s) {
		return isImageType(s);
	}

	public static boolean isJpegFile(String s) {
		return "image/jpeg".equals(mimeOf(s));
	}

	public static boolean isAudioType(String s) {
		return mimeOf(s).startsWith("audio/");
	}

	public static boolean isAudio(String s) {
		return isAudioType(s);
	}

	public static boolean isAudioExt(String s) {
		return isAudioType(s);
	}

	public static boolean isAudioExtension(String s) {
		return isAudioType(s);
	}

	public static boolean isAudioMime(String s) {
		return isAudioType(s);
	}

	public static boolean isAudioMimeType(String s) {
		return isAudioType(s);
	}

	public static boolean isMusicFile(String s) {
		return isAudioType(s);
	}

	public static boolean isMusicPath(String s) {
		return isAudioType(s);
	}

	public static boolean isVideoType(String s) {
		return mimeOf(s).startsWith("video/");
	}

	public static boolean isVideo(String s) {
		return isVideoType(s);
	}

	public static boolean isVideoExt(String s) {
		return isVideoType(s);
	}

	public static boolean isVideoFile(String s) {
		return isVideoType(s);
	}

	public static boolean isVideoMimeType(String s) {
		return isVideoType(s);
	}

	public static boolean isVideoPath(String s) {
		return isVideoType(s);
	}

	public static boolean isMediaType(String s) {
		return isAudioType(s) || isVideoType(s);
	}

	public static boolean isMediaExtension(String s) {
		return isMediaType(s);
	}

	public static boolean isMediaMime(String s) {
		return isMediaType(s);
	}

	/** A path a player may stream: a local file or an http(s) address. */
	public static boolean isPlayablePath(String path) {
		return path != null && (path.startsWith("/") || path.startsWith("http://") || path.startsWith("https://"));
	}

	public static boolean isThumbnailable(String s) {
		return isImageType(s) || isVideoType(s) || isApkType(s);
	}

	public static boolean isApkType(String s) {
		return "application/vnd.android.package-archive".equals(mimeOf(s));
	}

	public static boolean isApkExt(String s) {
		return isApkType(s);
	}

	public static boolean isApkMime(String s) {
		return isApkType(s);
	}

	public static boolean isTextFile(String s) {
		return mimeOf(s).startsWith("text/");
	}

	public static boolean isDocExt(String s) {
		String e = getExtension(s);
		for (String d : DOC_EXTENSIONS) {
			if (d.equals(e)) return true;
		}
		return false;
	}

	public static boolean isKnownType(String s) {
		return !"*/*".equals(mimeOf(s));
	}

	// ---- streams ----

	/**
	 * Copies in to out in chunks of bufferSize bytes (0: 8 KB), telling listener each chunk's size,
	 * and closes both.
	 */
	public static void copyStream(InputStream in, OutputStream out, int bufferSize, ProgressListener listener)
			throws IOException {
		try {
			byte[] buf = new byte[bufferSize > 0 ? bufferSize : 8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				if (listener != null) listener.onProgress(n);
			}
			out.flush();
		} finally {
			StreamCloser.close(in, out);
		}
	}

	public static void copy(InputStream in, OutputStream out, int bufferSize, ProgressListener listener)
			throws IOException {
		copyStream(in, out, bufferSize, listener);
	}

	public static String readStreamToString(InputStream in, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copyStream(in, out, 0, null);
		return out.toString(charset == null ? "UTF-8" : charset);
	}

	public static String streamToString(InputStream in, String charset) throws IOException {
		return readStreamToString(in, charset);
	}

	/** Saves the stream as a picture in the Pictures folder; true when written. */
	public static boolean copyFile(InputStream in, Context context) {
		if (in == null) return false;
		File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
		if (dir == null) dir = context.getFilesDir();
		dir.mkdirs();
		try {
			copyStream(in, new FileOutputStream(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")), 0,
					null);
			return true;
		} catch (IOException e) {
			StreamCloser.close(in);
			return false;
		}
	}

	/** Makes the picture in the stream the wallpaper; true when it was set. */
	public static boolean setWallpaper(InputStream in, Context context) {
		if (in == null) return false;
		try {
			WallpaperManager.getInstance(context).setStream(in);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			StreamCloser.close(in);
		}
	}

	/** The file path an intent names: a file: URI, or a content: URI of the media store. */
	public static String getPathFromIntent(Context context, Intent intent) {
		Uri uri = intent == null ? null : intent.getData();
		if (uri == null) return null;
		if ("file".equals(uri.getScheme())) return uri.getPath();
		if ("content".equals(uri.getScheme())) {
			Cursor c = null;
			try {
				c = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null,
						null, null);
				if (c != null && c.moveToFirst()) return c.getString(0);
			} catch (Exception e) {
				// a provider without a data column
			} finally {
				if (c != null) c.close();
			}
		}
		return uri.getPath();
	}

	/** The hex MD5 of the package's first signing certificate, or null when it is not installed. */
	@SuppressWarnings("deprecation")
	public static String getSignatureHash(PackageManager pm, String packageName) {
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (pi.signatures == null || pi.signatures.length == 0) return null;
			byte[] d = MessageDigest.getInstance("MD5").digest(pi.signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** Closes the activity's task: the app leaves the screen. */
	public static void exitApp(Activity activity) {
		activity.finishAffinity();
	}

	/** Closes streams, ignoring nulls and errors. */
	private static class StreamCloser {
		static void close(java.io.Closeable... cs) {
			for (java.io.Closeable c : cs) {
				if (c == null) continue;
				try {
					c.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
	}
}
