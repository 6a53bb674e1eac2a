/*
 * Lets another app pick a file from device storage. The list opens at the external storage
 * directory, and taps on folders or on the top parent row move between directories. A tap on a
 * file returns its Uri as the activity result and closes the screen. An inner FileListLoader
 * subclass fills loader.items, which the inner adapter reads directly, and its onDataChanged hook
 * refreshes the adapter after each load. The directory on screen is saved under the preference key
 * "mcur_path_extrnal" so it can be reloaded after a configuration change, and a path-to-row map
 * shared with the loader restores the scroll position when the user goes back up.
 */
package obbetra.filexpert.view.activity.extrnalcall;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.cache.ThumbnailCache;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.stats.StatsCollector;
import obbetra.filexpert.view.activity.choicefile.FileEntry;
import obbetra.filexpert.view.customview.circleview.CircleLayout;

public class ExtrnalCallActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener, View.OnClickListener {

    private Toolbar toolbar;
    private CircleLayout circleLayout;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private ExternalListLoader loader;
    private FileAdapter adapter;
    private String currentPath;

    /**
     * Maps a directory path to the row index last tapped in it; FileAdapter.onClick fills and
     * reads it to scroll back to the folder the user came from.
     */
    private Map historyPositions;

    /**
     * Must run after setContentView, since every lookup searches the inflated layout.
     */
    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.ek);
        recyclerView = (RecyclerView) findViewById(R.id.en);
        emptyView = (RelativeLayout) findViewById(R.id.ff);
        circleLayout = (CircleLayout) findViewById(R.id.fb);
        setSupportActionBar(toolbar);
    }

    /**
     * Reloads with notify set, so the adapter is refreshed once items are rebuilt.
     */
    private void loadPath(String path) {
        loader.loadDirectory(path, true);
    }

    private void setupToolbar() {
        toolbar.setTitleTextAppearance(this, R.style.co);
        toolbar.setNavigationIcon(R.drawable.h2);
        toolbar.setTitle(R.string.bl);
        toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
        // The navigation icon routes to onClick, which finishes without calling setResult, so the
        // caller gets the default cancelled result.
        toolbar.setNavigationOnClickListener(this);
    }

    private void setupList() {
        currentPath = Environment.getExternalStorageDirectory().getPath();

        // Stores the start directory so onConfigurationChanged has a path to restore even before
        // any navigation.
        PreferenceUtils.putString3(this, "mcur_path_extrnal", currentPath);
        historyPositions = new HashMap();
        adapter = new FileAdapter(this);
        // The loader's constructor calls initViews, which looks up the empty-state view, so the
        // layout must already be set by this point.
        loader = new ExternalListLoader(this, historyPositions);
        // No notify here: the adapter is attached just below and reads loader.items on its first
        // layout.
        loader.loadDirectory(currentPath, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Waits 100 ms on the main thread, then lists the saved directory again with currentPath
        // passed as the fallback value; loadPath notifies the adapter after the reload.
        Observable.timer(100L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(new Action1() {
            public void restorePath(Long L) {
                loadPath(PreferenceUtils.getString3(ExtrnalCallActivity.this, "mcur_path_extrnal", currentPath));
            }

            public void call(Object arg) {
                restorePath((Long) arg);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.cf);
        setContentView(R.layout.cb);

        initViews();
        setupToolbar();
        setupList();

        StatsCollector.countEvent(416);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    /**
     * Binds rows from the loader's shared items list and serves as each row's click listener, so a
     * tap either returns the chosen file or reloads the list for another directory.
     */
    public class FileAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private Context context;
        private CheckedTextView checkedView = null;

        public FileAdapter(Context context) {
            this.context = context;
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
            RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.ca, null);
            return new ItemViewHolder(contentView, this);
        }

        public void bindItem(final ItemViewHolder holder, int position) {
            final FileEntry fileEntry = (FileEntry) loader.items.get(position);

            String fileName = fileEntry.getTitle();
            holder.nameText.setText(fileName);

            // 设置文件图标
            holder.icon.setImageResource(fileEntry.getDataId());
            // The entry is kept as the icon's tag so an asynchronous thumbnail can check that the
            // row was not recycled for another entry before drawing.
            holder.icon.setTag(fileEntry);

            final String mimeType = FileUtils.getMimeType(fileEntry.getTitle());

            // Only image files below the first row get a thumbnail; the first row can be the
            // parent entry, which has no file, and folders keep their resource icon.
            if (null != fileEntry.getFile() && position != 0
                    && mimeType.startsWith("image")) {
                if (fileEntry.getFile().isDirectory()) {
                    return;
                }

                // 检查缓存
                String key = String.valueOf(true) + fileEntry.getFile().getPath();
                // The key is the path prefixed with "true", the same key written after a load
                // below, so a later bind of the same file finds the bitmap.
                Bitmap bitmap = ThumbnailCache.getInstance().getCachedBitmap(key, true);
                if (null != bitmap) {
                    holder.icon.setImageBitmap(bitmap);
                } else {
                    // Builds the thumbnail on an IO thread, stores it in the cache when decoding
                    // succeeds, and delivers it on the main thread; a null bitmap is still emitted
                    // and ignored on arrival.
                    Observable.create(new Observable.OnSubscribe() {
                        public void loadThumbnail(Subscriber subscriber) {
                            File file = fileEntry.getFile();
                            Bitmap bitmap = ThumbnailLoader.createThumbnail(ExtrnalCallActivity.this, mimeType, file.getPath(), true);
                            if (null != bitmap) {
                                String strKey = String.valueOf(true) + file.getPath();
                                ThumbnailCache.getInstance().putCachedBitmap(strKey, bitmap, true);
                            }
                            subscriber.onNext(bitmap);
                        }

                        public void call(Object arg) {
                            loadThumbnail((Subscriber) arg);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1() {
                                public void showThumbnail(Bitmap bitmap) {
                                    // The tag check drops the bitmap when the holder was rebound
                                    // to another entry while loading, e.g. after a fast scroll.
                                    if (null != bitmap && holder.icon.getTag() == fileEntry) {
                                        holder.icon.setImageBitmap(bitmap);
                                    }
                                }

                                public void call(Object arg) {
                                    showThumbnail((Bitmap) arg);
                                }
                            }, new Action1() {
                                // Supplying an error action keeps a failed thumbnail from
                                // surfacing as an unhandled RxJava error; the row simply keeps its
                                // type icon.
                                public void ignoreError(Throwable throwable) {
                                }

                                public void call(Object arg) {
                                    ignoreError((Throwable) arg);
                                }
                            });
                }
            }

            // The last row hides its divider so the list ends without a trailing line.
            if (position == (loader.items.size() - 1)) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return loader.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        public void onClick(View v) {
            ItemViewHolder holder = (ItemViewHolder) v.getTag();
            // The holder was stored as the row view's tag in ItemViewHolder, which is how the
            // clicked row's position is found.
            int position = holder.getLayoutPosition();
            File file = ((FileEntry) loader.items.get(position)).getFile();
            // Only position 0 can hold an entry with no file, and the position check runs first so
            // a null file is never dereferenced here.
            if (position != 0 && !file.isDirectory()) {
                // A regular file ends the picking: its Uri is returned as the result data with
                // RESULT_OK.
                Intent data = new Intent();
                data.setData(AppInfoUtils.getFileUri(context, file, data));
                ExtrnalCallActivity.this.setResult(RESULT_OK, data);//设置选择文件成功
                ExtrnalCallActivity.this.finish();
            } else {
                String path;

                // A null file marks the parent row; its stack holds the directory to return to,
                // which is loaded and then saved.
                if (file == null) {
                    path = ((FileEntry) loader.items.get(position)).getStack();

                    loader.loadDirectory(((FileEntry) loader.items.get(position)).getStack(), true);

                    // For the "//" root marker, the start directory from setupList is saved in its
                    // place.
                    if (path == "//") {
                        PreferenceUtils.putString3(ExtrnalCallActivity.this, "mcur_path_extrnal", currentPath);
                    } else {
                        PreferenceUtils.putString3(ExtrnalCallActivity.this, "mcur_path_extrnal", path);
                    }

                } else {
                    // Going down: path is the directory being left and serves below as the history
                    // key, while the tapped folder is loaded and saved.
                    path = file.getParent();
                    loader.loadDirectory(file.getPath(), true);
                    PreferenceUtils.putString3(ExtrnalCallActivity.this, "mcur_path_extrnal", file.getPath());
                }

                // Worked example: in /sdcard the user taps row 7, DCIM, so history maps /sdcard to
                // 7 and the list starts at the top; tapping row 0 inside DCIM finds /sdcard in
                // history, scrolls back to row 7 with a 50 px offset, then stores 0 for /sdcard.
                if (file == null && historyPositions.containsKey(path)) {
                    loader.scrollPosition = (Integer) historyPositions.get(path);
                    historyPositions.put(path, position);

                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(loader.scrollPosition, 50);
                } else {
                    // Going down, or going up to a directory with no history, records the tapped
                    // row for this path and starts the new list at the top.
                    historyPositions.put(path, position);
                    loader.scrollPosition = 0;
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(loader.scrollPosition, 0);
                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

    }

    /**
     * Caches the row's child views and registers itself as the row tag, which FileAdapter.onClick
     * reads back to find the position.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView nameText;
        private View divider;

        public ItemViewHolder(View contentView, View.OnClickListener listener) {
            super(contentView);
            icon = (ImageView) contentView.findViewById(R.id.et);
            nameText = (TextView) contentView.findViewById(R.id.gs);
            divider = contentView.findViewById(R.id.ev);
            contentView.setTag(this);
            contentView.setOnClickListener(listener);
        }
    }

    /**
     * Ties the loader to this activity: a finished load refreshes the adapter, and the empty-state
     * view is taken from the activity layout.
     */
    public class ExternalListLoader extends FileListLoader {
        public ExternalListLoader(Context context, Map loaderHistory) {
            super(context, loaderHistory);
        }

        @Override
        protected void onDataChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPathChanged() {
        }

        @Override
        protected void onRootsListed() {
        }

        /**
         * Runs from the FileListLoader constructor; the assignment targets the inherited emptyView
         * field, which shadows the activity's field of the same name, so loadDirectory can toggle
         * it.
         */
        @Override
        protected void initViews() {
            emptyView = (RelativeLayout) findViewById(R.id.ff);
        }
    }

}
