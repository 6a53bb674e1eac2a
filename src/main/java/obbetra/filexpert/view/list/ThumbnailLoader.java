/*
 * Runs thumbnail and icon work for list rows on one shared thread pool. Each queue method wraps
 * its request in a task that extends PriorityTask, and that ordering makes the pool's priority
 * queue hand out the newest waiting task first. A task builds its bitmap or resource id on a
 * worker thread. RxJava then drops the result unless the target view's tag still equals the
 * request key, and applies it on the main thread, so a row rebound to another file keeps its new
 * image. Bitmaps are stored in ThumbnailCache.
 */
package obbetra.filexpert.view.list;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.R;
import obbetra.filexpert.cache.ThumbnailCache;
import obbetra.filexpert.util2.AppIconLoader;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.orm.dao.MediaItem;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.LabelFileQuery;

/**
 * Thumbnail loader
 */
public class ThumbnailLoader {

    /**
     * Created lazily by the first getInstance call and kept in this static field from then on.
     */
    private static ThumbnailLoader instance = null;

    public static ThumbnailLoader getInstance() {
        if (instance == null) {
            instance = new ThumbnailLoader();
        }
        return instance;
    }

    private ExecutorService executor = null;

    private ThumbnailLoader() {
        // Because the PriorityBlockingQueue is unbounded, the pool never grows past its five core
        // threads, and later tasks wait in the queue in priority order. The queue needs Comparable
        // elements, so every Runnable passed to execute must extend PriorityTask.
        executor = new ThreadPoolExecutor(5, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
    }

    /**
     * show bitmap action
     *
     * @param holder holder
     * @param bitmap bitmap
     * @param assist assist
     */
    private void showBitmap(FileItemHolder holder, Bitmap bitmap, boolean assist) {
        // A null bitmap is ignored. With assist, the bitmap goes into the thumbnail view;
        // otherwise the thumbnail is hidden and the icon view is shown instead. The circle layout
        // is hidden in both cases, and any exception is printed and dropped.
        if (bitmap != null) {
            try {
                // Stays empty when the holder has no file info, and is passed to IconUtils as is.
                String name = "";
                if (holder.getFileInfo() != null) {
                    name = holder.getFileInfo().getName();
                }
                holder.getCircleLayout().setVisibility(View.GONE);
                if (assist) {
                    holder.getThumbnail().setImageBitmap(bitmap);
                    obbetra.filexpert.core.util2.IconUtils.loadThumbnail(name, holder.getThumbnail());
                } else {
                    holder.getThumbnail().setVisibility(View.GONE);
                    holder.getIconView().setVisibility(View.VISIBLE);
                    holder.getIconView().setImageBitmap(bitmap);
                    obbetra.filexpert.core.util2.IconUtils.loadThumbnail(name, holder.getIconView());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * show thumbnail
     *
     * @param file     file info
     * @param assist   assist
     * @param holder   holder
     * @param position position
     */
    private void showThumbnail(FileInfo file, final boolean assist, final FileItemHolder holder, int position) {
        // Called on a pool thread from ReloadTask, so the thumbnail is produced off the main
        // thread.
        Bitmap bitmap = file.getThumbnail(assist);
        // Must equal the tag the caller set on the thumbnail view. For example, assist true,
        // position 4 and path /sdcard/a.jpg give true4/sdcard/a.jpg.
        final String key = String.valueOf(assist) + position + file.getPath3();
        if (bitmap != null) {
            ThumbnailCache.getInstance().putCachedBitmap(key, bitmap, assist);
            // The tag check runs on this pool thread, before observeOn, and only the display step
            // runs on the main thread. A failure anywhere in the chain clears the memory cache.
            Observable.just(bitmap).filter(new Func1<Bitmap, Boolean>() {
                @Override
                public Boolean call(Bitmap bitmap) {
                    return key.equals(holder.getThumbnail().getTag());
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    showBitmap(holder, bitmap, assist);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    ThumbnailCache.getInstance().clearMemoryCache();
                }
            });

        }
    }

    /**
     * The assist flag decides whether showBitmap targets the thumbnail view or the icon view.
     */
    public void queueReload(int position, FileItemHolder holder, FileInfo fileInfo, boolean assist) {
        executor.execute(new ReloadTask(position, holder, fileInfo, assist));
    }

    /**
     * The key is both passed to AppIconLoader and used for the view-tag check.
     */
    public void queueDrawableLoad(final String key, final ImageView view) {
        executor.execute(new ThumbLoadTask(key, view));
    }

    public void queueBitmapLoad(final String key, final FileItemHolder holder, final FileInfo fileInfo, boolean assist) {
        executor.execute(new BitmapLoadTask(key, holder, fileInfo, assist));
    }

    public void queueIconLoad(final String key, final DetailedItemHolder holder) {
        executor.execute(new IconLoadTask(key, holder));
    }

    private static class PriorityTask implements Comparable {

        private long createdTime;

        public PriorityTask() {
            createdTime = DateUtils.currentTimeMillis();
        }

        /**
         * Returns the other task's time minus this task's time, so a newer task compares lower and
         * sits at the queue head. For example, with tasks created at 1000 and 1500 ms, the newer
         * one gets 1000 - 1500 = -500 and runs first.
         */
        public int comparePriority(@NonNull PriorityTask task2) {
            long time = task2.getCreatedTime();
            return (int) time - (int) createdTime;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        @Override
        public int compareTo(@NonNull Object another) {
            return comparePriority((PriorityTask) another);
        }
    }

    private class ReloadTask extends PriorityTask implements Runnable {

        private int position;
        private FileItemHolder holder;
        private FileInfo fileInfo;
        private boolean assist;

        /**
         * The boolean parameter is stored as the assist flag.
         */
        public ReloadTask(int position, FileItemHolder holder, FileInfo fileInfo, boolean fileItemHolder) {
            this.position = position;
            this.holder = holder;
            this.fileInfo = fileInfo;
            this.assist = fileItemHolder;
        }

        @Override
        public void run() {
            ThumbnailLoader.this.showThumbnail(fileInfo, assist, holder, position);
        }
    }

    private class ThumbLoadTask extends PriorityTask implements Runnable {

        private String key;
        private ImageView view;

        public ThumbLoadTask(String key, ImageView view) {
            this.key = key;
            this.view = view;
        }

        @Override
        public void run() {
            // The view passes through map, so the icon lookup and the bitmap conversion run on
            // this pool thread. A null view or a missing icon maps to null.
            Observable.just(view).map(new Func1<ImageView, Bitmap>() {
                @Override
                public Bitmap call(ImageView imageView) {
                    if (imageView != null) {
                        Drawable drawable = AppIconLoader.getAppIcon(key);
                        if (drawable != null) {
                            // Other drawables, such as adaptive icons, are rendered onto a bitmap.
                            return obbetra.filexpert.util2.ThumbnailLoader.toBitmap(drawable);
                        }
                    }
                    return null;
                }
            }).filter(new Func1<Bitmap, Boolean>() {
                @Override
                public Boolean call(Bitmap bitmap) {
                    // A bitmap passes only if it exists, the cache accepts it, and the view is
                    // still tagged with this key. A view with no tag throws here, and the error
                    // handler below ignores that.
                    return bitmap != null && ThumbnailCache.getInstance().putThumbnail(key, bitmap) && view.getTag().equals(key);
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            view.setImageBitmap(bitmap);
                            view.setVisibility(View.VISIBLE);
                            // Slashes are stripped from the key before IconUtils gets it, so a/b/c
                            // becomes abc.
                            obbetra.filexpert.core.util2.IconUtils.loadThumbnail(key.replace("/", ""), view);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // load errors are ignored
                        }
                    });
        }
    }

    private class BitmapLoadTask extends PriorityTask implements Runnable {

        private String key;
        private FileItemHolder holder;
        private FileInfo fileInfo;
        private boolean assist;

        public BitmapLoadTask(final String key, final FileItemHolder holder, final FileInfo fileInfo, boolean assist) {
            this.key = key;
            this.holder = holder;
            this.fileInfo = fileInfo;
            this.assist = assist;
        }

        @Override
        public void run() {
            // The disk cache is tried first. On a miss, the thumbnail is generated with true,
            // whatever this task's assist flag is.
            Bitmap bitmap = ThumbnailCache.getInstance().loadFromDisk(key);
            if (bitmap == null) {
                bitmap = fileInfo.getThumbnail(true);
            }
            if (bitmap != null) {
                // The bitmap is saved to disk whether it was just generated or was read from disk.
                ThumbnailCache.getInstance().saveToDisk(key, bitmap, true);
                // The 100 ms delay moves the tag check onto RxJava's computation scheduler. A row
                // rebound to another key within that time drops the result.
                Observable.just(bitmap).delay(100, TimeUnit.MILLISECONDS).filter(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        return key.equals(holder.getThumbnail().getTag());
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        showBitmap(holder, bitmap, assist);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ThumbnailCache.getInstance().clearMemoryCache();
                    }
                });
            }
        }
    }

    private class IconLoadTask extends PriorityTask implements Runnable {

        private String key;
        private DetailedItemHolder holder;

        public IconLoadTask(String key, DetailedItemHolder holder) {
            this.key = key;
            this.holder = holder;
        }

        @Override
        public void run() {
            // Only detailed rows carry the thumb view used here. When it is null, the task does
            // nothing.
            final ImageView thumb = holder.getThumbView();
            if (thumb != null) {
                LabelFileQuery labelFileQuery = DaoManager.getGoogleDao();
                // The task stops quietly in four cases: the key is unknown to the label query, its
                // item is missing, that lookup throws, or the icon lookup for the item's duration
                // throws.
                if (labelFileQuery.exists(key)) {
                    MediaItem mediaItem;
                    try {
                        mediaItem = labelFileQuery.findByLabel(key);
                        if (mediaItem == null) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    long duration = mediaItem.getDuration();
                    int id;
                    try {
                        id = DaoManager.getBoxDao().findIconRes(duration);
                    } catch (Exception e) {
                        return;
                    }
                    // The resource id is applied only if the thumb view is still tagged with this
                    // key. An id of -1 falls back to a fixed drawable.
                    Observable.just(id).filter(new Func1<Integer, Boolean>() {
                        @Override
                        public Boolean call(Integer integer) {
                            return key.equals(thumb.getTag());
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer integer) {
                            if (integer == -1) {
                                thumb.setImageResource(R.drawable.pg);
                            } else {
                                thumb.setImageResource(integer);
                            }
                            thumb.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }
}
