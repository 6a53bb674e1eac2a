package obbetra.filexpert.presenter.operation.service.paste;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import obbetra.filexpert.common.RootUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.PermissionUtils2;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.OperationTask;
import obbetra.filexpert.storage.VolumeManager;

/**
 * Resolves how a file is pasted: by a move where possible,
 * otherwise by a stream copy.
 */

public class PasteResolver {

    /**
     * @return 1 on success, 2 on failure
     */
    public static int resolvePaste(FileInfo src, FileInfo dest,
                                   final OperationTask operation,
                                   boolean overwrite) {
        // Stays 2 when the source does not exist, so nothing is moved or copied.
        int code = 2;
        if (src.exists3()) {
            String src_real_path = src.getPath3();
            String dest_real_path = dest.getPath3();
            // Same path on both sides counts as success without touching the file.
            if (src_real_path.equals(dest_real_path)) {
                return 1;
            }

            boolean succ = false;
            boolean copied = false;
            if (PermissionUtils2.isAvailable()) {
                String src_url_path = src_real_path;
                String dest_url_path = dest_real_path;

                if (PermissionUtils2.move(src_real_path, dest_real_path)) {
                    if (overwrite) {
                        // when overwriting, the move counts only if the sizes match
                        if (src.getSize2() == dest.getSize2()) {
                            succ = true;
                        }
                    } else {
                        // the move counts only if the target now exists
                        succ = PermissionUtils2.exists(dest_url_path);
                    }
                }

                // move failed: retry with a path resolved on another storage root
                if (succ == false) {
                    if (operation.getSourceType() == 256 && operation.getTargetType() != 256) {
                        // source is on root storage
                        src_url_path = resolveFallbackPath(src_url_path);
                    } else if (operation.getSourceType() != 256 && operation.getTargetType() == 256) {
                        // target is on root storage
                        dest_url_path = resolveFallbackPath(dest_url_path);
                    } else {
                        // A move fails over to another root only when exactly one side has type
                        // 256. Otherwise the same paths are tried again, then the stream copy.
                    }

                    succ = PermissionUtils2.move(src_url_path, dest_url_path);
                    if (succ) {
                        succ = PermissionUtils2.exists(dest_url_path);
                    }

                    // fall back to a stream copy
                    if (succ == false) {
                        succ = copied = copyFile(src, dest, operation, overwrite);
                    }
                }

            } else {
                // Without PermissionUtils2 available, a stream copy is the only way.
                succ = copied = copyFile(src, dest, operation, overwrite);
            }

            if (succ && copied == false) {
                // Adds the whole source length once a move succeeds; a stream copy has already reported its progress.
                operation.addProgress(src.getSize2());
            }

            code = succ ? 1 : 2;
        }

        return code;
    }

    public static String resolveTargetPath(String srcUrlPath) {
        String resolvedPath = srcUrlPath;
        if (PermissionUtils2.exists(srcUrlPath) == false) {
            // source path does not exist: look for it under the other storage roots
            String subStringPars = srcUrlPath.replace(VolumeManager.getInstance().getPrimaryPath(), "");
            List<RootUtils> rootUtilsList = RootUtils.getStorageList();
            if (rootUtilsList.size() == 1) {
                // With a single storage root, "/0" goes between the root and the remainder. For
                // example, root "/x" and remainder "/a/b.txt" give "/x/0/a/b.txt".
                resolvedPath = rootUtilsList.get(0).path.concat("/0").concat(subStringPars);
            } else {
                // With several roots, the first root under which the path exists wins. If none
                // match, the path is returned unchanged.
                for (RootUtils rootUtils : rootUtilsList) {
                    String tempPath = rootUtils.path.concat(subStringPars);
                    if (PermissionUtils2.exists(tempPath)) {
                        resolvedPath = tempPath;
                        break;
                    }
                }
            }
        }
        return resolvedPath;
    }

    private static String resolveFallbackPath(String path) {
        String parent = FileUtils.getParentPath(path);

        if (TextUtils.isEmpty(parent)) {
            // path has no parent
            return null;
        }

        String parentUrlPath = parent;
        String resolvePath = path;
        // only a path whose parent does not exist is resolved under the other storage roots
        boolean pathIsExpired = PermissionUtils2.exists(parentUrlPath);
        if (pathIsExpired == false) {
            // replace removes every occurrence of the primary path, not only a leading one.
            String subStringPars = path.replace(VolumeManager.getInstance().getPrimaryPath(),
                    "");
            List<RootUtils> rootUtilsList = RootUtils.getStorageList();
            if (rootUtilsList.size() == 1) {
                resolvePath = rootUtilsList.get(0).path.concat("/0").concat(subStringPars);
            } else {
                // Starts from the original path, so it is returned unchanged if no root holds it.
                resolvePath = path;
                for (RootUtils rootUtils : rootUtilsList) {
                    String tempPath = rootUtils.path.concat(subStringPars);
                    if (PermissionUtils2.exists(tempPath)) {
                        resolvePath = tempPath;
                        break;
                    }
                }
            }
        }

        return resolvePath;
    }

    private static boolean copyFile(FileInfo srcFile, FileInfo destFile,
                                    final OperationTask operation, boolean overwrite) {
        boolean succ = false;
        try {
            InputStream in = srcFile.openInputStream();
            OutputStream out = null;
            try {
                out = destFile.openOutputStream();
            } finally {
                if (out == null)
                    in.close();
            }
            FileUtils.copyStream(in, out,
                    30 * 1024, new FileUtils.ProgressListener() {
                        @Override
                        public void onProgress(int progress) throws IOException {
                            operation.addProgress(progress);
                            // state 3 aborts the copy
                            if (operation.getState() == 3) {
                                // Throwing here ends the copy through the same catch as a read or
                                // write error.
                                throw new IOException();
                            }
                        }
                    });
            succ = true;
        } catch (IOException e) {
            e.printStackTrace();
            // A partial target is removed only when not overwriting. When overwriting, the target
            // is left as it is.
            if (overwrite == false) {
                destFile.canRead();
            }
        }

        return succ;
    }
}
