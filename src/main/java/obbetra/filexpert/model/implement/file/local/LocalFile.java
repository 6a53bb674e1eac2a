/*
 * Represents one local file-system entry as a FileInfo. Its metadata comes from running ls through
 * ShellUtils, not from java.io, and the shell runs as root whenever the "root" preference is on.
 * Each LocalFile wraps an LsEntry. The path constructor runs ls -ld on that path, while
 * listChildren runs ls -l on a directory (or on a link's target) and turns each output line into a
 * new LsEntry through parseLsLine. Getters read the parsed fields, and the rename methods change
 * them in place after a successful operation. Streams bypass the shell and open the stored path
 * with java.io.
 */
package obbetra.filexpert.model.implement.file.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.common.util.ShellUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.implement.FileInfo;

public class LocalFile implements FileInfo {
    /**
     * Parsed ls data behind every getter; renameTo2 and rename change its fields in place when
     * they succeed.
     */
    private LsEntry entry;
    /**
     * Application context fetched once when the class loads and shared by all instances for
     * preferences and thumbnails.
     */
    private static Context context = FeApplication.getInstance();

    /**
     * Construction runs ls -ld at once, so it does shell I/O; the argument is handed to LsEntry as
     * the path to describe.
     */
    public LocalFile(String disableRootFolderOptions) {
        entry = new LsEntry(disableRootFolderOptions);
    }

    /**
     * Wraps an entry that is already parsed, as listChildren does for each ls line, without
     * running any command.
     */
    public LocalFile(LsEntry entry) {
        this.entry = entry;

    }

    /**
     * Reads the preference on every call, so switching root mode affects the next shell command
     * without recreating any object.
     */
    private static boolean isRoot() {
        return PreferenceUtils.getBoolean(context, "root", false);
    }

    // wraps a path in single quotes for the shell, escaping quotes inside it
    private static String shellQuote(String path) {
        // Closes the quote, emits an escaped quote and reopens it: a'b becomes 'a'\''b', which the
        // shell reads back as a'b. A null path becomes the text null.
        return "'" + String.valueOf(path).replace("'", "'\\''") + "'";
    }

    @Override
    public Bitmap getThumbnail(boolean isBig) {
        // The MIME type is guessed from the name only, not from the ls type.
        return ThumbnailLoader.loadThumbnail(context, FileUtils.getMimeType(entry.getName()), entry.getPath(), isBig);
    }


    @Override
    public Bundle getProperties(String type) {
        // Each call answers one key, and that key is reused as the Bundle key; an unknown key
        // returns an empty Bundle.
        Bundle args = new Bundle();

        switch (type) {
            case "all_children_count":
                // Directories get -1 and everything else 0; no counting is done here.
                args.putInt(type, entry.getTypeIndex() == LocalFile.LsEntry.TYPE_DIR ? -1 : 0);

                break;
            case "linkType":
                args.putBoolean(type, entry.getTypeIndex() == LocalFile.LsEntry.TYPE_LINK ? true : false);

                break;
            case "link":

                // For links this is "->" plus the last segment of the target. For non-links it is
                // an empty string or null, depending on which parser built the entry.
                args.putString(type, entry.getLinkName());


                break;
            case "permission":
                // The raw first ls column, such as drwxr-xr-x.
                args.putString(type, entry.getTypeString());
                break;
            case "operation_permission":
                args.putString(type, PermissionUtils.buildOperationPermission(true, isRoot()));
                break;
            default:
                break;
        }
        return args;
    }

    @Override
    public String getName() {
        return entry.getName();
    }

    @Override
    public String getPath3() {
        return entry.getPath();
    }

    @Override
    public List listChildren(boolean showHiddenFiles) {
        List list = new ArrayList();
        String targetPath;
        // A link is listed through its target, so its children get paths under the target rather
        // than under the link.
        if (!TextUtils.isEmpty(entry.getLinkName()))
            targetPath = entry.getLinkTarget();
        else
            targetPath = entry.getPath();
        // Quoting keeps spaces and quotes in the path from splitting the command; without -d, ls
        // prints the directory's contents.
        String ls_a = " ls -l " + shellQuote(targetPath) + " ";
        // Runs as root when the preference is on; an empty output gives an empty list.
        ShellUtils.CommandResult result = ShellUtils.runCommand(ls_a, isRoot(), true);
        if (TextUtils.isEmpty(result.output)) {
            return list;
        }
        String[] array = result.output.split("\n");
        if (array == null || array.length <= 0) {
            return list;
        }
        int num = array.length;
        int start = 0;
        // A leading "total N" line would otherwise be parsed as a child, so it is skipped.
        if (array[0].startsWith("total")) {
            start = 1;
        }
        for (int i = start; i < num; i++) {
            // Each remaining line becomes one child. A line that does not fit the expected columns
            // throws out of parseLsLine, and nothing here catches it.
            list.add(new LocalFile(parseLsLine(array[i], targetPath)));
        }
        return list;
    }

