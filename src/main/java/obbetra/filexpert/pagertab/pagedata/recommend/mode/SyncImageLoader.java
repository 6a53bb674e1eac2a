/*
 * Loads images off the UI thread and hands them back through OnImageLoadListener on the thread
 * that built the loader. Each public loadImage starts a new thread. That thread blocks on a shared
 * monitor while loading is locked, then runs a private loader if this is a first load or the
 * item's index lies inside the window set by setLoadLimit. The private loaders first try a
 * soft-reference cache; on a miss they either fetch a Drawable over the network, using a copy on
 * external storage, or decode a down-sampled Bitmap from a local file. lock, unlock and restore
 * flip the flags that both the worker threads and the posted callbacks read.
 */
package obbetra.filexpert.pagertab.pagedata.recommend.mode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.util.SecurityUtil;

public class SyncImageLoader {
    /**
     * Monitor that worker threads wait on while mAllowLoad is false; unlock calls notifyAll on it
     * to release every waiting thread.
     */
    private Object lock = new Object();
    /**
     * Volatile because worker threads and posted callbacks read it while the caller sets it. When
     * false, new loads wait and success results already posted are dropped.
     */
    private volatile boolean mAllowLoad = true;
    /**
     * True after construction and after restore, false after lock. unlock leaves it unchanged, so
     * after a lock/unlock cycle only indices inside the load window are loaded.
     */
    private boolean firstLoad = true;
    /**
     * Inclusive index window checked against the Integer passed to loadImage. Both bounds start at
     * 0, so only index 0 passes the window test until setLoadLimit is called.
     */
    private int mStartLoadLimit = 0;
    private int mStopLoadLimit = 0;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so construct the
     * loader on the thread that must receive listener callbacks.
     */
    final Handler handler = new Handler();
    /**
     * Keyed by URL. Soft references let the collector clear a Drawable under memory pressure; the
     * key then stays in the map and the image is fetched again.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    /**
     * Keyed by local file path and used only by the preview loader.
     */
    private HashMap<String, SoftReference<Bitmap>> imageCaches = new HashMap<String, SoftReference<Bitmap>>();

    public void setLoadLimit(int startLoadLimit, int stopLoadLimit) {
        // An inverted range such as (10, 5) is ignored and the previous window stays in force;
        // equal bounds select a single index.
        if (startLoadLimit > stopLoadLimit) {
            return;
        }
        mStartLoadLimit = startLoadLimit;
        mStopLoadLimit = stopLoadLimit;

    }

    //设置为正常状态
    public void restore() {
        mAllowLoad = true;
        firstLoad = true;
    }

    //锁定，禁止加载
    public void lock() {
        // Clearing firstLoad here means that once unlocked, only items inside the load window are
        // fetched.
        mAllowLoad = false;
        firstLoad = false;
    }

