/*
 * Provides path-string helpers for browsing inside archives, using a fixed list of archive
 * extensions. They find the archive part of a path by substring or suffix match, cut paths at that
 * point or just after it, and derive extraction targets. Temporary extraction paths build up in a
 * static unsynchronized list until clearTempFiles deletes them or clearTempList forgets them.
 */
package obbetra.filexpert.util;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import obbetra.filexpert.util2.FileUtils;

/**
 * Misc utility methods related to archives.
 */
public class ArchiveUtils {

  /**
   * findArchiveSuffix returns the first entry contained in the path, so the order matters.
   * "/sd/b.zip/c.rar" yields ".rar" because ".rar" is listed first.
   */
  private static ArrayList archiveExtensions = new ArrayList() {
    {
      add(".rar");
      add(".zip");
      add(".7z");
      add(".tar");
      add(".jar");
      add(".apk");
    }
  };

  private static ArrayList zipExtensions = new ArrayList(){
    {
      add(".zip");
    }
  };

  /**
   * Records created extraction paths in insertion order, shared by all callers.
   */
  private static ArrayList tempPaths = new ArrayList();

  /**
   * Deletes each recorded path through FileUtils.delete, then empties the list.
   */
  public static void clearTempFiles() {
    for (Iterator iterator = tempPaths.iterator(); iterator.hasNext();) {
      String path = (String)iterator.next();
      FileUtils.delete(path);
    }
    tempPaths.clear();
  }

  /**
   * dest must start with src plus one separator, or the substring fails. For src "/sd/a.zip" and
   * dest "/sd/a.zip/d/e.txt", parts[0] is "d", which is appended to
   * FileUtils.getParentDirWithSlash(src). Only the parent of dest is created.
   */
  public static void createExtractDir(String src, String dest) {
    File file = new File(dest);
    if (!file.exists())
      tempPaths.add(dest);
    String tempPath = FileUtils.getParentPath(dest);
    file = new File(tempPath);
    if (!file.exists()) {
      file.mkdirs();
      tempPaths.add(tempPath);
      String[] parts = dest.substring(1 + src.length()).split("/");
      tempPath = FileUtils.getParentDirWithSlash(src) + parts[0];
      tempPaths.add(tempPath);
    }
  }

  /**
   * A substring match, so "/sd/a.zip/inner.txt" counts as a zip path.
   */
  public static boolean isZipArchive(String src) {
    boolean found = false;
    for (Iterator iterator = zipExtensions.iterator(); iterator.hasNext();) {
      String ext = (String)iterator.next();
      if (!src.contains(ext))
        continue;
      found = true;
      break;
    }
    return found;
  }

  /**
   * Cuts the path just after the last occurrence of the suffix when text follows it.
   * "/sd/a.zip/d/e.txt" (index 5, length 4) becomes "/sd/a.zip". Paths ending in the suffix, or
   * without it, come back unchanged.
   */
  public static String removeArchiveSuffix(String src) {
    String suffix = findArchiveSuffix(src);
    if (!src.endsWith(suffix) && src.contains(suffix))
      try {
        int index = src.lastIndexOf(suffix);
        src = src.substring(0, index + suffix.length());
      } catch (Exception e) {
        e.printStackTrace();
      }
    return src;
  }

  /**
   * For src "/sd/a.zip/x" and dest "b.tar", the path is cut to "/sd/a.zip", and its
   * FileUtils.getParentPath result plus "/" gets "b" appended. Only the last dot of dest is
   * removed, so "v1.2.txt" gives "v1.2".
   */
  public static String buildExtractPath(String src, String dest) {
    String parent = stripArchiveSuffix(src);
    parent = FileUtils.getParentPath(parent) + "/";
    if (dest.contains(".")) dest = dest.substring(0, dest.lastIndexOf("."));
    parent += dest;
    return parent;
  }

  /**
   * Forgets the recorded paths without deleting any files.
   */
  public static void clearTempList() {
    tempPaths.clear();
  }