    /**
     * Parses one ls -l line into a child whose path is the listed directory's prefix plus the
     * parsed name. Unlike parseLsOutput, it leaves size 0 for directories and links and leaves the
     * link fields null for non-links.
     */
    private LsEntry parseLsLine(String line, String basePath) {

        Logger.t("getPathFromLsResult").d("parentPath = " + basePath + "\nls result " + line);
        // Splitting on runs of spaces means a name containing double spaces comes back with single
        // spaces.
        String[] array = line.split("[ ]+");
        String link = null;
        String realPath = null;
        // Fallback time; every reachable branch below overwrites it.
        String time = "1970-01-01 08:00";
        long size = 0;
        String permission;
        int TYPE;
        int line_size = array.length;
        int index = 0;
        // The first character of the mode column sets both the type index (d is a directory, l a
        // link, anything else a file) and the category that selects the column layout.
        int type = LsEntry.typeIndexOf(array[0].charAt(0));
        TYPE = LsEntry.typeCategoryOf(array[0].charAt(0));
        permission = array[0];
        switch (TYPE) {
            case LsEntry.TYPE_COMM_OTHER:
                //判断是否是软链接文件
                switch (type) {
                    // Regular files carry a size column at [3], date and time at [4] and [5], and
                    // the name from [6]. For example, -rw-r--r-- u g 1024 D T my file.txt gives
                    // size 1024 and name "my file.txt".
                    case LsEntry.TYPE_FILE:
                        size = Long.valueOf(array[3]);
                        time = array[4] + " " + array[5];
                        index = 6;

                        break;
                    // Directories have no size column, so date and time shift to [3] and [4] and
                    // the name starts at [5].
                    case LsEntry.TYPE_DIR:
                        time = array[3] + " " + array[4];
                        index = 5;
                        break;
                    case LsEntry.TYPE_LINK:
                        // The last token is the target, and link becomes "->" plus its last
                        // segment: "lnk -> /x/y" gives realPath /x/y and link ->y. A target of /
                        // splits to nothing and gives an empty link.
                        realPath = array[array.length - 1];
                        String[] paths = realPath.split("/");
                        if (paths.length > 0) {
                            link = "->" + paths[paths.length - 1];
                        } else {
                            link = "";
                        }
                        time = array[3] + " " + array[4];
                        index = 5;
                        break;
                    default:
                        break;
                }
                break;
            // Device, socket, pipe and unknown entries use the directory layout and keep size 0.
            default:
                time = array[3] + " " + array[4];
                index = 5;
                break;
        }
        String child_name = array[index];
        // Later words are rejoined with single spaces up to a link's "->", so the target never
        // becomes part of the name.
        for (int j = index + 1; j < line_size; j++) {
            String word = array[j].replace("\n", "");
            if (word.equals("->"))
                break;
            child_name = child_name.concat(" ").concat(word);
        }
        String filePath = FileUtils.getPathPrefix(basePath) + child_name;

        // The joined date and time must fit the yyyy-MM-dd HH:mm pattern passed here.
        long timeMillis = DateUtils.parseTime(time, "yyyy-MM-dd HH:mm");
        LsEntry childEntry = new LsEntry(child_name, filePath, timeMillis, size, link, realPath, permission, type);
        return childEntry;

    }


    @Override
    public boolean renameTo2(String destName) {
        // Acts only in root mode. It calls SafFileOps.copyLegacy from the current path to destName
        // and, on success, points name and path at destName; without root it returns false and
        // changes nothing.
        if (isRoot()) {

            boolean result = SafFileOps.copyLegacy(entry.getPath(), destName);
            if (result) {
                entry.name = FileUtils.getFileName(destName);
                entry.path = destName;
            }
            return result;
        } else {
            return false;
        }
    }

    @Override
    public int countChildren(boolean showHiddenFiles) {
        // Returns 1 only when root mode is on, the check that showHiddenFiles selects passes
        // (canWrite when true, canRead when false) and the path exists. Every other route,
        // including non-root mode, returns 2.
        int result = 2;
        if (isRoot()) {
            String path = entry.getPath();
            boolean permission;
            boolean current_permission;
            if (showHiddenFiles) {
                permission = ShellUtils.canWrite(path);
            } else {
                permission = ShellUtils.canRead(path);
            }
            if (permission) {
                current_permission = ShellUtils.pathExists(path);
                if (current_permission) {
                    result = 1;
                } else {
                    result = 2;
                }
            } else {
                result = 2;
            }
        }
        return result;
    }

