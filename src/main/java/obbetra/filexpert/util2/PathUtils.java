package obbetra.filexpert.util2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * The path rules of FileUtils, and which media the players take.
 */
public class PathUtils extends FileUtils {

	public static boolean isSupportedAudio(String path) {
		String e = getExtension(path);
		return e.equals("mp3") || e.equals("wav") || e.equals("ogg") || e.equals("m4a") || e.equals("aac")
				|| e.equals("flac") || e.equals("amr") || e.equals("mid") || e.equals("midi");
	}

	public static boolean isSupportedVideo(String path) {
		String e = getExtension(path);
		return e.equals("mp4") || e.equals("3gp") || e.equals("webm") || e.equals("mkv") || e.equals("ts")
				|| e.equals("m4v");
	}

	/** The file path a file: URI or a path names, with links resolved. */
	public static String resolveFilePath(String path) {
		return resolveRealPath(getLocalPath(path));
	}

	/** The text of a stream in the charset (UTF-8 when null). */
	public static String readText(InputStream in, String charset) throws IOException {
		return readStreamToString(in, charset);
	}

	public static boolean isFolder(String path) {
		return new File(path).isDirectory();
	}
}
