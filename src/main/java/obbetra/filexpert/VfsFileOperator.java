/*
 * Deletes, copies, moves and creates files and folders through FeLogicFile objects, and asks the
 * media scanner to index local paths. delete and copyTo branch on getType (0 file, 1 folder).
 * Folders recurse through deleteDirectory and cleanDirectory, or through copyDirectoryTo. A worker
 * passed in is polled with isCancel before each step, and a cancelled step reports success. Copies
 * end in doCopyStream, which pumps the source input stream into the destination output stream and
 * closes both. For ftp, sftp and ftps destinations, names are re-encoded between VFSDataProvider's
 * two encodings before target paths are built. An existing target prompts through isContinue,
 * which reads the worker's apply_2_all and skip fields.
 */
package obbetra.filexpert;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

import obbetra.filexpert.batch.FileCopyWorker;
import obbetra.filexpert.batch.FileDeleteWorker;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.vfs.VFSDataProvider;

/**
 * VFS文件操作类
 */
public class VfsFileOperator
{
    /**
     * Bytes per read in doCopyStream, and the largest chunk per transferFrom call in
     * doCopyLocalFile.
     */
    private static final int BUFFER = 32768;

    /**
     * Placed between the source name and the destination in progress text, so each shows on its
     * own line.
     */
    private static final String arrow = "\n--->\n";

    /**
     * Read only by hasThisEncode, which compares these names exactly and with case.
     */
    private static final String[] ENCODES = { "UTF-8", "ISO8859-1", "CP1251", "GBK", "BIG5", "GB2312" };

    /**
     * Path prefixes matched by isVfsFilePath; a path starting with "sftp:" matches none of them.
     */
    private final static String[] VFS_FILE_TYPE = { "ftp:", "smb:", "zip:" };
    
    /**
     * 删除单个虚拟文件或文件夹
     * @param file 需要删除的文件或文件夹
     * @param worker 删除任务
     * @param updateSeekbar 是否更新进度
     * @return 删除结果
     */
    public static boolean delete(FeLogicFile file, FileDeleteWorker worker, boolean updateSeekbar)
    {
        boolean result = false;
        if (null != file)
        {
            // A cancelled task reports true, so cleanDirectory's loop does not mark the folder as
            // failed.
            if (null != worker && worker.isCancel())
            {
                return true;
            }
            // A missing file counts as failure, which stops cleanDirectory at this child.
            if (!file.exists())
            {
                return false;
            }
            // 类型 1 为文件夹, 0 为文件
            if (file.getType() == 1)
            {
                // Types other than 0 and 1 fall through both branches and return false.
                result = deleteDirectory(file, worker, updateSeekbar);
            }
            else if (file.getType() == 0)
            {
                result = file.delete();

                // Progress ticks only for successful deletions: once per file here, and once per
                // folder in deleteDirectory after its contents.
                if (result && null != worker && updateSeekbar)
                {
                    worker.updateProgressValue();
                }
            }
        }
        return result;
    }