    public void unlock() {
        // The flag is set before notifyAll so woken threads see true when they recheck it.
        mAllowLoad = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    //加载网络图片
    public void loadImage(final Integer t, final String imageUrl,
                          final OnImageLoadListener listener) {
        final String mImageUrl = imageUrl;
        final Integer mt = t;
        final OnImageLoadListener mListener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The unlocked read skips the monitor in the common case. The second check inside
                // synchronized keeps a thread from waiting after an unlock that already happened.
                // If the thread is interrupted while still locked, both later checks fail and
                // nothing loads.
                if (!mAllowLoad) {
                    synchronized (lock) {
                        try {
                            if (!mAllowLoad) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (mAllowLoad && firstLoad) {
                    loadImage(mImageUrl, mt, mListener);
                }

                // With a window of 0..9, index 5 loads and index 12 is skipped.
                if (mAllowLoad && mt <= mStopLoadLimit && mt >= mStartLoadLimit) {
                    loadImage(mImageUrl, mt, mListener);
                }

            }

        }).start();
    }

    //加载图片的具体实现
    private void loadImage(final String mImageUrl, final Integer mt,
                           final OnImageLoadListener mListener) {
        // On a cache hit the stored Drawable is posted and the method returns. If the soft
        // reference was cleared, control falls through to a fresh fetch.
        if (imageCache.containsKey(mImageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(mImageUrl);
            final Drawable d = softReference.get();
            if (d != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAllowLoad) {
                            mListener.onImageLoad(mt, d);
                        }
                    }
                });
                return;
            }
        }
        try {

            // Blocks on the network or storage, which is why this runs on the worker thread. d can
            // be null if the data does not decode.
            final Drawable d = loadImageFromUrl(mImageUrl);
            if (d != null) {
                synchronized (imageCache) {
                    imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
                }
            }
            // A null Drawable is still delivered through onImageLoad, not onError. Only an
            // IOException leads to onError.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mAllowLoad) {
                        mListener.onImageLoad(mt, d);
                    }
                }
            });
        } catch (IOException e) {
            // Unlike the success path, this callback does not check mAllowLoad, so errors reach
            // the listener even while loading is locked.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(mt);
                }
            });
            e.printStackTrace();
        }
    }

    //下载远程图片
    public static Drawable loadImageFromUrl(String url) throws IOException {
        // With external storage mounted, the image is kept in a file named by the MD5 of the URL
        // under TestSyncListView. An existing file is decoded directly; otherwise the URL is
        // copied into that file and the method calls itself to decode from disk. Without mounted
        // storage, the image is decoded straight from the connection.
        Drawable d;
        //判断SD卡是否存在
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            File f = new File(Environment.getExternalStorageDirectory() + "/TestSyncListView/" + SecurityUtil.md5String(url));
            if (f.exists()) {//判断图片是否在存在SD卡里面

                FileInputStream fis = new FileInputStream(f);
                try {
                    d = Drawable.createFromStream(fis, "src");
                } finally {
                    fis.close();
                }

            } else {//网络下载
                URL imageUrl = new URL(url);
                InputStream content = (InputStream) imageUrl.getContent();//下载图片

                //存储到SD卡
                DataInputStream in = new DataInputStream(content);
                // Creates the cache folder on the first download.
                f.getParentFile().mkdirs();
                FileOutputStream out = null;
                boolean saved = false;
                try {
                    out = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int byteread = 0;

                    while ((byteread = in.read(buffer)) != -1) {
                        out.write(buffer, 0, byteread);
                    }

                    out.close();
                    saved = true;
                } finally {
                    // After a failed copy, the partial file is deleted so a later call does not
                    // find and decode a truncated image. The exception still propagates because
                    // this finally block does not catch it.
                    if (!saved) {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignored) {
                            }
                        }
                        f.delete();
                    }
                    in.close();
                }
                d = Drawable.createFromStream(content, "src");

                // Reaching this line means the copy succeeded, so the recursive call finds the
                // file and decodes it from disk. If storage was unmounted in between, the
                // recursive call downloads again and decodes directly.
                d = loadImageFromUrl(url);
            }

        } else {
            // No external storage: the stream is decoded in place and closed in finally, even if
            // decoding throws.
            URL imageUrl = new URL(url);
            InputStream content = (InputStream) imageUrl.getContent();
            try {
                d = Drawable.createFromStream(content, "src");
            } finally {
                content.close();
            }
        }

        return d;

    }

    //预览图
    public void loadImage(final ImageView imageView, final String imageUrl,
                          final OnImageLoadListener listener, final Integer position) {

        final String mImageUrl = imageUrl;
        final ImageView imgView = imageView;
        final Integer posi = position;
        final OnImageLoadListener mListener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!mAllowLoad) {
                    FeUtil.FeLog("sg", "prepare to load");
                    synchronized (lock) {
                        try {
                            if (!mAllowLoad) {
                                lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (mAllowLoad && firstLoad) {
                    loadImage(mImageUrl, imgView, mListener);
                }

                if (mAllowLoad && posi <= mStopLoadLimit && posi >= mStartLoadLimit) {
                    loadImage(mImageUrl, imgView, mListener);
                }

            }

        }).start();
    }


    /**
     * Preview loader for local files: despite the public parameter name imageUrl, file_path is a
     * filesystem path passed to BitmapFactory.decodeFile.
     */
    private void loadImage(final String file_path, final ImageView imageView,
                           final OnImageLoadListener mListener) {


        //之前加载过
        if (imageCaches.containsKey(file_path)) {
            SoftReference<Bitmap> softReference = imageCaches.get(file_path);
            final Bitmap d = softReference.get();
            if (d != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mAllowLoad) {
                            mListener.onImageLoad(imageView, d);
                        }
                    }
                });
                return;
            }
        }

        final BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel, half of ARGB_8888; no alpha channel is kept.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inJustDecodeBounds = false;
        // Asks the decoder to shrink each dimension by the sample factor to keep preview bitmaps
        // small.
        opt.inSampleSize = 6;

        // decodeFile returns null for a missing or undecodable file. Null is not cached but is
        // still passed to onImageLoad.
        final Bitmap d = BitmapFactory.decodeFile(file_path, opt);
        if (d != null) {
            synchronized (imageCaches) {
                imageCaches.put(file_path, new SoftReference<Bitmap>(d));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mAllowLoad) {
                    mListener.onImageLoad(imageView, d);
                }
            }
        });

    }

    //接口
    public interface OnImageLoadListener {
        /**
         * Callback for network loads, identified by the caller's Integer index.
         */
        public void onImageLoad(Integer t, Drawable drawable);

        /**
         * Callback for file previews, identified by the target ImageView.
         */
        public void onImageLoad(ImageView imageView, Bitmap bitmap);

        public void onError(Integer t);

        public void onError(ImageView imageView);
    }

}