    @Override
    public long getModifiedTime() {
        return entry.getModified();
    }

    public boolean rename(String dstDir) {
        boolean result = false;
        // The shell rename runs only in root mode; the method returns false without root or when
        // the rename fails.
        if (isRoot()) {
            result = ShellUtils.renameFile(entry.getPath(), dstDir);
            if (result) {
                StringBuilder sb = new StringBuilder(20);
                sb.append(entry.typeString.substring(0, 1)).append(dstDir);
                entry.typeString = sb.toString();
            }
        }
        return result;
    }

    @Override
    public long getSize2() {
        return entry.getSize();
    }

    @Override
    public String getMimeType() {
        String mimeType;
        // Links and directories get the fixed markers "link" and "folder" from the ls type.
        // Everything else, including devices and the placeholder entry, is guessed from the name.
        switch (entry.getTypeIndex()) {
            case LsEntry.TYPE_LINK:
                mimeType = "link";
                break;
            case LsEntry.TYPE_DIR:
                mimeType = "folder";
                break;
            default:
                mimeType = FileUtils.getMimeType(entry.getName());
                break;
        }
        return mimeType;
    }

    @Override
    public boolean isDirectory() {
        return entry.getTypeIndex() == LsEntry.TYPE_DIR ? true : false;
    }


