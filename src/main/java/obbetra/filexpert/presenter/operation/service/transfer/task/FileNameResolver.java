/*
 * Static helpers that choose non-clashing names by adding "_N" suffixes. resolveUniqueName probes
 * the file system for a free name. renameDuplicates makes names unique within a list by renaming
 * files on disk into the operation's directory. nextUniqueName and splitExtension build the
 * candidate names. loadNames and clearNames fill and empty static lists that persist between calls
 * and are shared by every caller in the process.
 */
package obbetra.filexpert.presenter.operation.service.transfer.task;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.model.implement.FileInfo;

public class FileNameResolver {

    /**
     * Filled by loadNames with the entries of one directory and emptied by clearNames.
     */
    private static List existingNames = new ArrayList();
    private static List reservedNames = new ArrayList();

    /**
     * E.g. "x" and 2 give "x_2".
     */
    private static String withIndex(String base, int index) {
        return base.concat("_").concat(String.valueOf(index));
    }

    // Appends "_N" before the extension until no regular file of that name exists in the directory.
    public static String resolveUniqueName(String constrain, String directory) {
        // The base ends at the last dot and any existing "_N" in it is kept, so a clashing
        // "data_1.zip" becomes "data_1_1.zip". A directory of the same name does not count as a
        // clash, and the loop ends only when a free name is found.
        String name = constrain;
        String extension = "";
        boolean hasExtension = name.contains(".");
        if (hasExtension) {
            int dotIndex = name.lastIndexOf(".");
            constrain = name.substring(0, dotIndex);
            extension = name.substring(dotIndex);
        } else {
            constrain = name;
        }
        int counter = 0;
        do {
            File probe = new File(FileUtils.appendSeparator(directory).concat(name));
            if (!probe.exists() || probe.isDirectory()) {
                return name;
            }
            counter++;
            if (hasExtension) {
                name = constrain + "_" + counter + extension;
            } else {
                name = constrain + "_" + counter;
            }
        } while (true);
    }

    // Items whose name repeats an earlier one are moved to the operation's directory under a new name.
    public static List renameDuplicates(List items, int operationId) {
        String targetDir = null;
        List result = new ArrayList();
        // The first item's path is kept unchanged; an empty list throws on get(0).
        result.add(((FileInfo) items.get(0)).getPath3());
        int count = items.size();
        int i = 1;
        String newName = null;
        boolean needRename = false;
        while (i < count) {
            FileInfo item = (FileInfo) items.get(i);
            String absolutePath = item.getPath3();
            String itemName = item.getName();
            int j = 0;
            while (true) {
                if (j >= result.size()) {
                    break;
                }
                // Names are compared with the paths already kept, including renamed ones, and a
                // match restarts the search with the next candidate name.
                String existingName = FileUtils.getName((String) result.get(j));
                // Example: three items named x.txt. The second clashes and becomes x_1.txt. The
                // third clashes with the first, then its x_1.txt clashes with the second, so it
                // becomes x_2.txt.
                if (itemName.equals(existingName)) {
                    String[] parts = splitExtension(itemName);
                    if (parts.length > 1) {
                        newName = nextUniqueName(parts[0]) + "." + parts[1];
                    } else {
                        newName = nextUniqueName(parts[0]);
                    }
                    needRename = true;
                    itemName = newName;
                    j = 0;
                    continue;
                }
                j++;
            }
            if (needRename) {
                // The operation directory is looked up once, on the first rename.
                if (TextUtils.isEmpty(targetDir)) {
                    targetDir = FileUtils2.getOperationDir(operationId);
                }
                absolutePath = FileUtils.appendSeparator(targetDir).concat(newName);
                // The file is moved on disk before its new path is recorded, so the returned list
                // points at the renamed file.
                FileUtils.rename(item.getPath3(), absolutePath);
                needRename = false;
            }
            result.add(absolutePath);
            i++;
        }
        return result;
    }

    public static void clearNames() {
        existingNames.clear();
        if (reservedNames != null) {
            reservedNames.clear();
        }
    }

    public static void loadNames(String directory) {
        if (existingNames == null) {
            existingNames = new ArrayList();
        }
        existingNames.clear();
        // listFiles returns null for a missing path or a non-directory, which leaves the list
        // empty.
        File[] files = new File(directory).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            existingNames.add(file.getName());
        }
    }

    /**
     * Increments an existing "_N" or adds "_1": "photo" becomes "photo_1" and "photo_4" becomes
     * "photo_5", while "a_b" becomes "a_b_1".
     */
    public static String nextUniqueName(String name) {
        String result;
        if (hasIndexSuffix(name)) {
            int index = parseIndex(name);
            result = withIndex(stripIndex(name), index + 1);
        } else {
            result = withIndex(name, 1);
        }
        return result;
    }

    // Splits into everything before the last dot and the part after it.
    public static String[] splitExtension(String name) {
        // "a.b.c" gives ["a.b", "c"]. For one dot or none, the split result is returned as is,
        // e.g. ["a", "b"] or ["a"], so callers check the length.
        String[] parts = name.split("\\.");
        String[] result = new String[2];
        int partCount = parts.length;
        if (partCount > 2) {
            String nameBase = parts[0] + "." + parts[1];
            for (int i = 2; i < partCount - 1; i++) {
                nameBase = nameBase + "." + parts[i];
            }
            result[0] = nameBase;
            result[1] = parts[partCount - 1];
            return result;
        }
        return parts;
    }

    private static int parseIndex(String name) {
        // isDigits allows at most nine digits, so the largest index, 999999999, fits in an int.
        return Integer.valueOf(name.substring(name.lastIndexOf("_") + 1)).intValue();
    }

    private static String stripIndex(String name) {
        return name.substring(0, name.lastIndexOf("_"));
    }

    private static boolean hasIndexSuffix(String name) {
        // The underscore must not be the first character, so "_5" counts as having no index and
        // becomes "_5_1".
        return name.lastIndexOf("_") > 0 && isDigits(name.substring(name.lastIndexOf("_") + 1));
    }

    private static boolean isDigits(String text) {
        return Pattern.compile("[0-9]{1,9}").matcher(text).matches();
    }
}
