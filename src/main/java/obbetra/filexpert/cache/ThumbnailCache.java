/*
 * Caches bitmaps in memory and on disk for a process-wide singleton. Full-size bitmaps go to a 10
 * MB LruCache and thumbnails to a 4 MB one. Whatever either LRU drops moves into its own
 * access-ordered map of soft references, capped at 40 entries, which the getters check on a memory
 * miss. The disk tier is a DiskCache in the app cache directory "netThumbCache", opened during
 * construction. loadFromDisk waits on diskLock until that setup has finished, and saveToDisk
 * stores into the large memory cache before writing a JPEG to disk.
 */
package obbetra.filexpert.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.util2.HashUtils;

public class ThumbnailCache {

  /**
   * Resolved once at class initialisation; it is used only to locate the internal cache directory.
   */
  private static final Context appContext =  FeApplication.getInstance();
  /**
   * Combined with quality 70 in saveToDisk, disk entries are lossy JPEG re-encodings of the
   * bitmap.
   */
  private static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

  private static ThumbnailCache instance = null;

  /**
   * Disk setup runs synchronously here, so diskInitPending is already false when the constructor
   * returns.
   */
  private ThumbnailCache() {
    initLargeMemoryCache();
    initSmallMemoryCache();
    initDiskCache();
  }

  public static ThumbnailCache getInstance() {
    if (ThumbnailCache.instance == null) {
      ThumbnailCache.instance = new ThumbnailCache();
    }
    return ThumbnailCache.instance;
  }

  /**
   * Guards both LruCache fields in the get and put methods; the soft maps are locked on themselves
   * instead.
   */
  private final Object memoryLock = new Object();
  private LruCache<String, Bitmap> largeMemoryCache;

