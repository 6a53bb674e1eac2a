/*
 * Splits any file over 20 KiB into dot-prefixed page files in the JVM temp directory at
 * construction, so the editor can load and rewrite one page at a time. Each page name is "." +
 * base name + "_" + index + extension, and the page methods rebuild that name from the same
 * fields. Saving joins the pages into a _temp file, copies it over the original and updates the
 * size stored in the search database. The charset of the last read is reused for writes. A file of
 * at most 20 KiB stays a single page and is read and written whole.
 */
package obbetra.filexpert.view.activity.editor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

import obbetra.filexpert.util2.PermissionUtils2;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.orm.dao.SearchEntity;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.storage.VolumeManager;

public class PagedTextFile implements PagedText {
    /**
     * Stays 0 if the file cannot be opened in splitFile.
     */
    private int pageCount;
    private File file;
    /**
     * Changed only by readPage and setCurrentPage, so readAll leaves it at 0.
     */
    private int currentPage;
    private String baseName;
    private String extension;
    /**
     * Set only when there is more than one page, because single-page mode never creates page
     * files.
     */
    private File cacheDir;
    private Charset readCharset;

    // bytes per page
    private static final int PAGE_SIZE = 20 * 1024;

    public PagedTextFile(String fullPath) {
        splitFile(fullPath);
    }

