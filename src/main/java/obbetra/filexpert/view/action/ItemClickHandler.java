/*
 * Base click and long-click listener for file list rows. Every subclass shares one static
 * SelectionManager holding select mode, range mode, the parent tag and the selected keys. A click
 * either toggles selection or, after a 200 ms main-thread delay, previews a directory or opens a
 * file by its type key. Photos, videos and music are routed to viewers, players or other apps,
 * encrypted items to a preview, entries in selection mode to a background archive extraction, and
 * other files to an in-app text view or another app. Subclasses change behaviour by overriding
 * openEntry, handleDelayedClick, previewItem, updateSelection or saveItemRecord.
 */
package obbetra.filexpert.view.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.util.ArchiveUtils;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.base.util.CacheFileUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HashUtils;
import obbetra.filexpert.util2.LocaleUtils;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.archive.Archive2;
import obbetra.filexpert.model.implement.b.local.RecycleBinUtils;
import obbetra.filexpert.orm.dao.LabelEntity;
import obbetra.filexpert.orm.dao.base.SearchDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.activity.photo.PhotoViewActivity;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;
import obbetra.filexpert.view.activity.player.music.MusicViewActivity;
import obbetra.filexpert.view.activity.player.video.VideoPlaylist;
import obbetra.filexpert.view.activity.player.video.VideoViewActivity;
import obbetra.filexpert.view.activity.player.video.VideoWindowHelper;
import obbetra.filexpert.view.callback.ItemActionListener;
import obbetra.filexpert.view.contextmenu.SelectionManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.home.HomeState;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.operation.viewhelper.ArchiveDialogHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

