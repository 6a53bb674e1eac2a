/*
 * Opens a list entry that must first become a local file. A loading dialog is shown, the entry is
 * decrypted into the cache directory on a new thread, and the result is handed on the main thread
 * to either the photo viewer or the open-with flow. One AtomicBoolean per open links the parts:
 * dismissing the dialog sets it, the decryption receives it, and the filter drops the result once
 * it is set. The fetch result is a one-entry map from local path to MIME type, or null on failure.
 */
package obbetra.filexpert.view.action;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.common.CryptoUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.tools.safebox.CachedFile;
import obbetra.filexpert.util2.DesFileCipher;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.list.FileItemHolder;

public class OpenRemoteFileAction extends ItemClickHandler {

    /**
     * Replaced by each showLoadingDialog call, so the subscriber and the dialog listeners hide
     * whichever dialog was shown last.
     */
    private LoadingDialog loadingDialog;

    public OpenRemoteFileAction(HomeFragment homeFragment) {
        super(homeFragment);
    }

    @Override
    protected void openEntry(final FileItemHolder itemHolder) {

        // The flag is created anew for every open, so cancelling one open does not suppress a
        // later one.
        final AtomicBoolean isCancelled = new AtomicBoolean(false);

        showLoadingDialog(home.getContext(), isCancelled);

        // The first observeOn moves the map step, and so the file work, onto a new thread. The
        // second brings the subscriber back to the main thread for the dialog and UI calls.
        Observable.just(itemHolder.getFileInfo())
                .observeOn(Schedulers.newThread())
                .map(new Func1<FileInfo, Map>() {
                    @Override
                    public Map call(FileInfo fileInfo) {
                        return fetchToLocal(home.getContext(), fileInfo, isCancelled);
                    }
                })
                .filter(new Func1<Map, Boolean>() {
                    @Override
                    public Boolean call(Map map) {
                        // A null result from a failed fetch still passes when not cancelled, so
                        // the subscriber hides the dialog and returns early.
                        return !isCancelled.get();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        loadingDialog.hide();
                        // The file could not be fetched
                        if (map == null) {
                            return;
                        }
                        String mFilePath = "";
                        // The map from fetchToLocal holds exactly one entry, so this loop leaves
                        // mFilePath set to its only key.
                        for (Object key : map.keySet()) {
                            mFilePath = (String) key;
                        }

                        // The holder's thumbnail key serves as the MIME type that decides between
                        // the photo viewer and the open-with flow.
                        String mimeType = itemHolder.getThumbnailKey();
                        if (FileUtils.isPreviewable(mimeType)) {
                            openPhotoAt(mFilePath, (String) map.get(mFilePath));
                        } else {
                            openWithOperation(mFilePath, mimeType);
                        }

                        // Reached only after an open was attempted; failed fetches return above,
                        // and cancelled ones never reach the subscriber.
                        saveItemRecord(itemHolder.getFileInfo(), itemHolder.getLayoutPosition());
                    }
                });
    }

    // Maps the local cache path to the file's MIME type, or returns null if the file could not be fetched
    public static Map fetchToLocal(Context context, FileInfo cfi,
                                   AtomicBoolean isCancelled) {
        // Only a CachedFile with a safe box can produce a result. A null entry, any other type or
        // a missing safe box returns null.
        if (cfi == null) {
            return null;
        }

        Map<String, String> result = null;
        Map<String, String> map = new HashMap<>();

        String mFilePath = "";
        String mFileMime = "";
        if (cfi instanceof CachedFile) {
            CachedFile cachedFileInfo = (CachedFile) cfi;
            if(cachedFileInfo.getSafeBox() != null){
                String name = cachedFileInfo.getName();
                String key = cachedFileInfo.getSafeBox().getKey();
                String path = cachedFileInfo.getSafeBox().getLocalPath();
                mFileMime = cachedFileInfo.getSafeBox().getMimeType();

                String cachePath = FileUtils2.getCacheDirectory()
                        + File.separator + name;
                File cacheFile = new File(cachePath);

                // An existing cache file with the same name is reused without decrypting again, so
                // two entries sharing a name share one cache copy.
                if (cacheFile.exists()) {
                    mFilePath = cachePath;
                    map.put(mFilePath, mFileMime);
                    result = map;
                } else {
                    // Decrypts the stored key first, then passes it with the source path, target
                    // path, decrypt mode and cancel flag to processFile. A true return marks the
                    // cache file as usable.
                    if (DesFileCipher.processFile(new CryptoUtils().decrypt(key),
                            path,
                            cachePath,
                            Cipher.DECRYPT_MODE,
                            isCancelled)) {
                        mFilePath = cachePath;
                        map.put(mFilePath, mFileMime);
                        result = map;
                    } else {
                        // A failed or cancelled run can leave a partial file. Deleting it stops
                        // the exists() check above from reusing it on the next open.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }
                    }
                }
            }
        }

        return result;
    }


    /**
     * Both the action button and any key event cancel: each hides the dialog and sets the flag.
     * The key listener returns true for every key, so all key events are consumed while the dialog
     * shows.
     */
    private void showLoadingDialog(Context context, final AtomicBoolean isCancelled) {
        loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(context.getString(R.string.lo))
                .setActionText(context.getString(R.string.c5))
                .setActionListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.hide();
                        isCancelled.set(true);
                    }
                })
                .setKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        loadingDialog.hide();
                        isCancelled.set(true);
                        return true;
                    }
                })
                .build();

        loadingDialog.show();
    }
}