  /**
   * Falls back to ".zip" when no extension is found, so callers get a non-null suffix and must
   * still check contains.
   */
  public static String findArchiveSuffix(String src) {
    for (Iterator iterator = archiveExtensions.iterator(); iterator.hasNext();) {
      String ext = (String)iterator.next();
      if (!src.contains(ext))
        continue;
      return ext;
    }
    return ".zip";
  }

  /**
   * Existing directories are excluded even when their names contain an archive extension. A
   * missing path is judged by its name alone.
   */
  public static boolean isArchiveFile(String src) {
    if (!new File(src).isDirectory()) {
      if (containsArchiveExt(src))
        return true;
    }
    return false;
  }

  /**
   * Case-sensitive, so "A.ZIP" is false; null is false.
   */
  public static boolean endsWithArchiveExt(String src) {
    if (src != null) {
      for (Iterator iterator = archiveExtensions.iterator(); iterator.hasNext();) {
        String ext = (String)iterator.next();
        if (!src.endsWith(ext)) continue; return true;
      }
    }
    return false;
  }

  /**
   * Matches anywhere in the path, so entries inside an archive such as "/sd/a.zip/b.txt" also
   * match.
   */
  public static boolean containsArchiveExt(String src) {
    if (src != null) {
      for (Iterator iterator = archiveExtensions.iterator(); iterator.hasNext();) {
        String ext = (String)iterator.next();
        if (!src.contains(ext)) continue; return true;
      }
    }
    return false;
  }

  // True for an archive whose parent is not itself inside an archive
  public static boolean isArchiveName(String src) {
    if (src != null) {
      // The dot is prefixed because the list entries carry it, and list membership is exact and
      // case-sensitive.
      String ext = ".".concat(FileUtils.getExtension(src));
      if (isArchiveExt(ext)) {
        String parentExt = FileUtils.getParentPath(src);
        parentExt = ".".concat(FileUtils.getExtension(parentExt));
        if (!isArchiveExt(parentExt))
          return true;
      }
    }
    return false;
  }

  /**
   * Exact equality with the dot included: ".zip" is true, "zip" is false.
   */
  public static boolean isArchiveExt(String src) {
    return archiveExtensions.contains(src);
  }

  public static boolean isZipExt(String src) {
    return zipExtensions.contains(src);
  }

  /**
   * Returns the last path segment, ignoring one trailing slash. "/a/b/" gives "b", "/a/b.txt"
   * gives "b.txt", and a string without "/" is returned as is.
   */
  public static String getFileName(String dest) {
    if (dest.contains("/")) {
      if (dest.substring(dest.length() - 1).equals("/")) {
        dest = dest.substring(0, dest.lastIndexOf("/"));
        if (dest.contains("/"))
          dest = dest.substring(1 + dest.lastIndexOf("/"));
      } else {
        dest = dest.substring(dest.lastIndexOf("/") + 1);
      }
    }
    return dest;
  }

  /**
   * Null or empty paths are ignored.
   */
  public static void addTempPath(String dest) {
    if (tempPaths == null)
      tempPaths = new ArrayList();
    if (!TextUtils.isEmpty(dest))
      tempPaths.add(dest);
  }

  public static String stripArchiveSuffix(String src) {
    String suffix = findArchiveSuffix(src);
    if (!src.endsWith(suffix) && src.contains(suffix)) {
      try {
        int sufIdx = src.lastIndexOf(suffix);
        src = src.substring(0, sufIdx + suffix.length());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return src;
  }

  /**
   * Returns what follows the archive suffix and its separator. "/sd/a.zip/d/e.txt" gives
   * "d/e.txt", and "/sd/a.zip" gives "" because Math.min caps the start at the length (9).
   */
  public static String stripArchiveDir(String src) {
    String suffix = findArchiveSuffix(src);
    if (src.contains(suffix)) {
       int sufIdx = src.lastIndexOf(suffix);
       suffix = src.substring(Math.min(sufIdx + suffix.length() + 1, src.length()));
       src = suffix;
    }
    return src;
  }
}
