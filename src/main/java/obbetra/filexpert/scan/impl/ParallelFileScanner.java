/*
 * Walks a directory tree with a pool of worker threads. scan lists the root on the calling thread
 * and skips excluded names. It passes each directory, and each file when scanFile is set, to
 * processFile, sends those results to onBatch, and queues subdirectories in pendingDirs. It then
 * starts threadCount workers that take directories from that shared queue, list them the same way
 * and queue deeper ones, so processFile and onBatch are called from several threads at once. stop
 * sets the shared flag, empties the queue and interrupts the pool.
 */
package obbetra.filexpert.scan.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.scan.FileScanner;
import obbetra.filexpert.scan.ScanCallback;

public class ParallelFileScanner
  extends ExcludedNames
  implements FileScanner
{
  private ScanCallback callback;
  private ExecutorService executor;
  private int threadCount;
  private boolean scanFile;
  /**
   * Directories waiting to be listed. scan and every worker add to this queue and all workers take
   * from it, so it must be a thread-safe queue.
   */
  private ConcurrentLinkedQueue pendingDirs = new ConcurrentLinkedQueue();
  private volatile boolean stopped;
  /**
   * One flag per worker index, set when that worker has drained the queue; run counts the set
   * flags to decide when to return.
   */
  private ArrayList workerFlags;
  
  public ParallelFileScanner(ScanCallback cb, int threadCount, boolean scanFile)
  {
    this.callback = cb;
    this.threadCount = threadCount;
    this.executor = Executors.newCachedThreadPool();
    this.scanFile = scanFile;
    this.workerFlags = new ArrayList();
    int i = 0;
    while (i < threadCount)
    {
      this.workerFlags.add(new AtomicBoolean(false));
      i++;
    }
  }
  
  @Override
  public void prepare() {}
  
  @Override
  public void scan(File rootPath)
  {
    if (!rootPath.exists()) {
      return;
    }
    List nextRunList = new ArrayList();
    File[] arrayOfFile = rootPath.listFiles();
    if (arrayOfFile == null) {
      return;
    }
    int j = arrayOfFile.length;
    for (int i = 0; i < j; i++)
    {
      File f = arrayOfFile[i];
      String fileName = f.getName();
      String key = fileName.toLowerCase();
      // Only the root's direct children are checked against the excluded set; entries found by the
      // workers are not filtered.
      if (!this.excludedNames.contains(key)) {
        collectFile(f, nextRunList);
      }
    }
    // The root batch goes to onBatch on the calling thread before any worker starts, even when it
    // is empty.
    this.callback.onBatch(nextRunList);
    for (int i = 0; i < this.threadCount; i++) {
      this.executor.execute(new ScanWorker(i));
    }
  }
  
  private void collectFile(File f, List cache)
  {
    // Directories are queued and are always passed to processFile, while plain files reach it only
    // when scanFile is true; a null result is dropped.
    if (enqueueIfDirectory(f))
    {
      Object entry = this.callback.processFile(f);
      if (entry != null) {
        cache.add(entry);
      }
    }
  }
  
  protected boolean enqueueIfDirectory(File f)
  {
    if (f.isDirectory())
    {
      this.pendingDirs.add(f);
      return true;
    }
    return this.scanFile;
  }
  
  @Override
  public void stop()
  {
    // Setting the flag first makes running workers leave their loop after their current
    // directory.
    this.stopped = true;
    this.pendingDirs.clear();
    this.executor.shutdownNow();
  }
  
  private class ScanWorker
    implements Runnable
  {
    private int workerIndex;
    
    public ScanWorker(int index)
    {
      this.workerIndex = index;
    }
    
    private void drainQueue()
    {
      List cache = new ArrayList();
      while (!ParallelFileScanner.this.stopped && !ParallelFileScanner.this.pendingDirs.isEmpty())
      {
        // poll can still return null when another worker took the last directory between isEmpty
        // and poll, which is why the null check is needed.
        File dir = (File)ParallelFileScanner.this.pendingDirs.poll();
        if (dir != null)
        {
          File[] listFiles = dir.listFiles();
          if ((listFiles != null) && (listFiles.length != 0))
          {
            int fileCount = listFiles.length;
            int i;
            // The unrolled loop takes a prefix four entries at a time, and the while loop
            // continues from where it stopped, so each entry is collected once. For 10 entries the
            // for loop covers 0 to 3 and the while loop covers 4 to 9.
            for (i = 0; i < fileCount / 4; i += 4)
            {
              ParallelFileScanner.this.collectFile(listFiles[i], cache);
              ParallelFileScanner.this.collectFile(listFiles[(i + 1)], cache);
              ParallelFileScanner.this.collectFile(listFiles[(i + 2)], cache);
              ParallelFileScanner.this.collectFile(listFiles[(i + 3)], cache);
            }
            while (i < fileCount)
            {
              ParallelFileScanner.this.collectFile(listFiles[i], cache);
              i++;
            }
            // The size is tested once per directory, so a batch is flushed only when the list then
            // holds 24, 49, 74 and so on. Other sizes keep growing until such a point or until the
            // final flush below.
            if ((cache.size() + 1) % 25 == 0)
            {
              ParallelFileScanner.this.callback.onBatch(cache);
              cache.clear();
              try
              {
                Thread.sleep(150L);
              }
              catch (InterruptedException e)
              {
                e.printStackTrace();
              }
            }
          }
        }
      }
      if (!cache.isEmpty()) {
        ParallelFileScanner.this.callback.onBatch(cache);
      }
    }
    
    @Override
    public void run()
    {
      drainQueue();
      ((AtomicBoolean)ParallelFileScanner.this.workerFlags.get(this.workerIndex)).set(true);
      // Wait until every worker has finished its part of the queue
      for (;;)
      {
        int count = 0;
        for (int i = 0; i < ParallelFileScanner.this.threadCount; i++) {
          if (((AtomicBoolean)ParallelFileScanner.this.workerFlags.get(i)).get()) {
            count++;
          }
        }
        // Polls once a second until every flag is set or the scan is stopped; an interrupt from
        // stop() is logged and the stop is seen on the next check.
        if ((count == ParallelFileScanner.this.threadCount) || ParallelFileScanner.this.stopped) {
          return;
        }
        try
        {
          Thread.sleep(1000L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
