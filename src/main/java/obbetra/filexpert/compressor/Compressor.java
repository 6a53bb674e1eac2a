/*
 * Holds the same direct-child filter as CmprsUtils.getChildNames, but it takes the separator to be
 * one character long, plus a 4096 buffer size.
 */
package obbetra.filexpert.compressor;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Compressor {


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
        int separatorIndex = length - 1;// 每个目录最后一个字符的下标
        if (str.indexOf(File.separator, length) == (str.length() - 1)
            || separatorIndex == str.lastIndexOf(File.separator)) {// 判断是子节点
          temps.add(str);
        }
      }
    }
    if (!temps.isEmpty()) {
      // Only the folder's own entry is removed. For example, "dir/" is dropped while "dir/sub/"
      // stays.
      if (temps.contains(directory)) {

        temps.remove(directory);
      }
    }
    return temps;
  }

  static final int BUFFER = 4096;

}