    /**
     * The page count is a ceiling division. E.g. 51200 bytes is 2 × 20480 with 10240 left over, so
     * 3 pages, while exactly 40960 bytes gives 2.
     */
    private void splitFile(String pathName) {
        file = new File(pathName);
        baseName = baseNameOf(pathName);
        extension = extensionOf(pathName);
        try {
            RandomAccessFile accessFile = new RandomAccessFile(file, "r");
            long totalSize = accessFile.length();
            if (totalSize <= PAGE_SIZE) {
                pageCount = 1;
            } else {
                pageCount = (int) (totalSize % PAGE_SIZE == 0 ? totalSize / PAGE_SIZE : totalSize / PAGE_SIZE + 1);
            }
            if (pageCount > 1) {
                cacheDir = new File(System.getProperty("java.io.tmpdir"));
                // Start offset of the next page. It moves past any continuation bytes carried into
                // the previous page.
                long pageStart = 0;
                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                    File pageFile = getPageFile(pageIndex);
                    FileOutputStream fileOutputStream = new FileOutputStream(pageFile);
                    // Seeking is needed because the continuation check reads one byte beyond each
                    // page.
                    accessFile.seek(pageStart);
                    int readLength = 8 * 1024;
                    int sumLength = PAGE_SIZE;
                    byte[] readBuffer = new byte[readLength];
                    int totalReadSize = 0;
                    while (true) {
                        // Each read takes at most what is left of the page, so a page file
                        // exceeds PAGE_SIZE only by the bytes that finish its last character. The
                        // last page holds the remainder.
                        int currentReadSize = accessFile.read(readBuffer, 0, Math.min(readLength, sumLength - totalReadSize));
                        // With 8 KiB chunks a full page takes reads of 8192, 8192 and 4096 bytes.
                        // The next read asks for 0 bytes, and the size check ends the loop.
                        if (currentReadSize == -1 || totalReadSize >= sumLength) {
                            break;
                        }
                        fileOutputStream.write(readBuffer, 0, currentReadSize);
                        totalReadSize += currentReadSize;
                    }
                    // A UTF-8 character cut at the page end is finished with its continuation bytes
                    // (10xxxxxx), and the next page starts after them.
                    int next;
                    while ((next = accessFile.read()) != -1 && (next & 0xC0) == 0x80) {
                        fileOutputStream.write(next);
                    }
                    // The loop stopped after reading one byte that is not a continuation byte, so
                    // the next page starts one byte back, at that byte. At end of file pageStart
                    // becomes the total size.
                    pageStart = next == -1 ? totalSize : accessFile.getFilePointer() - 1;
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }

            }
            accessFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Strips the last extension only, e.g. "dir/notes.v2.txt" gives "notes.v2". It returns null
     * when the path has no separator.
     */
    private String baseNameOf(String filePath) {
        String name = null;
        if (filePath.contains(File.separator)) {
            name = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            if (name.contains(".")) {
                name = name.substring(0, name.lastIndexOf("."));
            }

        }
        return name;
    }

    /**
     * Keeps the dot, e.g. ".txt", so page names end in the original extension. It is empty when
     * the name has no dot or the path has no separator.
     */
    private String extensionOf(String filePath) {
        if (filePath.contains(File.separator)) {
            String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            if (fileName.contains(".")) {
                return fileName.substring(fileName.lastIndexOf("."));
            }
        }
        return "";
    }

    /**
     * 是否root权限
     */
    private boolean isRootEnabled() {
        return PreferenceUtils.getBoolean2("root", false);
    }

    /**
     * 尝试还原源文件
     */
    private void restoreFromTemp() {
        String tempName = baseName + "_temp" + extension;
        File tempFile = new File(cacheDir, tempName);
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(tempFile);
            fos = new FileOutputStream(file);
            int readLength = 8 * 1024;
            byte[] readBuffer = new byte[readLength];
            while (true) {
                int currentReadSize = fis.read(readBuffer, 0, readLength);
                if (currentReadSize == -1) {
                    break;
                }
                fos.write(readBuffer, 0, currentReadSize);
            }
            fos.flush();
            fis.close();
            fos.close();

            tempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
            if (VolumeManager.getInstance().isOnRemovableStorage(file.getPath()) && isRootEnabled()) {
                PermissionUtils2.copyWithPermission(tempFile.getPath(), file.getPath());
            }
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Charset charsetForWrite() {
        return readCharset != null ? readCharset : Charset.defaultCharset();
    }

    /**
     * Finds the search-log row whose path equals this file and stores the new length. Nothing is
     * updated when no row matches.
     */
    private void updateDatabaseSize() {
        final SearchEntity entity = (SearchEntity) DaoManager.getLogDao().queryBuilder()
                .where(SearchDao.Properties.path.eq(file.getPath())).unique();
        if (entity != null) {
            entity.setSize(file.length());
            DaoManager.getLogDao().update(entity);
        }
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }

    @Override
    public String readPage(int position, Charset charset) {
        String text = null;
        if (position >= 0 && position < pageCount) {
            setCurrentPage(position);
            readCharset = charset;
            String fileName = "." + this.baseName + "_" + position + extension;
            File pageFile = new File(cacheDir, fileName);
            try {
                FileInputStream fis = new FileInputStream(pageFile);
                java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
                int readLen = 8 * 1024;
                byte[] readBuffer = new byte[readLen];
                while (true) {
                    int currentReadSize = fis.read(readBuffer, 0, readLen);
                    if (currentReadSize == -1) {
                        break;
                    }
                    byteArrayOutputStream.write(readBuffer, 0, currentReadSize);
                }
                byteArrayOutputStream.flush();
                byte[] readBytes = byteArrayOutputStream.toByteArray();

                text = charset == null ? new String(readBytes) : new String(readBytes, charset);
                fis.close();
                byteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    @Override
    public String readAll(Charset charset) {
        String text = null;
        readCharset = charset;
        try {
            FileInputStream fis = new FileInputStream(file);
            java.io.ByteArrayOutputStream byteArrayOutputStream = new java.io.ByteArrayOutputStream();
            int readLen = 8 * 1024;
            byte[] readBuffer = new byte[readLen];
            while (true) {
                int currentReadSize = fis.read(readBuffer, 0, readLen);
                if (currentReadSize == -1) {
                    break;
                }
                byteArrayOutputStream.write(readBuffer, 0, currentReadSize);
            }
            byteArrayOutputStream.flush();
            byte[] readBytes = byteArrayOutputStream.toByteArray();

            text = charset == null ? new String(readBytes) : new String(readBytes, charset);
            fis.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 设置当前页码
     */
    public void setCurrentPage(int pageIndex) {
        this.currentPage = pageIndex;
    }

    /**
     * 写入文件
     */
    @Override
    public void writeAll(String content) {
        try {
            if (file != null) {
                // Encodes with the charset last used for reading, or the platform default when
                // none was given. writePage does the same.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), charsetForWrite()));
                writer.write(content);
                writer.flush();
                writer.close();
            }
            updateDatabaseSize();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write on removable storage with the root preference on is retried with the
            // same content through PermissionUtils2.writeWithPermission.
            if (VolumeManager.getInstance().isOnRemovableStorage(file.getPath()) && isRootEnabled()) {
                PermissionUtils2.writeWithPermission(file.getPath(), content);
            }
        }
    }

    /**
     * 文件分段
     */
    @Override
    public void writePage(String content, int pageIndex) {
        //仅一页不进行分段处理
        if (pageCount != 1) {
            String fileName = "." + baseName + "_" + pageIndex + extension;
            File pageFile = new File(cacheDir, fileName);
            // Only page files made by splitFile are rewritten, and an index with no file is
            // ignored. The whole page is replaced by the edited text, so after an edit a page's
            // byte size need not match PAGE_SIZE.
            if (pageFile.exists()) {
                try {
                    OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(pageFile), charsetForWrite());
                    fileWriter.write(content);
                    fileWriter.flush();
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Creates an empty file if it is missing so splitFile can open it. It returns null in
     * single-page mode or when there is no base name.
     */
    public File getPageFile(int pageIndex) {
        File file = null;
        if (pageCount != 1 && baseName != null) {
            String fileName = "." + baseName + "_" + pageIndex + extension;
            file = new File(cacheDir, fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Joins pages 0 to pageCount - 1 in order into the _temp file, then restoreFromTemp copies
     * that over the original and the stored size is refreshed. Any exception, e.g. a missing page
     * file, stops the merge before the original is touched.
     */
    @Override
    public void mergePages() {
        try {
            String tempName = baseName + "_temp" + extension;
            File tempFile = new File(cacheDir, tempName);
            if (tempFile.exists()) {
                tempFile.delete();
            }
            if (!tempFile.exists()) {
                try {
                    tempFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int readLen = 8 * 1024;
            byte[] readBuffer = new byte[readLen];
            FileInputStream fis;
            FileOutputStream fos;
            for (int index = 0; index < pageCount; index++) {
                if (baseName != null) {
                    String fileName = "." + baseName + "_" + index + extension;
                    File pageFile = new File(cacheDir, fileName);
                    fis = new FileInputStream(pageFile);
                    // Append mode puts each page after the previous one. This relies on the temp
                    // file being empty at the start, which the delete before the pages are joined
                    // provides.
                    fos = new FileOutputStream(tempFile, true);
                    while (true) {
                        int currentReadSize = fis.read(readBuffer, 0, readLen);
                        if (currentReadSize == -1) {
                            break;
                        }
                        fos.write(readBuffer, 0, currentReadSize);
                    }
                    fos.flush();
                    fis.close();
                    fos.close();
                }
            }
            restoreFromTemp();
            updateDatabaseSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every page file and the _temp file. In single-page mode none were created, so it
     * does nothing.
     */
    @Override
    public void deletePageFiles() {
        if (pageCount != 1) {
            for (int index = 0; index < pageCount; index++) {
                String fileName = "." + baseName + "_" + index + extension;
                File pageFile = new File(cacheDir, fileName);
                if (pageFile.exists()) {
                    pageFile.delete();
                }
            }
            String tempName = baseName + "_temp" + extension;
            File tempFile = new File(cacheDir, tempName);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }
}
