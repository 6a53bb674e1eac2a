package obbetra.filexpert.activity.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One download of the service: the file is split into the task's parts, each fetched by a thread
 * of its own with a ranged request into the task's cache file, and moved into the save folder
 * when every part is complete. A pause ends the requests; the parts keep how far they got, so the
 * next start asks only for what is missing.
 */
public class DownloadTask {
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS).build();
    private final String taskId;
    private final DownloadMain task;
    private final List<DownloadPart> parts;
    private final DownloadListener listener;
    private final List<Call> calls = new ArrayList<Call>();
    private volatile boolean paused;
    private volatile boolean running;

    public DownloadTask(String taskId, DownloadMain task, List<DownloadPart> parts, DownloadListener listener) {
        this.taskId = taskId;
        this.task = task;
        this.parts = parts;
        this.listener = listener;
    }

    public String getTaskId() {
        return taskId;
    }

    public DownloadMain getTask() {
        return task;
    }

    public List<DownloadPart> getParts() {
        return parts;
    }

    public boolean isRunning() {
        return running;
    }

    /** Runs the download on a thread of its own; a running task is left as it is. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        paused = false;
        task.setPaused(false);
        task.setStatus(1);
        new Thread("download-" + taskId) {
            @Override
            public void run() {
                download();
            }
        }.start();
    }

    /** Ends the requests; each part keeps the bytes it has written. */
    public void pause() {
        paused = true;
        task.setPaused(true);
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    private void download() {
        boolean done = false;
        try {
            if (task.getFileSize() <= 0 || !isSplit()) {
                task.setFileSize(fetchLength());
            }
            if (task.getFileSize() <= 0
                    || !DownloadUtils.hasEnoughSpace(FeDownloaderService.getInstance(), task.getSavePath(),
                    task.getFileSize() - getCompleteSize())) {
                return;
            }
            if (!isSplit()) {
                split();
            }
            final File cacheFile = new File(task.getCachePath(), taskId + ".tmp");
            List<Thread> threads = new ArrayList<Thread>();
            for (final DownloadPart part : parts) {
                if (part.getStartPos() + part.getCompleteSize() <= part.getEndPos()) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            fetchPart(part, cacheFile);
                        }
                    };
                    threads.add(thread);
                    thread.start();
                }
            }
            for (Thread thread : threads) {
                thread.join();
            }
            task.setDownloadedBytes(getCompleteSize());
            if (!paused && task.getDownloadedBytes() >= task.getFileSize()) {
                moveTo(cacheFile, new File(task.getSavePath(), task.getFileName()));
                done = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            running = false;
            if (done) {
                listener.onFinished(this);
            } else if (paused) {
                listener.onPaused(this);
            } else {
                listener.onFailed(this);
            }
        }
    }

    /** The cache folder may stand on another storage than the save folder: then the file is copied over. */
    private static void moveTo(File from, File to) throws IOException {
        if (from.renameTo(to)) {
            return;
        }
        InputStream in = new FileInputStream(from);
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
        from.delete();
    }

    private boolean isSplit() {
        for (DownloadPart part : parts) {
            if (part.getEndPos() > 0) {
                return true;
            }
        }
        return false;
    }

    private long getCompleteSize() {
        long size = 0;
        for (DownloadPart part : parts) {
            size += part.getCompleteSize();
        }
        return size;
    }

    private long fetchLength() throws Exception {
        Response response = HTTP.newCall(new Request.Builder().url(task.getUrl()).build()).execute();
        try {
            return response.body().contentLength();
        } finally {
            response.close();
        }
    }

    /** The file's bytes in equal ranges, one a part; the last one takes what is left over. */
    private void split() {
        long block = task.getFileSize() / parts.size();
        for (int i = 0; i < parts.size(); i++) {
            DownloadPart part = parts.get(i);
            part.setStartPos(i * block);
            part.setEndPos(i == parts.size() - 1 ? task.getFileSize() - 1 : (i + 1) * block - 1);
            part.setCompleteSize(0);
        }
        listener.onPartsChanged(this);
    }

    private void fetchPart(DownloadPart part, File cacheFile) {
        Call call = HTTP.newCall(new Request.Builder().url(task.getUrl()).header("Range",
                "bytes=" + (part.getStartPos() + part.getCompleteSize()) + "-" + part.getEndPos()).build());
        synchronized (calls) {
            calls.add(call);
        }
        Response response = null;
        RandomAccessFile out = null;
        try {
            if (paused) {
                return;
            }
            response = call.execute();
            if (response.code() != 206
                    && !(response.code() == 200 && part.getStartPos() + part.getCompleteSize() == 0)) {
                return;
            }
            InputStream in = response.body().byteStream();
            out = new RandomAccessFile(cacheFile, "rw");
            out.seek(part.getStartPos() + part.getCompleteSize());
            byte[] buffer = new byte[8192];
            int read;
            while (!paused && (read = in.read(buffer)) != -1) {
                int room = (int) Math.min(read, part.getEndPos() + 1 - part.getStartPos() - part.getCompleteSize());
                out.write(buffer, 0, room);
                part.setCompleteSize(part.getCompleteSize() + room);
                listener.onProgress(this);
                if (room < read) {
                    break;
                }
            }
        } catch (Exception e) {
            if (!paused) {
                e.printStackTrace();
            }
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (response != null) {
                response.close();
            }
            synchronized (calls) {
                calls.remove(call);
            }
            listener.onPartsChanged(this);
        }
    }
}