  /**
   * The true third constructor argument makes iteration order follow access, so get also refreshes
   * an entry. The 41st distinct key evicts the least recently used one.
   */
  private static final LinkedHashMap<String, SoftReference<Bitmap>> softBitmapCache =
      new LinkedHashMap<String, SoftReference<Bitmap>>(40, 0.75f, true) {
    @Override
    public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
      return super.put(key, value);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> entry) {
      // Runs after each insertion, so the map never keeps more than 40 entries.
      return size() > 40;
    }
  };

  private void initLargeMemoryCache() {
    // The budget is in bytes because sizeOf returns bytes. A 1000x1000 ARGB_8888 bitmap costs 4000
    // × 1000 = 4,000,000 bytes, so two fit and a third evicts the oldest.
    largeMemoryCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {

      public int bitmapSize(String k, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
      }

      // Bitmaps dropped from the memory cache are kept softly reachable
      @Override
      protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        // LruCache also calls this for replaced and removed values, not only evicted ones. Locking
        // the shared static map keeps its LinkedHashMap state consistent across threads.
        synchronized (softBitmapCache) {
          softBitmapCache.put(key, new SoftReference<>(oldValue));
        }
      }

      @Override
      public int sizeOf(String s, Bitmap bitmap) {
        // Must use the same unit as the constructor budget; returning 1 here would turn the 10 MB
        // limit into a count of 10,485,760 bitmaps.
        return bitmapSize(s, bitmap);
      }
    };
  }

  private LruCache<String, Bitmap> smallMemoryCache;

  private static final LinkedHashMap<String, SoftReference<Bitmap>> softThumbCache =
      new LinkedHashMap<String, SoftReference<Bitmap>>(40, 0.75f, true) {
        @Override
        public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
          return super.put(key, value);
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> entry) {
          return size() > 40;
        }
      };

  private void initSmallMemoryCache() {
    // A 200x200 ARGB_8888 thumbnail costs 160,000 bytes, so about 26 fit in 4,194,304 bytes.
    smallMemoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {

      public int bitmapSize(String k, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
      }

      // Bitmaps dropped from the memory cache are kept softly reachable
      @Override
      protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        synchronized (softThumbCache) {
          softThumbCache.put(key, new SoftReference<>(oldValue));
        }
      }

      @Override
      public int sizeOf(String s, Bitmap bitmap) {
        return bitmapSize(s, bitmap);
      }
    };
  }

  /**
   * diskLock guards diskCache and diskInitPending and is the monitor for the wait/notify handshake
   * with loadFromDisk.
   */
  private final Object diskLock = new Object();
  private DiskCache diskCache;
  /**
   * Starts true so a reader arriving before setup blocks instead of seeing a null diskCache too
   * early.
   */
  private boolean diskInitPending = true;

  private void initDiskCache() {
    synchronized (diskLock) {
      // A second call keeps an open cache as it is.
      if (diskCache == null || diskCache.isClosed()) {
        File diskCacheDir = getCacheFile(appContext, "netThumbCache");
        if (null != diskCacheDir) {
          if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
          }

          // Needs strictly more than 33,554,432 usable bytes. Otherwise diskCache stays null and
          // the disk methods do nothing.
          if (diskCacheDir.getUsableSpace() > 32 * 1024 * 1024) {
            try {
              diskCache = DiskCache.open(diskCacheDir, 1, 1, 32 * 1024 * 1024);
              Log.e("", "Disk cache initialized");
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }

      // Wake up readers waiting for the disk cache
      diskInitPending = false;
      // Reached even when opening failed or space was short, so waiters return null rather than
      // blocking forever.
      diskLock.notifyAll();
    }
  }

  /**
   * Checks the small LRU, then the soft thumbnail map. It returns null on a miss and never reads
   * the disk.
   */
  public Bitmap getThumbnail(String key) {
    Bitmap memBitmap = null;
    synchronized (memoryLock) {
      memBitmap = smallMemoryCache.get(key);
      if (memBitmap != null) {
        return memBitmap;
      }
    }
    SoftReference<Bitmap> softBitmap;
    synchronized(softThumbCache) {
      softBitmap = softThumbCache.get(key);
      if (softBitmap != null) {
        memBitmap = softBitmap.get();
        if (memBitmap != null) {
          return memBitmap;
        } else {
          // Drops an entry whose bitmap was collected, so it stops holding one of the 40 slots.
          softThumbCache.remove(key);
        }
      }
    }

    return null;
  }

  /**
   * Same two-tier lookup as getThumbnail, but over the large LRU and softBitmapCache.
   */
  public Bitmap getCachedBitmap(String key, boolean recycle) {
    Bitmap memBitmap = null;
    synchronized (memoryLock) {
      memBitmap = largeMemoryCache.get(key);
      if (memBitmap != null) {
        return memBitmap;
      }
    }

    SoftReference<Bitmap> softBitmap;
    synchronized(softBitmapCache) {
      softBitmap = softBitmapCache.get(key);
      if (softBitmap != null) {
        memBitmap = softBitmap.get();
        if (memBitmap != null) {
          return memBitmap;
        } else {
          softBitmapCache.remove(key);
        }
      }
    }
    return null;
  }

  /**
   * Only builds the path under the app's internal cache directory; initDiskCache creates the
   * directory.
   */
  public File getCacheFile(android.content.Context context, String uniqueName) {
    String cachePath = context.getCacheDir().getPath();
    return new File(cachePath + File.separator + uniqueName);
  }

  /**
   * Returns false for a null bitmap. An existing entry under the same key is replaced and passes
   * to softThumbCache through entryRemoved.
   */
  public boolean putThumbnail(String key, Bitmap bitmap) {
    boolean added = false;
    if (null != bitmap) {
      synchronized (memoryLock) {
        smallMemoryCache.put(key, bitmap);
        added = true;
      }
    }
    return added;
  }

  /**
   * Same contract as putThumbnail, on the large cache.
   */
  public boolean putCachedBitmap(String key, Bitmap bitmap, boolean recycle) {
    boolean success = false;
    if (null != bitmap) {
      synchronized (memoryLock) {
        largeMemoryCache.put(key, bitmap);
        success = true;
      }
    }
    return success;
  }

  /**
   * Hashes the key with md5OfString and decodes the first stream of the stored entry. It returns
   * null on a miss, with no disk cache, or on an IOException. The result is not added to memory.
   */
  public Bitmap loadFromDisk(String key) {
    String diskKey = HashUtils.md5OfString(key);
    synchronized (diskLock) {
      // The loop re-checks the flag after each wake-up. An interrupt is only logged, and waiting
      // continues.
      while (diskInitPending) {
        try {
          diskLock.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }

      DiskCache.Snapshot snapshot = null;
      Bitmap bitmap = null;
      InputStream inputStream = null;
      if (diskCache != null) {
        try {
          // The read and decode happen while holding diskLock, so they never overlap a saveToDisk
          // write.
          snapshot = diskCache.get(diskKey);
          if (snapshot != null) {
            Log.e("", "Disk cache hit");
            inputStream = snapshot.getInputStream(0);
            if (inputStream != null) {
              bitmap = BitmapFactory.decodeStream(inputStream);
            }
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }

      return bitmap;
    }
  }

  public void clearMemoryCache() {
    if (largeMemoryCache != null) {
      largeMemoryCache.evictAll();
    }

    // The large cache is evicted first because its evictAll pushes every bitmap into
    // softBitmapCache, which this clear then empties.
    if (softBitmapCache != null) {
      synchronized (softBitmapCache) {
        softBitmapCache.clear();
      }
    }

    // Evicting here routes each thumbnail into softThumbCache through entryRemoved, so
    // getThumbnail can still return them until they are collected.
    if (smallMemoryCache != null) {
      smallMemoryCache.evictAll();
    }
  }

  /**
   * Returns at once for a null key or bitmap. Otherwise it caches in memory and writes to disk
   * only when no entry exists yet, leaving an existing one untouched.
   */
  public void saveToDisk(String key, Bitmap bitmap, boolean recycle) {
    if (key == null || bitmap == null) {
      return;
    }
    putCachedBitmap(key, bitmap, recycle);
    synchronized (diskLock) {
      if (diskCache != null) {
        // The disk key is the md5HexOfUtf8String hash of the caller's key.
        String extraKey = HashUtils.md5HexOfUtf8String(key);
        DiskCache.Snapshot snapshot = null;
        OutputStream out = null;
        try {
          snapshot = diskCache.get(extraKey);
          if (snapshot == null) {
            DiskCache.Editor editor = diskCache.edit(extraKey);
            if (editor != null) {
              out = editor.getOutputStream(0);
              bitmap.compress(compressFormat, 70, out);
              editor.commit();
              out.close();
            }
          } else {
            // On a hit only existence matters, so the opened stream is closed right away.
            snapshot.getInputStream(0).close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          try {
            if (out != null) {
              out.close();
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }
  /**
   * Passes the same directory initDiskCache opens to DiskCache.delete; failures are printed and
   * swallowed.
   */
  public void clearDiskCache() {
    try {
      File file = getCacheFile(appContext, "netThumbCache");
      DiskCache.delete(file);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