    /**
     * 扫描整个sd卡
     * @param con 界面context
     */
    public static void scanSdCard(final Context con)
    {
        // The scan runs on a new thread so the caller does not wait for it; no MIME types or
        // completion callback are given.
        Thread t = new Thread()
        {
            // Runs on its own thread. A null context falls back to FileLister.getInstance(). If
            // that is also null, no scan is requested.
            public void run()
            {
                Context c = con;
                if (null == con)
                {
                    c = FileLister.getInstance();
                }
                if (null != c)
                {
                    MediaScannerConnection.scanFile(c, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
                }
            }

        };
        t.start();
    }

    /**
     * 扫描指定文件或者文件夹(媒体扫描)
     * @param path 文件或文件夹路径
     * @param con  界面context
     */
    public static void scan(final String path, final Context con)
    {
        Thread t = new Thread()
        {
            public void run()
            {
                // A null path, or a path that is neither a file nor a directory (for example one
                // that no longer exists), requests nothing.
                if (null != path)
                {
                    Context c = con;
                    if (null == con)
                    {
                        c = FileLister.getInstance();
                    }
                    if (null != c)
                    {
                        File file = new File(path);
                        if (file.isFile())
                        {
                            scanFile(file, c);
                        }
                        else if (file.isDirectory())
                        {
                            scanDir(file, c);
                        }
                    }
                }
            }

        };
        t.start();
    }

    private static void scanDir(File file, Context con)
    {
        // listFiles gives null for a non-directory or a read error; both end this branch quietly.
        File[] children = file.listFiles();
        if (null == children || 0 == children.length)
        {
            return;
        }
        // Children are walked from last to first, and recursion depth follows folder depth.
        for (int i = children.length - 1; i > -1; --i)
        {
            File child = children[i];
            if (child.isFile())
            {
                scanFile(child, con);
            }
            else if (child.isDirectory())
            {
                scanDir(child, con);
            }
        }
    }

    private static void scanFile(File file, Context con)
    {
        // One broadcast per file; the URI is built by plain string concatenation, without
        // escaping.
        con.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///" + file.getAbsolutePath())));
    }

    /**
     * 递归删除文件夹
     * @param directory 需要删除的文件夹
     * @param worker 删除任务
     * @param updateSeekbar 是否更新进度
     * @return 删除结果
     */
    private static boolean deleteDirectory(FeLogicFile directory, FileDeleteWorker worker, boolean updateSeekbar)
    {
        boolean result = true;
        // Cancellation before or after cleaning returns true and leaves the folder and any
        // remaining children in place.
        boolean cancel = (null != worker && worker.isCancel());
        if (cancel)
        {
            return result;
        }
        boolean rst = cleanDirectory(directory, worker, updateSeekbar);
        if (null != worker && worker.isCancel())
        {
            return result;
        }
        // The folder itself is removed only after every child was deleted, because deleting a
        // non-empty folder would fail.
        if (rst)
        {
            rst = directory.delete();
            if (rst)
            {
                if (null != worker && updateSeekbar)
                {
                    worker.updateProgressValue();
                }
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }

        return result;
    }

    /**
     * 删除文件夹中的所有内容（删除整个文件夹过程中的一个步骤）
     * @param directory 需要删除的文件夹
     * @param worker 删除任务
     * @param updateSeekbar 是否更新进度
     * @return 删除结果
     */
    private static boolean cleanDirectory(FeLogicFile directory, FileDeleteWorker worker, boolean updateSeekbar)
    {
        boolean result = false;
        // A null listing is a failure, so deleteDirectory keeps the folder; an empty array gives
        // true.
        FeLogicFile[] childrens = directory.listFiles();
        if (null == childrens)
        {
            return result;
        }
        result = true;
        for (FeLogicFile children : childrens)
        {
            if (null != worker && worker.isCancel())
            {
                result = true;
                break;
            }
            // Each child goes back through delete, which recurses for subfolders; the first
            // failure stops the loop and leaves later children.
            boolean rst = delete(children, worker, updateSeekbar);
            if (!rst)
            {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 创建复制到的目标文件
     * @param srcfile 被复制的文件
     * @param destpath 复制的目的文件夹
     * @return 复制到的目标文件
     */
    private static FeLogicFile createDestFile(FeLogicFile srcfile, String destpath)
    {
        String fname = srcfile.getName();
        // ftp需要特殊处理，转换文件名编码
        if (destpath.startsWith("ftp://") || destpath.startsWith("sftp://") || destpath.startsWith("ftps://"))
        {
            // Bytes of the name in dest_encode are read back as src_encode, the reverse of the
            // conversion in updateProgressText.
            fname = createString(fname, VFSDataProvider.dest_encode, VFSDataProvider.src_encode);
        }
        // A name with a slash, a backslash, or equal to ".." is refused, so the target is built
        // exactly one level below destpath; callers treat null as failure.
        if (!isSingleName(fname))
        {
            return null;
        }
        FeLogicFile destfile = FeLogicFileFactory.getFeLogicFile(destpath + File.separatorChar + fname);
        return destfile;
    }

    /**
     * 判断文件名是否为单级名称（不含路径分隔符且不为上级目录）
     * @param name 文件名
     * @return boolean
     */
    private static boolean isSingleName(String name)
    {
        // Only the exact name ".." is rejected; for example "a/b" fails while "..b" passes.
        return null != name && !"..".equals(name) && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * 重定义编码
     * @param str 字符串
     * @param srcEncode 原字符串编码
     * @param destEncode 目标编码
     * @return 指定编码的字符串
     */
    private static String createString(String str, String srcEncode, String destEncode)
    {
        try
        {
            // Encodes with srcEncode and decodes the bytes as destEncode; an unknown encoding name
            // returns the input unchanged.
            return new String(str.getBytes(srcEncode), destEncode);
        }
        catch (UnsupportedEncodingException e)
        {
            return str;
        }
    }

    /**
     * 复制文件到指定目标文件夹
     * @param srcfile 被复制的文件
     * @param destpath 复制的目的文件夹
     * @param worker 复制任务
     * @param updateSeekbar 是否更新进度
     * @return 复制结果
     */
    public static boolean copyTo(FeLogicFile srcfile, String destpath, FileCopyWorker worker, boolean updateSeekbar)
    {
        boolean result = false;
        if (null == srcfile)
        {
            return result;
        }

        // Null here means the name failed isSingleName, and copyTo returns false.
        FeLogicFile destfile = createDestFile(srcfile, destpath);			// 创建复制到的目标文件
        if (null == destfile)
        {
            return result;
        }
        
        if (null != worker)
        {
            updateProgressText(srcfile, destpath, worker);					// 更新复制进度

            // The overwrite prompt needs a worker; without one an existing target is written over
            // or merged into.
            if (destfile.exists())
            {
                // Declining returns true, so a batch treats a skipped item as done rather than
                // failed.
                if (!isContinue(worker, destfile.getName()))				// 是否覆盖
                { return true; }
            }
        }
        // Types other than 0 and 1 return false without copying.
        if (srcfile.getType() == 0)
        {
            result = copyFileTo(srcfile, destfile, worker, updateSeekbar);
        }
        else if (srcfile.getType() == 1)
        {
            result = copyDirectoryTo(srcfile, destfile, worker, updateSeekbar);
        }
        return result;
    }

    /**
     * 更新复制进度
     * @param srcfile 被复制的文件
     * @param destpath 复制的目的文件夹
     * @param worker 复制任务
     */
    private static void updateProgressText(FeLogicFile srcfile, String destpath, FileCopyWorker worker)
    {
        String fname = srcfile.getName();
        String dpath = destpath;
        try
        {
            if (destpath.startsWith("ftp://") || destpath.startsWith("sftp://") || destpath.startsWith("ftps://"))
            {
                // Converts the destination from src_encode bytes to dest_encode for display; on an
                // unsupported encoding the path is shown unchanged.
                dpath = new String(destpath.getBytes(VFSDataProvider.src_encode), VFSDataProvider.dest_encode);
            }
        }
        catch (UnsupportedEncodingException e)
        {
        }
        // 更新进度显示
        worker.updateProgressText(fname + arrow + dpath);
    }

    /**
     * 判断被复制文件是否是目标文件的父文件，如果是，则不能复制
     * @param srcfile 被复制的文件
     * @param destfile 被复制到的文件
     * @return boolean
     */
    private static boolean srcInDest(FeLogicFile srcfile, FeLogicFile destfile)
    {
        // Both paths end with a separator before comparing, so "/a/b/" is not a prefix of
        // "/a/bc/", while "/a/b/c/" is inside "/a/b/".
        String spath = formatPath(srcfile.getPath());
        String dpath = formatPath(destfile.getPath());
        return (spath.equals(dpath) || dpath.startsWith(spath));
    }

    /**
     * 给文件路径加上'/'
     * @param path 文件路径
     * @return 带分隔符('/')的路径
     */
    private static String formatPath(String path)
    {
        return !path.endsWith(File.separator) ? path + File.separator : path;
    }

    /**
     * 复制文件
     * @param srcfile 被复制的文件
     * @param destfile 被复制到的文件
     * @param worker 复制任务
     * @param updateSeekbar 是否更新进度
     * @return boolean
     */
    private static boolean copyFileTo(FeLogicFile srcfile, FeLogicFile destfile, FileCopyWorker worker, boolean updateSeekbar)
    {
        boolean result = false;
        // A cancelled task skips the copy, leaves the destination untouched and reports success.
        if (null != worker && worker.isCancel())
        {
            result = true;
            return result;
        }
        if (null != worker)
        {
            // 输出进度
            worker.updateProgressText(srcfile.getName() + arrow + destfile.getPath());
            // The progress value moves once per file, before the bytes are copied.
            if (updateSeekbar)
            {
                worker.updateProgressValue();
            }
        }

        result = doCopyRemoteFile(srcfile, destfile, worker);
        return result;
    }

    /**
     * 复制文件夹
     * @param srcfile 被复制的文件夹
     * @param destdir 被复制到的文件夹
     * @param worker 复制任务
     * @param updateSeekbar 是否更新进度
     * @return boolean
     */
    private static boolean copyDirectoryTo(FeLogicFile srcfile, FeLogicFile destdir, FileCopyWorker worker, boolean updateSeekbar)
    {
        // Stays false when the copy is refused because the destination lies inside the source, or
        // when the folder cannot be created.
        boolean result = false;				// 复制结果

        if (null != worker)
        {
            worker.updateProgressText(srcfile.getName() + arrow + destdir.getPath());
        }
        // Copying a folder into itself or into a descendant would put the new copy inside the tree
        // still being listed.
        if (srcInDest(srcfile, destdir))	// 如果被复制文件是复制到的文件的父文件，不能复制
        {
            if (null != worker)
            {
                worker.updateToastMessage(R.string.dir_warning);
            }
        }
        else
        {
            if (!destdir.exists())			// 目标文件夹是否存在，不存在则创建
            {
                boolean dirRst = false;
                // mkdir creates a single level, so the parent of destdir must already exist.
                dirRst = destdir.mkdir();
                if (!dirRst)
                {
                    return result;
                }
            }
            FeLogicFile[] files = srcfile.listFiles();						// 遍历文件夹下所有子文件
            // A null listing leaves the result false; an empty folder copies as success.
            if (null != files)
            {
                result = true;
                for (FeLogicFile fe : files)
                {
                    if (null != worker && worker.isCancel())
                    {
                        result = true;
                        break;
                    }
                    // Checked on the raw name, before createDestFile checks the possibly
                    // re-encoded one.
                    if (!isSingleName(fe.getName()))
                    {
                        result = false;
                        break;
                    }
                    FeLogicFile copyedFile = createDestFile(fe, destdir.getPath());
                    if (null == copyedFile)
                    {
                        result = false;
                        break;
                    }
                    boolean copyRst = false;
                    // Any type other than 0 is copied as a folder here, unlike copyTo, which
                    // handles only types 0 and 1.
                    if (fe.getType() == 0)
                    {
                        copyRst = copyFileTo(fe, copyedFile, worker, updateSeekbar);
                    }
                    else
                    {
                        copyRst = copyDirectoryTo(fe, copyedFile, worker, updateSeekbar);
                    }
                    // The first failed child stops the loop; children copied before it remain at
                    // the destination.
                    if (!copyRst)
                    {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * 处理文件复制
     * @param src 源文件
     * @param dest 目标文件
     * @return 操作是否成功
     */
    private static boolean doCopyRemoteFile(FeLogicFile src, FeLogicFile dest, FileCopyWorker worker)
    {
        // Null FeLogicFile arguments fail at once; null streams are handled in doCopyStream.
        return (src != null && dest != null) ? doCopyStream(src.getInputStream(), dest.getOutputStream()) : false;
    }

    /**
     * 将输入流复制到输出流，完成后关闭两个流
     * @param is 输入流
     * @param os 输出流
     * @return 操作是否成功
     */
    private static boolean doCopyStream(InputStream is, OutputStream os)
    {
        // If only one stream opened, it is still closed before returning false.
        if ((is == null) || (os == null))
        {
            closeCloseable(is, os);
            return false;
        }

        byte[] buffer = new byte[BUFFER];
        int count;

        try
        {
            // Each read returns up to BUFFER bytes, and only that count is written; the loop ends
            // when read returns -1.
            while (-1 != (count = is.read(buffer)))
            {
                os.write(buffer, 0, count);
            }
        }
        catch (IOException e)
        {
            // The finally block still closes both streams; whatever was already written stays in
            // the destination.
            return false;
        }
        finally
        {
            closeCloseable(is, os);
        }

        return true;
    }

    /**
     * 处理文件复制
     * @param srcFile 源文件
     * @param destFile 目标文件
     * @return 操作是否成功
     */
    public static boolean doCopyLocalFile(File srcFile, File destFile, FileCopyWorker worker)
    {
        // Copies between local files with FileChannel transfers and does not report progress to
        // the worker.
        if (srcFile == null || destFile == null)
        {
            return false;
        }
        if (!srcFile.canRead())
        {
            return false;
        }
        boolean result = true;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel input = null;
        FileChannel output = null;
        try
        {
            fis = new FileInputStream(srcFile);
            fos = new FileOutputStream(destFile);
            input = fis.getChannel();
            output = fos.getChannel();
            long size = input.size();
            long pos = 0;
            long count = 0;
            while (pos < size)
            {
                // The chunk is the smaller of BUFFER and the remaining bytes; for 70000 bytes this
                // gives 32768, 32768 and then 4464.
                count = size - pos > BUFFER ? BUFFER : size - pos;
                // pos advances by the count actually transferred, so a short transfer is followed
                // by another call for the rest.
                pos += output.transferFrom(input, pos, count);
            }
        }
        catch (Exception e)
        {
            // Any exception means failure; the finally block still closes all four handles.
            return false;
        }
        finally
        {
            closeCloseable(fis, fos, input, output);
        }
        // Success is judged by equal source and destination lengths after the channels are closed.
        result = srcFile.length() == destFile.length();
        return result;
    }
    
    /**
     * 检测目标文件夹下是否已有处理的文件，提示用户覆盖与否
     * @param worker 复制任务
     * @param fname 文件名
     * @return 是否复制(覆盖)
     */
    private static boolean isContinue(FileCopyWorker worker, String fname)
    {
        // Once apply_2_all is set, no prompt is shown and the earlier skip choice applies to every
        // later conflict.
        if (!worker.apply_2_all)
        {
            worker.alertUserAndWait(fname);
            // A cancel made during the prompt declines this item.
            if (worker.isCancel())
            {
                return false;
            }
        }
        // true means copy or overwrite, false means leave the existing target.
        return !worker.skip;
    }

    /**
     * 移动文件到指定文件夹
     * @param srcfile 被移动文件
     * @param destpath 被移动到的文件夹路径
     * @param newName 新文件名，为空时使用原文件名
     * @param worker 复制任务
     * @param updateSeekbar 是否更新进度
     * @return boolean
     */
    public static boolean moveTo(FeLogicFile srcfile, String destpath, String newName, FileCopyWorker worker, boolean updateSeekbar)
    {
        boolean ret = false;
        // A null or blank new name keeps the source's own name.
        if (null == newName || "".equals(newName.trim()))
        {
            newName = srcfile.getName();
        }
        String fname = newName;
        // Same name conversion as createDestFile, so a move and a copy into an FTP folder build
        // the same target name.
        if (destpath.startsWith("ftp://") || destpath.startsWith("sftp://") || destpath.startsWith("ftps://"))
        {
            fname = createString(fname, VFSDataProvider.dest_encode, VFSDataProvider.src_encode);
        }
        //获取移动目标文件对象
        FeLogicFile destfile = FeLogicFileFactory.getFeLogicFile(destpath + File.separatorChar + fname);
        
        if (null != worker)
        {
            worker.updateProgressText(srcfile.getName() + arrow + destpath);
            if (destfile.exists())
            {
                // Declining returns true without renaming, matching copyTo.
                if (!isContinue(worker, destfile.getName()))
                { return true; }
            }
        }
        //重命名即为移动操作
        ret = srcfile.renameTo(destfile.getPath());
        // A single rename finishes the whole move, so progress jumps straight to its maximum.
        if (null != worker)
        {
            worker.updateProgressValueMax();
        }
        return ret;
    }

    /**
     * 创建文件夹
     * @param destpath 文件夹路径
     * @param name 文件夹名字
     * @return boolean
     */
    public static boolean mkdir(String destpath, String name)
    {
        // The name is used as given, without re-encoding, and only one level is created.
        FeLogicFile dir = FeLogicFileFactory.getFeLogicFile(destpath + File.separator + name);
        return dir.mkdir();
    }

    /**
     * 关闭IO流
     * @param c IO流
     */
    public static void closeIO(Closeable c)
    {
        // Errors from close are swallowed, so cleanup never throws.
        if (null != c)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * 关闭一组IO流
     * @param c 多个IO流
     */
    public static void closeCloseable(Closeable... c)
    {
        if (null == c || 0 == c.length)
        {
            return;
        }
        // Closes from the last argument to the first, so doCopyLocalFile closes its channels
        // before their streams.
        for (int i = c.length - 1; i > -1; --i)
        {
            closeIO(c[i]);
        }
    }

    /**
     * 判断文件路径是否是虚拟文件类型
     * @param absolutePath 路径
     * @return boolean
     */
    public static boolean isVfsFilePath(String absolutePath)
    {
        boolean result = false;
        // A null or blank path is never virtual.
        if (null == absolutePath || 0 == absolutePath.trim().length())
        {
            return result;
        }
        for (int i = 0; i < VFS_FILE_TYPE.length; i++)
        {
            // Matching is a case-sensitive prefix test, so "FTP:" does not count.
            if (absolutePath.startsWith(VFS_FILE_TYPE[i]))
            {
                return true;
            }
        }
        return result;
    }

    /**
     * 判断是否为可选编码
     * @param encode 编码
     * @return boolean
     */
    public static boolean hasThisEncode(String encode)
    {
        boolean result = false;
        for (String name : ENCODES)
        {
            // An exact, case-sensitive match is required, so "utf-8" is not accepted.
            if (name.equals(encode))
            {
                result = true;
                break;
            }
        }
        return result;
    }
}
