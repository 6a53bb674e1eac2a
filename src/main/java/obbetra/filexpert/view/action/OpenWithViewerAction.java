/*
 * Overrides the open-with step so that some files are first copied into the cache directory while
 * the current listing reports it is syncing. In that case the viewer receives the copy's path.
 * Media types always go through this check and open via openFile. Other types are checked only
 * when they do not start with "text" and appear in cachedMimeTypes, and they then open via
 * openFileWithApp.
 */
package obbetra.filexpert.view.action;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.file.FolderSizeTracker;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.view.home.HomeFragment;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

public class OpenWithViewerAction extends ItemClickHandler {

    public OpenWithViewerAction(HomeFragment homeFragment) {
        super(homeFragment);
    }

    private String deleteSearchRecord(String filePath) {
        // Casts the adapter's listing to FolderSizeTracker. When it is not syncing, the original
        // path is returned unchanged.
        FolderSizeTracker sizeTracker = (FolderSizeTracker) home.getAdapter().getListing();
        if (sizeTracker.isSyncing()) {
            String result = copyToCache(filePath);
            // A null or empty result means the copy failed, so the original path is kept as the
            // fallback.
            if (!TextUtils.isEmpty(result)) {
                filePath = result;
            }
        }

        return filePath;
    }

    private String copyToCache(String filePath) {
        String result = null;
        FileInfo sourceFile;
        File mimeTypeFile;
        // The cache file takes the source's file name, and FileOutputStream truncates any earlier
        // copy of that name.
        mimeTypeFile = FileUtils2.getCacheFile(FileUtils.getFileName(filePath));
        sourceFile = ModelProvider.getModelByName(filePath);
        try {
            FileUtils.copy(new BufferedInputStream(sourceFile.openInputStream()),
                    new BufferedOutputStream(new FileOutputStream(mimeTypeFile)),
                    0, null);
        } catch (IOException e) {
            e.printStackTrace();
            // Returns null on an I/O failure, which the caller treats as "keep the original path".
            return result;
        }

        result = mimeTypeFile.getPath();

        return result;
    }

    @Override
    protected void openWithOperation(String filePath, String mimeType) {
        if (FileUtils.isMediaType(mimeType)) {
            filePath = deleteSearchRecord(filePath);
            OperationViewHelper.openFile(home.getContext(), filePath, mimeType);
        } else {
            // Text types always open from their original path; other types need a listing in
            // cachedMimeTypes to be copied.
            if (!mimeType.startsWith("text")
                    && PermissionUtils.cachedMimeTypes.contains(mimeType)) {
                filePath = deleteSearchRecord(filePath);
            }

            OperationViewHelper.openFileWithApp(home.getContext(), filePath, mimeType);
        }
    }
}