public abstract class ItemClickHandler implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Static, so every handler instance of any subclass reads and changes the same selection
     * state, and creating a new handler does not reset it.
     */
    protected static final SelectionManager helper = SelectionManager.getInstance();
    protected HomeFragment home;

    public ItemClickHandler(HomeFragment fragment) {
        this.home = fragment;
    }

    @Override
    public void onClick(View v) {
        // Each row view must carry its FileItemHolder as its tag.
        final FileItemHolder holder = (FileItemHolder) v.getTag();
        if (helper.isRangeMode()) {
            String key = holder.getPath();
            // Because && binds tighter than ||, a range-mode click is ignored either when the item
            // is already selected under the current parent tag or when its key is an encrypted
            // type, whatever its selection.
            if (helper.getTag().equals(FileUtils.getParentKey(key)) && helper.isKeySelected(key) ||
                    PermissionUtils.isEncryptedType(holder.getThumbnailKey())) {
                return;
            }
            handleDelayedClick(holder);
        } else if (helper.isSelectMode()) {
            // In select mode a click only toggles the item and never opens it.
            updateSelection(holder);
        } else {
            handleDelayedClick(holder);
        }
    }

    /**
     * Always returns true, so the long press is consumed.
     */
    @Override
    public boolean onLongClick(View v) {

        if (helper.isRangeMode()) {
            return true;
        }

        FileItemHolder holder = (FileItemHolder) v.getTag();

        if (helper.isSelectMode()) {
            int[] result = helper.selectToPosition(home.getAdapter(), holder.getLayoutPosition());
            // The two-element result is passed to notifyItemRangeChanged as start position and
            // item count.
            home.getAdapter().notifyItemRangeChanged(result[0], result[1]);
            UiEvents.showOperation(home.getMenuResource(holder.getFileInfo()), true, false, helper.getSelectedCount());
        } else if (!home.isSelectionMode() || home.getSelectedCount() != 16640) {

            // Items without an operation_permission property default to "111"; items whose
            // permission isn't allowed cannot start select mode.
            String permission = holder.getFileInfo().getProperties("operation_permission")
                    .getString("operation_permission", "111");
            if (!PermissionUtils.isOperationAllowed(permission)) {
                return true;
            }

            helper.setSelectMode(true);
            // The range start comes from home.getLastUpdated(), and the tag set next is the parent
            // key that later range-mode clicks in onClick are compared against.
            helper.setRangeStart(home.getLastUpdated());
            helper.setTag(FileUtils.getParentKey(holder.getPath()));
            int position = helper.toggleSelection(holder.getPath(), holder.getLayoutPosition());
            home.getAdapter().notifyItemChanged(position);
            UiEvents.showOperation(home.getMenuResource(holder.getFileInfo()), true, true, helper.getSelectedCount());
        }

        return true;
    }

    /**
     * Extracts one entry on a new thread into a cache directory keyed by the MD5 of the archive
     * path, then opens it on the main thread. The loading dialog appears only if extraction is
     * still running after one second, and isComplete stops the timer from showing it late. A null
     * result or any error shows a message instead.
     */
    private void openArchiveEntry(final Archive2 archive, final String mimeType, final String filterDir) {
        final AtomicBoolean isComplete = new AtomicBoolean(false);

        final Activity ac = home.getActivity();
        final LoadingDialog dialog = new LoadingDialog
                .LoadingDialogBuilder(ac).setMessage(ac.getString(R.string.f6))
                .setActionVisibility(View.GONE).build();

        Observable.timer(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (!isComplete.get()) {
                            dialog.show();
                        }
                    }
                });

        Observable.just(archive)
                .observeOn(Schedulers.newThread())
                .map(new Func1<Archive2, String>() {
                    @Override
                    public String call(Archive2 archive) {
                        Context context = home.getContext();
                        // The saved archive_encode index (default 0) picks the encoding from the
                        // R.array.l string array, so it must stay within that array's bounds.
                        int which = PreferenceUtils.getInt("archive_encode", 0);
                        String encode = context.getResources().getStringArray(R.array.l)[which];
                        String cacheDir = CacheFileUtils.getHashDir(HashUtils.md5OfString(archive.getPath3())).getPath();

                        return archive.extractSingle(cacheDir, filterDir,
                                encode, null);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String pathInCacheDir) {
                        isComplete.set(true);
                        // Cancels only a dialog that was shown, since a fast extraction never
                        // shows it.
                        if (dialog.isShowing()) dialog.cancel2();

                        if (pathInCacheDir == null) {
                            UiEvents.showMessage(R.string.gy, 3);
                            return;
                        }

                        home.setSearchKeyword(filterDir);
                        if (FileUtils.isPhotoFile(mimeType)) {
                            openPhoto(pathInCacheDir);
                        } else {
                            openWithOperation(pathInCacheDir, mimeType);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are logged, the dialog is dismissed and a message is shown.
                        throwable.printStackTrace();
                        isComplete.set(true);
                        if (dialog.isShowing()) dialog.cancel2();
                        UiEvents.showMessage(R.string.gy, 3);
                    }
                });
    }

    /**
     * Runs off the main thread: it asks MediaScanHelper to remove missing media for the key, then
     * deletes every log row whose Path equals the key without detaching cached entities.
     */
    private void deleteSearchRecord(final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaScanHelper.removeMissingMedia(key);

                DaoManager.getLogDao()
                        .queryBuilder()
                        .where(SearchDao.Properties.Path.eq(key))
                        .buildDelete()
                        .forCurrentThread()
                        .executeDeleteWithoutDetachingEntities();
            }
        }).start();
    }

    /**
     * Packs the first completely visible position and a leftover pixel offset into one int,
     * itemPosition * 10000 + offset. Items per row are 1 or 3 in portrait and 2 or 6 in landscape,
     * depending on whether home.getFirstVisible() is 1; landscape needs a GridLayoutManager.
     * Example in portrait with 3 per row, position 7, item height 120 and scroll offset 300:
     * paddingTop = (6 / 3) * 120 = 240, offset = 60, result 70060. An offset at or below zero, or
     * not smaller than the item height, becomes 0.
     */
    private int computeScrollPosition(FileItemHolder holder) {
        int selectedCount = home.getFirstVisible();
        RecyclerView listView = home.getRecyclerView();
        int itemHeight = holder.itemView.getHeight();
        int num;
        int itemPosition;
        int paddingTop;
        if (home.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            num = selectedCount == 1 ? 1 : 3;
            LinearLayoutManager lm = (LinearLayoutManager) home.getRecyclerView().getLayoutManager();
            itemPosition = lm.findFirstCompletelyVisibleItemPosition();
        } else {
            num = selectedCount == 1 ? 2 : 6;
            GridLayoutManager lm = (GridLayoutManager) home.getRecyclerView().getLayoutManager();
            itemPosition = lm.findFirstCompletelyVisibleItemPosition();
        }
        paddingTop = ((itemPosition - 1) / num) * itemHeight;
        int offset = listView.computeVerticalScrollOffset() - paddingTop;

        if (offset <= 0) offset = 0;
        if (itemHeight - offset <= 0) {
            offset = 0;
        }
        return itemPosition * 10000 + offset;
    }

    /**
     * Does nothing when no item is selected. Toggling the last item off leaves select mode, resets
     * the range start to -1 and restores the default toolbar; otherwise the operation toolbar is
     * refreshed with the new count.
     */
    protected void updateSelection(FileItemHolder holder) {
        if (helper.getSelectedCount() > 0) {
            int position = helper.toggleSelection(holder.getPath(), holder.getLayoutPosition());
            home.getAdapter().notifyItemChanged(position);
            if (helper.getSelectedCount() <= 0) {
                helper.setSelectMode(false);
                helper.setRangeStart(-1);
                UiEvents.showDefaultToolbar(home.getSelectedCount());
            } else {
                UiEvents.showOperation(home.getMenuResource(holder.getFileInfo()), true, false, helper.getSelectedCount());
            }
        }
    }

    /**
     * The 200 ms timer fires on the main thread; errors are only logged.
     */
    protected void handleDelayedClick(final FileItemHolder holder) {
        Observable.timer(200, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (holder.getFileInfo().isDirectory()) {
                            previewItem(holder);
                        } else {
                            openEntry(holder);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Recycle-bin paths add a separate fragment instead of navigating; other directories open at
     * the holder's position with the packed scroll value from computeScrollPosition.
     */
    protected void previewItem(FileItemHolder holder) {
        if (RecycleBinUtils.isRecyclePath(holder.getPath())) {
            UiEvents.addFragment(16896, 0, R.string.px);
        } else {
            int offset = computeScrollPosition(holder);
            home.openItem(-4, holder.getLayoutPosition(), offset);
            UiEvents.initFamBottom();
        }
    }

    /**
     * Items lacking a can_preview property can be previewed by default.
     */
    protected void showPreviewPopup(FileItemHolder holder) {
        boolean canPreview = holder.getFileInfo().getProperties("can_preview").getBoolean("can_preview", true);
        if (canPreview) {
            int offset = computeScrollPosition(holder);
            home.openEncryptedPath(holder.getLayoutPosition(), holder.getPath(), offset, false, "");
        }
    }

    /**
     * In selection mode the item goes to checkAndOpen and nothing is recorded. Otherwise the
     * thumbnail key picks the route in the order photo, video, music, encrypted non-text, other,
     * and saveItemRecord runs after any of them.
     */
    protected void openEntry(FileItemHolder holder) {
        if (home.isSelectionMode()) {
            checkAndOpen(holder);
            return;
        }

        String path = holder.getPath();
        String key = holder.getThumbnailKey();
        if (FileUtils.isPhotoFile(key)) {
            openPhoto(path);
        } else if (FileUtils.isVideoFile(key)) {
            LocaleUtils.setFlag(true);
            openVideoItem(VideoPlaylist.MODE_LOCAL, holder.getFileInfo());
        } else if (FileUtils.isMusicFile(key)) {
            openMusicItem(MusicPlayerHelper.MODE_LOCAL, holder.getFileInfo());
        } else if (PermissionUtils.isEncryptedType(key) && !FileUtils.isTextFile(key)) {
            // for encrypted file
            showPreviewPopup(holder);
        } else {
            openWithOperation(path, key);
        }

        saveItemRecord(holder.getFileInfo(), holder.getLayoutPosition());
    }

    /**
     * When the video window is shown, its playlist is replaced from the adapter items and playback
     * stopped, whatever the mode. Otherwise only MODE_PLAYLIST starts VideoViewActivity, and other
     * modes hand the file to openWithOperation. Remote files always enter the playlist in
     * MODE_NETWORK.
     */
    protected void openVideoItem(int mode, FileInfo fi) {
        if (fi == null)
            return;

        if (VideoWindowHelper.isShown()) {
            int realMode = VideoPlaylist.isRemote(fi) ?
                    VideoPlaylist.MODE_NETWORK : mode;
            VideoPlaylist.setPlaylist(realMode, fi, home.getAdapter().getItems());
            VideoWindowHelper.stopPlayback();
        } else if (mode == VideoPlaylist.MODE_PLAYLIST) {

            int realMode = VideoPlaylist.isRemote(fi) ?
                    VideoPlaylist.MODE_NETWORK : mode;
            VideoPlaylist.setPlaylist(realMode, fi, home.getAdapter().getItems());

            Context c = home.getActivity();
            Intent intent = new Intent(c, VideoViewActivity.class);
            intent.putExtra("from_other_app", false);
            c.startActivity(intent);
        } else {
            openWithOperation(fi.getPath3(), fi.getMimeType());
        }
    }

    /**
     * Runs only when home.getSelectedCount() is below 12288 or equals 17152. A file that no longer
     * exists is selected at its position and its log rows are removed in the background; an
     * existing file is inserted as a LabelEntity stamped with the current click time.
     */
    protected void saveItemRecord(FileInfo fi, int position) {
        if (home.getSelectedCount() < 12288
                || home.getSelectedCount() == 17152) {
            String key = fi.getPath3();
            if (!fi.exists3()) {
                home.selectItem(position);
                deleteSearchRecord(key);
            } else {
                LabelEntity le = new LabelEntity();
                le.setName(fi.getName());
                le.setPath(fi.getPath3());
                le.setDirectory(false);
                le.setModifiedTime(fi.getModifiedTime());
                le.setSize(fi.getSize2());
                le.setMimeType(fi.getMimeType());
                le.setClickTime(DateUtils.currentTimeMillis());
                DaoManager.getDropboxDao().insert(le);

                if (helper.isAnimating()) {
                    UiEvents.refreshFragmentTypeTwo(16640);
                }
            }
        }
    }

    /**
     * Network mode always sets the playlist from the adapter items and opens MusicViewActivity.
     * Local mode records the fragment's source and title, then opens the player only if the same
     * path is already the current track and music is playing; any other local file goes to
     * openWithOperation.
     */
    protected void openMusicItem(int mode, FileInfo fi) {
        if (fi == null)
            return;

        FileInfo info = MusicPlayerHelper.getCurrentTrack();
        boolean readyToPlay = MusicPlayerHelper.isMusicPlaying(home.getActivity());

        boolean canPlay = false;
        if (mode == MusicPlayerHelper.MODE_NETWORK) {
            canPlay = true;
            MusicPlayerHelper.setPlaylist(mode, fi, home.getAdapter().getItems());
        } else if (mode == MusicPlayerHelper.MODE_LOCAL) {
            MusicPlayerHelper.setSource(home.getSelectedCount(), home.getTitle());
            if (info != null && readyToPlay && fi.getPath3().equals(info.getPath3())) {
                canPlay = true;
            }
        }

        if (canPlay) {
            Intent intent = new Intent(home.getActivity(), MusicViewActivity.class);
            intent.setDataAndType(AppInfoUtils.getFileUri(home.getActivity(),
                    new File(fi.getPath3()), intent), fi.getMimeType());
            // from_other_app is false only when home.getSelectedCount() is 8704.
            intent.putExtra("from_other_app", home.getSelectedCount() != 8704);
            if (mode == MusicPlayerHelper.MODE_NETWORK) {
                intent.putExtra("music_netdisc_media", true);
            }

            home.getActivity().startActivity(intent);
        } else {
            openWithOperation(fi.getPath3(), fi.getMimeType());
        }
    }

    /**
     * Text types open inside the app; every other key goes to OperationViewHelper.openFileWithApp.
     */
    protected void openWithOperation(String path, String key) {
        if (FileUtils.isTextFile(key)) {
            OperationViewHelper.openFile(home.getContext(), path, key);
        } else {
            OperationViewHelper.openFileWithApp(home.getContext(), path, key);
        }
    }

    protected void openPhoto(String path) {
        openPhotoAt(path, null);
    }

    /**
     * Does nothing without a fragment or an attached activity. When another is not null it is sent
     * as photo_net_path alongside the local path.
     */
    protected void openPhotoAt(String path, String another) {
        if (home == null)
            return;

        Activity mActivity = home.getActivity();
        if (mActivity != null) {
            Intent intent = new Intent(mActivity, PhotoViewActivity.class);
            intent.putExtra("photo_current_position", path);
            intent.putExtra("from_other_app", false);
            intent.putExtra("id", home.getLastUpdated());
            intent.putExtra("data_id", home.getSelectedCount());

            intent.putExtra("sort_order", home.getCurrentPosition());
            intent.putExtra("sort_type", home.getLastVisible());

            boolean isRecycleAllowed = home.getAdapter().supportsPreview();
            intent.putExtra("allow_del_to_recycle", isRecycleAllowed);

            if (another != null) {
                intent.putExtra("photo_net_path", another);
            }

            mActivity.startActivity(intent);
        }
    }

    /**
     * A path with an archive extension shows a message unless its key is a text type. Otherwise
     * the holder's FileInfo must be an Archive2. An encrypted archive at its root first asks
     * for input, and the entered text is passed on as filterDir.
     */
    protected void checkAndOpen(FileItemHolder holder) {
        final String mimeType = holder.getThumbnailKey();
        if (ArchiveUtils.endsWithArchiveExt(holder.getPath())
                && !FileUtils.isTextFile(mimeType)) {
            UiEvents.showMessage(R.string.cw, 3);
        } else {
            final Archive2 archive = (Archive2) holder.getFileInfo();
            HomeState state = home.getSearchState();
            if (TextUtils.isEmpty(state.getCurrentPath()) && archive.isEncrypted()) {
                ArchiveDialogHelper.showInputDialog(home.getContext(), new ItemActionListener() {
                    @Override
                    public void onItemClicked(String text) {
                        openArchiveEntry(archive, mimeType, text);
                    }

                    @Override
                    public void onItemLongClicked(String text) {

                    }
                });
            } else {
                // Unencrypted archives, and any archive below its root, use the current path as
                // the filter directory without prompting.
                openArchiveEntry(archive, mimeType, state.getCurrentPath());
            }
        }
    }
}