    @Override
    public InputStream openInputStream() {
        BufferedInputStream bis = null;
        try {
            // Opens the stored path directly with java.io, without root. A missing or unreadable
            // file is logged and null is returned, so callers must check for null.
            bis = new BufferedInputStream(new FileInputStream(new File(entry.getPath())));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bis;

    }

    @Override
    public OutputStream openOutputStream() {
        BufferedOutputStream bos = null;
        try {
            // FileOutputStream truncates an existing file and creates a missing one when its
            // parent exists; on failure it logs and returns null.
            bos = new BufferedOutputStream(new FileOutputStream(new File(entry.getPath())));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bos;
    }


    @Override
    public boolean canRead() {

        // True only in root mode and only when SafFileOps.canDeletePath accepts the path.
        return isRoot() && SafFileOps.canDeletePath(entry.getPath());
    }

    @Override
    public boolean exists3() {
        // Asks the shell on each call instead of using the cached entry, so the answer reflects
        // the file system now.
        return ShellUtils.pathExists(entry.getPath());
    }

    /**
     * Holds the fields parsed from one ls line. There are two separate constant sets.
     * TYPE_CHAR_DEVICE to TYPE_COMM_OTHER are categories from typeCategoryOf and only pick a
     * column layout, while typeIndex normally stores TYPE_DIR, TYPE_FILE or TYPE_LINK. TYPE_DIR
     * and TYPE_CHAR_DEVICE are both 0, so never compare values across the two sets.
     */
    private static class LsEntry {
        static final int TYPE_CHAR_DEVICE = 0;
        static final int TYPE_BLOCK_DEVICE = 1;
        static final int TYPE_SOCKET = 2;
        static final int TYPE_PIPE = 3;
        static final int TYPE_OTHER = 4;
        static final int TYPE_COMM_OTHER = 5;

        static final int TYPE_DIR = 0;
        static final int TYPE_FILE = 1;
        static final int TYPE_LINK = 2;
        String name;
        String path;
        long modified;
        long size;
        /**
         * linkName is "->" plus the target's last segment; linkTarget is the raw last token of the
         * ls line.
         */
        String linkName;
        String typeString;
        int typeIndex;
        String linkTarget;

        /**
         * Describes one path with ls -ld, which reports the path itself rather than its contents.
         * It tries with root per the preference, then without root if that printed nothing, and
         * builds a placeholder if both outputs are empty.
         */
        public LsEntry(String path) {


            ShellUtils.CommandResult result = ShellUtils.runCommand("ls -ld " + shellQuote(path), isRoot(), true);
            if (result.output.isEmpty()) {
                ShellUtils.CommandResult plainResult = ShellUtils.runCommand("ls -ld " + shellQuote(path), false, true);
                if (plainResult.output.isEmpty()) {
                    // Placeholder values: name taken from the path, time set to now, and typeIndex
                    // set to TYPE_OTHER (4). That value matches none of TYPE_DIR, TYPE_FILE or
                    // TYPE_LINK, so isDirectory is false and the MIME type comes from the name.
                    this.name = FileUtils.getFileName(path);
                    this.path = path;
                    this.modified = DateUtils.currentTimeMillis();
                    this.size = 0;
                    this.linkName = "";
                    this.linkTarget = "";
                    this.typeString = "";
                    this.typeIndex = TYPE_OTHER;

                } else {
                    parseLsOutput(plainResult.output, path);
                    // For the file-system root, the name is forced to "/" whatever ls printed.
                    if ("/".equals(path)) {
                        this.name = "/";
                    }
                }
            } else {
                parseLsOutput(result.output, path);
                if ("/".equals(path)) {
                    this.name = "/";
                }
            }

        }

        /**
         * Plain field constructor used by parseLsLine; target becomes linkTarget.
         */
        public LsEntry(String name, String path, long modified, long size, String linkName, String target, String typeString, int typeIndex) {
            this.name = name;
            this.path = path;
            this.modified = modified;
            this.size = size;
            this.linkName = linkName;
            this.linkTarget = target;
            this.typeString = typeString;
            this.typeIndex = typeIndex;
        }

        /**
         * Uses the same column rules as parseLsLine, with three differences. It sets size -1 for
         * directories and links, defaults the link fields to empty strings, and keeps the caller's
         * path instead of building one from the name.
         */
        private void parseLsOutput(String line, String path) {

            String[] array = line.split("[ ]+");
            String link = "";
            String realPath = "";
            String time = "1970-01-01 08:00";
            long size = 0;
            String permission;
            int TYPE;
            int line_size = array.length;
            int index = 0;
            int type = typeIndexOf(array[0].charAt(0));
            TYPE = typeCategoryOf(array[0].charAt(0));
            permission = array[0];
            switch (TYPE) {
                case TYPE_COMM_OTHER:
                    switch (type) {
                        case TYPE_FILE:
                            size = Long.valueOf(array[3]);
                            time = array[4] + " " + array[5];
                            index = 6;
                            break;
                        case TYPE_DIR:
                            time = array[3] + " " + array[4];
                            size = -1;
                            index = 5;
                            break;
                        case TYPE_LINK:
                            realPath = array[array.length - 1];
                            String[] paths = realPath.split("/");
                            if (paths.length > 0) {
                                link = "->" + paths[paths.length - 1];
                            } else {
                                link = "";
                            }
                            time = array[3] + " " + array[4];
                            size = -1;
                            index = 5;
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    time = array[3] + " " + array[4];
                    index = 5;
                    break;
            }
            // The trailing newline of the command output is stripped here and from each later
            // word.
            String child_name = array[index].replace("\n", "");
            for (int j = index + 1; j < line_size; j++) {
                String word = array[j].replace("\n", "");

                if (word.equals("->"))
                    break;
                child_name = child_name.concat(" ").concat(word);
            }

            this.name = child_name;
            this.path = path;
            this.modified = DateUtils.parseTime(time, "yyyy-MM-dd HH:mm");
            this.size = size;
            this.linkName = link;
            this.linkTarget = realPath;
            this.typeString = permission;
            this.typeIndex = type;

        }

        /**
         * Only d and l are special; -, c, b, s, p and every other character count as TYPE_FILE.
         */
        private static int typeIndexOf(char c) {
            int index;
            switch (c) {
                case 'd':
                    index = TYPE_DIR;
                    break;
                case 'l':
                    index = TYPE_LINK;
                    break;
                default:
                    index = TYPE_FILE;
                    break;
            }
            return index;
        }

        /**
         * Picks the column layout. The characters -, d and l go through the detailed per-type
         * parsing, while c, b, s, p and unknown characters use the default layout.
         */
        private static int typeCategoryOf(char c) {
            int index;
            switch (c) {
                case '-':
                case 'd':
                case 'l':
                    index = TYPE_COMM_OTHER;
                    break;
                case 'c':
                    index = TYPE_CHAR_DEVICE;
                    break;
                case 'b':
                    index = TYPE_BLOCK_DEVICE;
                    break;
                case 's':
                    index = TYPE_SOCKET;
                    break;
                case 'p':
                    index = TYPE_PIPE;
                    break;
                default:
                    index = TYPE_OTHER;
                    break;
            }
            return index;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public long getModified() {
            return modified;
        }

        public long getSize() {
            return size;
        }

        public String getLinkName() {
            return linkName;
        }

        public String getTypeString() {
            return typeString;
        }

        public int getTypeIndex() {
            return typeIndex;
        }

        public String getLinkTarget() {
            return linkTarget;
        }
    }
}
