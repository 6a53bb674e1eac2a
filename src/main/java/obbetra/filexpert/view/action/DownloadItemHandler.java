/*
 * Handles clicks in listings whose files must be fetched before use. With no network connection it
 * only shows a Wi-Fi prompt. Playable video and all music go straight to the players in streaming
 * modes. Any other file is copied into a cache file on a new thread while a cancellable loading
 * dialog shows. Back on the main thread, a request counter drops results from older downloads and
 * a cancel flag drops cancelled or failed ones; what remains opens as a photo or through another
 * app, and no item record is saved.
 */
package obbetra.filexpert.view.action;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.base.util.CacheFileUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.HashUtils;
import obbetra.filexpert.util2.HttpUtils;
import obbetra.filexpert.billing.PurchaseUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetListing;
import obbetra.filexpert.view.activity.player.music.MusicPlayerHelper;
import obbetra.filexpert.view.activity.player.video.VideoPlaylist;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.list.FileItemHolder;
import obbetra.filexpert.view.operation.viewhelper.DialogHelper;

public class DownloadItemHandler extends ItemClickHandler {

    /**
     * Set by the dialog's action button or by any key event, and read only in the result filter
     * after the copy returns, so cancelling does not stop the copy itself. It is reset when each
     * download starts and after a discarded result.
     */
    private boolean cancelled;
    /**
     * Incremented at each download start, and each pipeline captures its own value. For example, a
     * first click gets 1 and a second click gets 2, so a result for the first file that arrives
     * later fails the id check and is ignored.
     */
    private int downloadId;
    /**
     * Replaced by every showLoadingDialog call, so the callbacks always hide the dialog of the
     * latest download.
     */
    private LoadingDialog loadingDialog;

    public DownloadItemHandler(HomeFragment fragment) {
        super(fragment);
        cancelled = false;
    }

    /**
     * download related:
     * 1. download to cache file;
     * 2. show progress dialog;
     * 3. cancel downloading;
     */

    @Override
    public void onClick(View v) {
        FragmentActivity activity = home.getActivity();
        // Without a connection, no selection or opening logic runs at all.
        if (!HttpUtils.isNetworkConnected(activity)) {
            DialogHelper.showWifiPrompt(activity);
        } else {
            super.onClick(v);
        }
    }

    /**
     * Skips the base record-keeping, which would otherwise check whether the file exists and
     * insert a label entry.
     */
    @Override
    protected void saveItemRecord(FileInfo fi, int position) {
        /* Do nothing */
    }

    /**
     * Replaces the base opening entirely, so the selection-mode archive route and the
     * saveItemRecord call of ItemClickHandler.openEntry never run here.
     */
    @Override
    protected void openEntry(final FileItemHolder holder) {

        // video or music should be opened with stream
        if (FileUtils.isVideoFile(holder.getThumbnailKey())
                && FileUtils.isPlayablePath(holder.getPath())) {
            // Video streams only when its path is playable; video that isn't playable falls
            // through to a full download.
            openVideoItem(VideoPlaylist.MODE_PLAYLIST, holder.getFileInfo());
            return;
        } else if (FileUtils.isMusicFile(holder.getThumbnailKey())) {
            // Music gets no playable-path check; network mode in openMusicItem always opens the
            // player.
            openMusicItem(MusicPlayerHelper.MODE_NETWORK, holder.getFileInfo());
            return;
        }

        // show progress dialog
        showLoadingDialog(home.getContext());
        // Cleared before the new request, so a cancel left over from an earlier dialog cannot
        // discard this download.
        cancelled = false;
        // Captured as a final local so the filter below can tell whether this is still the newest
        // request.
        final int id = ++downloadId;

        // download file
        Observable.just(holder)
                .observeOn(Schedulers.newThread())
                .map(new Func1<FileItemHolder, String>() {
                    @Override
                    public String call(FileItemHolder holder) {
                        // Runs on the new thread and yields null when the copy fails.
                        return downloadToCache(holder.getFileInfo());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String pathInCacheDir) {
                        // A newer click has started its own download, so this result is dropped
                        // without touching that download's dialog or flag.
                        if (id != downloadId) {
                            return false;
                        }
                        // A failed copy (null or empty path) and a cancel both end here, hiding
                        // the dialog and clearing the flag for the next request.
                        if (TextUtils.isEmpty(pathInCacheDir) || cancelled) {
                            loadingDialog.hide();

                            cancelled = false;
                            // The cast and the level lookup are wrapped, so a listing that is not
                            // a NetListing only logs. A discarded result at level 12 also shows
                            // the purchase error dialog.
                            try {
                                NetListing listing = (NetListing) home.getAdapter().getListing();
                                if (listing.getLevel() == 12) {
                                    PurchaseUtils.showErrorDialog(home.getContext());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                        return true;
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String pathInCacheDir) {
                        loadingDialog.hide();
                        String key = holder.getThumbnailKey();
                        if (FileUtils.isPhotoFile(key)) {
                            // Photos open with the cached path plus the remote path, which
                            // openPhotoAt sends as photo_net_path.
                            openPhotoAt(pathInCacheDir, holder.getFileInfo().getPath3());
                        } else {
                            openWithOperation(pathInCacheDir, key);
                        }
                    }
                });
    }

    /**
     * The cache file is named from the MD5 of the remote path plus the item name, so the same
     * remote file maps to the same cache file on every download. Returns the cache path, or null
     * if the copy throws, in which case the partial file is deleted.
     */
    private String downloadToCache(FileInfo fi) {
        String name = fi.getName();
        File cacheFile = CacheFileUtils.buildCacheFile(
                HashUtils.md5OfString(fi.getPath3()), name);

        String rst = null;
        boolean isOk = false;
        InputStream is = fi.openInputStream();

        try {
            FileUtils.copyStream(is, new BufferedOutputStream(
                    new FileOutputStream(cacheFile)), 0, null);
            rst = cacheFile.getPath();
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!isOk && cacheFile != null)
                cacheFile.delete();
        }

        return rst;
    }

    /**
     * The action button and every key event, down or up, both hide the dialog and set the cancel
     * flag; onKey returns true so the key is consumed.
     */
    private void showLoadingDialog(Context c) {
        loadingDialog = new LoadingDialog.LoadingDialogBuilder(c)
                .setMessage(c.getString(R.string.lo))
                .setActionText(c.getString(R.string.c5))
                .setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.hide();
                        cancelled = true;
                    }
                })
                .setKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        loadingDialog.hide();
                        cancelled = true;
                        return true;
                    }
                })
                .build();

        loadingDialog.show();
    }
}
