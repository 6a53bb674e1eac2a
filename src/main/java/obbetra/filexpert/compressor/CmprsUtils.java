/*
 * Static helpers for extraction: they create missing parent folders, pick the direct children of a
 * folder from archive entry paths, turn backslashes into slashes, and decide through an
 * UnRarProgressTask2 whether an existing file is skipped.
 */
package obbetra.filexpert.compressor;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.task.UnRarProgressTask2;

public class CmprsUtils {
  /**
   * Creates the missing ancestors from the top down but never outdir itself. For a/b/c.txt with
   * only a present, the recursion returns true at a, then a/b is made.
   */
  static public boolean createAllMissingDirs(File outdir) {
    boolean bResult = false;
    File parentDir = outdir.getParentFile();
    if (parentDir.exists()) {
      return true;
    } else {
      createAllMissingDirs(parentDir);
      bResult = parentDir.mkdir();
    }

    return bResult;
  }

  public static List<String> getChildNames(List<String> indexs, String directory) {
    List<String> temps = new ArrayList<String>();
    if (indexs == null || TextUtils.isEmpty(directory)) {
      return temps;
    }

    int length = 0;
    if (!directory.endsWith(File.separator)) {
      directory = directory + File.separator;
    }
    length = directory.length();
    for (String str : indexs) {
      if (str.startsWith(directory)) {
        // 如果整个目录树的字符都是已这要判断的子目录的名称 开头的，那么最后一个separator的下标应该总是等于总长度-1
        // 这个地方却不能直接判断末尾字符是否等于separator 但是一些父目录和压缩文件，这里却只有 父目录了。
        // 为了处理这种情况，需要判断lastIndexOf
        int separatorIndex = length - File.separator.length();// 每个目录最后一个字符的下标
        // With directory "dir/": "dir/x.txt" passes the lastIndexOf test at 3, "dir/sub/" passes
        // because its first separator after 4 is last, and "dir/sub/y" fails both.
        if (str.indexOf(File.separator, length) == (str.length() - (File.separator.length()))
            || separatorIndex == str.lastIndexOf(File.separator)) {// 判断是子节点
          temps.add(str);
        }
      }
    }
    if (!temps.isEmpty()) {
      // Drops the folder's own entry, which matches the lastIndexOf test.
      temps.remove(directory);
    }
    return temps;
  }

  public static String dos2unix(final String path) {
    return path == null ? null : path.replace("\\", "/");
  }

  /**
   * A null task never skips; otherwise the result is isSkip read right after any ask4Overwrite
   * call.
   */
  public static boolean skipExistedFile(String path, UnRarProgressTask2 progressTask) {
    if (progressTask != null) {
      if (!progressTask.isApply2All()) {
        progressTask.ask4Overwrite(path);
      }
      if (progressTask.isSkip()) {
        return true;
      }
    }
    return false;
  }
}
