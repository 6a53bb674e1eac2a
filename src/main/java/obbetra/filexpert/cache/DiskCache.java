package obbetra.filexpert.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A size-bounded cache of files in one folder: each key holds valueCount values, stored as
 * "key.index". Writes go to a ".tmp" file that commit renames; when the folder grows past
 * maxSize the least recently used entries are removed.
 */
public class DiskCache {
    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private boolean closed;

    private DiskCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskCache(directory, valueCount, maxSize);
    }

    /** Deletes the folder and everything in it. */
    public static void delete(File directory) throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delete(file);
                } else if (!file.delete()) {
                    throw new IOException("cannot delete " + file);
                }
            }
        }
        directory.delete();
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        closed = true;
    }

    private File valueFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    /** The entry's values, or null when the key has none. */
    public synchronized Snapshot get(String key) throws IOException {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
        InputStream[] ins = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                File file = valueFile(key, i);
                ins[i] = new FileInputStream(file);
                file.setLastModified(System.currentTimeMillis());
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                if (in != null) {
                    in.close();
                }
            }
            return null;
        }
        return new Snapshot(ins);
    }

    public synchronized Editor edit(String key) {
        if (closed) {
            throw new IllegalStateException("cache is closed");
        }
        return new Editor(key);
    }

    private synchronized void trimToSize() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    public static class Snapshot {
        private final InputStream[] ins;

        Snapshot(InputStream[] ins) {
            this.ins = ins;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }
    }

    public class Editor {
        private final String key;
        private final OutputStream[] outs = new OutputStream[valueCount];

        Editor(String key) {
            this.key = key;
        }

        public OutputStream getOutputStream(int index) throws FileNotFoundException {
            if (outs[index] == null) {
                outs[index] = new FileOutputStream(new File(directory, key + "." + index + ".tmp"));
            }
            return outs[index];
        }

        /** Publishes the written values under the key. */
        public void commit() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                if (outs[i] != null) {
                    outs[i].close();
                }
                File tmp = new File(directory, key + "." + i + ".tmp");
                if (!tmp.exists() || !tmp.renameTo(valueFile(key, i))) {
                    abort();
                    return;
                }
            }
            trimToSize();
        }

        public void abort() throws IOException {
            for (int i = 0; i < valueCount; i++) {
                if (outs[i] != null) {
                    outs[i].close();
                }
                new File(directory, key + "." + i + ".tmp").delete();
            }
        }
    }
}
