/*
 * Downloads one byte range of a remote file over HTTP into its own temp file, as one part of a
 * download task. The constructor derives the range and resume point from the DownloadInfo. run
 * either marks the part done or calls download, which sends a Range request, appends the received
 * bytes and keeps the task's complete size current. Other threads steer the loop through pause and
 * cancel and read its state through the getters. Progress is saved through the DAO on pause and
 * end of stream, and on cancel the temp file and the task's rows are deleted.
 */
package com.download.task;

import android.content.Context;
import android.util.Log;

import com.logkit.core.Logger;
import com.evtara.db.dao.DownloadingTableDao;
import com.evtara.db.model.DownloadInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DownloadThread extends Thread {

    private volatile boolean hasError = false;
    private volatile boolean finished = false;
    private int downloaded = 0;
    private int startOffset = 0;
    /**
     * Written from other threads by pause and cancel and read by the download loop between reads,
     * so it is volatile.
     */
    private volatile boolean paused = false;
    private volatile boolean cancelled = false;


    private int threadIndex;
    private File file;
    /**
     * Absolute offset of the next byte to request: start plus bytes already done, e.g. start 1000
     * and complete size 300 give 1300.
     */
    private int curPosition;
    private int baseOffset;
    private int endPosition;

    private DownloadInfo task;
    private DownloadingTableDao database;

    public DownloadThread(Context context, int threadIndex, DownloadInfo task, File tempFile) {
        this.file = tempFile;
        this.threadIndex = threadIndex;
        this.baseOffset = task.getStartPos();
        this.curPosition = task.getStartPos() + task.getCompleteSize();
        this.endPosition = task.getEndPos();
        this.task = task;
        // Bytes finished in earlier runs; downloaded counts only this run, and the two add up to
        // the complete size stored in the task.
        this.startOffset = task.getCompleteSize();
        database = new DownloadingTableDao(context);
    }

    private void download() {
        RandomAccessFile randOut = null;
        try {
            URL url = new URL(task.getDownloadUrl());
            byte[] buffer = new byte[51200];
            int len;
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(10 * 1000);
            con.setAllowUserInteraction(true);
            con.setRequestMethod("GET");
            con.setRequestProperty("Connection", "Keep-Alive");
            // The HTTP range end is inclusive, so endPosition is the last byte this part wants.
            con.setRequestProperty("RANGE", "bytes=" + curPosition + "-" + endPosition);
            randOut = new RandomAccessFile(file, "rw");
            FileChannel fc = randOut.getChannel();
            // Writes go to the end of the temp file, which holds only this part's bytes, so it
            // must already match the completed size for the resume to line up.
            fc.position(file.length());
            BufferedInputStream inputStream = new BufferedInputStream(con.getInputStream());
            while (!finished) {
                if (!paused) {
                    if ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                        curPosition += len;
                        if (curPosition > endPosition) {
                            Log.d("DownloadThread", "curPosition > endPosition");
                            // Counts only the bytes up to endPosition: with endPosition 1999,
                            // curPosition 1990 and len 20, curPosition becomes 2010 and downloaded
                            // grows by 20 - 11 + 1 = 10.
                            downloaded += len - (curPosition - endPosition) + 1;
                            task.setFinish(1);
                            finished = true;
                        } else {
                            downloaded += len;
                        }
                        task.setCompleteSize(startOffset + downloaded);
                        fc.write(ByteBuffer.wrap(buffer, 0, len));
                    } else {
                        Log.d("DownloadThread", "length = -1");
                        finished = true;
                        task.setFinish(1);
                        database.updateProgress(task);
                        randOut.close();
                        inputStream.close();
                        con.disconnect();
                        return;
                    }
                } else {
                    // A pause takes effect only after the current read returns; progress is saved
                    // and the part stops, leaving a later run to resume from the stored complete
                    // size.
                    database.updateProgress(task);
                    randOut.close();
                    inputStream.close();
                    con.disconnect();
                    return;
                }
            }
            finished = true;
            fc.close();
            inputStream.close();
            con.disconnect();
            randOut.close();
        } catch (Exception e) {
            Logger.log((Object) e.toString());
            // Any failure stops this part and flags the error, so the task sees it through
            // isPaused and isError.
            paused = true;
            hasError = true;
            if (e instanceof SocketTimeoutException || e instanceof SocketException) {
                // Network failure: the progress so far is saved too
                database.updateProgress(task);
            }
            if (randOut != null) {
                try {
                    randOut.close();
                } catch (IOException ioEx) {
                    ioEx.printStackTrace();
                }
            }
        } finally {
            // The finally block runs after every exit, including the early returns, so a cancel
            // removes the temp file and the task's rows even when it arrived as a pause.
            if (cancelled) {
                if (file.exists()) {
                    file.delete();
                }
                database.deleteByTaskId(task.getTaskId());
            }
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isError() {
        return hasError;
    }

    public int getDownloaded() {
        return downloaded;
    }

    /**
     * Returns bytes completed so far across all runs, not the range size.
     */
    public int getTaskLength() {
        return task.getCompleteSize();
    }

    public void pause() {
        paused = true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void cancel() {
        paused = true;
        cancelled = true;
    }

    @Override
    public void run() {
        // Skips the request when the temp file already reaches the end: the last part's end is
        // the total size, the other parts' ends are inclusive.
        if (task.getThreadId() + 1 == threadIndex) {
            // The last part's end is the total size, e.g. base 2000, end 3000, file length 1000
            // means done.
            if (file.length() + baseOffset == endPosition) {
                finished = true;
            } else {
                download();
            }
        } else {
            // Other parts end inclusively, e.g. base 0, end 1999 needs a file length of 2000.
            if (file.length() + baseOffset == endPosition + 1) {
                finished = true;
            } else {
                download();
            }
        }
    }

}
