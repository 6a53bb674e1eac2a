/*
 * Presents a file either through a wrapped FileItem or through a plain java.io.File. Every method
 * first forwards to the delegate when one is set. Otherwise it falls back to the File, and when
 * neither is set it returns a default: null, 0, false, or "folder". The Context is used only to
 * load thumbnails in the File fallback. Creating an item works only through the delegate.
 */
package obbetra.filexpert.view.activity.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import obbetra.filexpert.model.implement.FileItem;
import obbetra.filexpert.model.implement.media.MediaMetadataReader;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.util2.PathUtils;

public class DelegatingFileItem implements FileItem {

    /**
     * When non-null, this takes precedence over file in every method, even if file is also set.
     */
    private FileItem delegate;

    /**
     * Consulted only when delegate is null.
     */
    private File file;

    private Context context;

    public DelegatingFileItem(Context context, FileItem item, File file) {
        this.context = context;
        delegate = item;
        this.file = file;
    }

    @Override
    public List listFiles(boolean isShowHiddenFiles) {
        // Without a delegate the result stays null, whether or not file is set.
        List list = null;

        if (delegate != null) {
            list = delegate.listFiles(isShowHiddenFiles);
        } else if (file != null) {

        }

        return list;
    }

    @Override
    public boolean exists() {
        return delegate != null ? delegate.exists() : file != null && file.exists();
    }

    @Override
    public String getName() {
        return delegate != null ? delegate.getName() : file != null ? file.getName() : null;
    }

    @Override
    public String getPath() {
        return delegate != null ? delegate.getPath() : file != null ? file.getPath() : null;
    }

    @Override
    public long getLastModified() {
        return delegate != null ? delegate.getLastModified() : file != null ? file.lastModified() : 0;
    }

    @Override
    public long getSize() {
        return delegate != null ? delegate.getSize() : file != null ? file.length() : 0;
    }

    @Override
    public String getFileType() {
        // When both sources are null, this reports "folder", whereas getName and getPath return
        // null in that case.
        return delegate != null ? delegate.getFileType() : file != null ? PathUtils.getFileType(file.getName()) : "folder";
    }

    @Override
    public Bitmap getThumbnail(boolean isGenerateThumb) {
        // The type passed to the loader comes from the file name via PathUtils, the same way
        // getFileType derives it.
        return delegate != null ? delegate.getThumbnail(isGenerateThumb)
                : file != null ? ThumbnailLoader.loadThumbnail(context, PathUtils.getFileType(file.getName()), file.getPath(), isGenerateThumb) : null;
    }

    @Override
    public Bundle getMetadata(String fileType) {
        Bundle bundle = null;

        if (delegate != null) {
            bundle = delegate.getMetadata(fileType);
        } else if (file != null) {
            // With a file, callers always get a non-null Bundle; if reading throws, it may be
            // empty or partly filled.
            bundle = new Bundle();

            try {
                // Because delegate is null here, getPath() resolves to file.getPath().
                MediaMetadataReader.getInstance().readMetadataByType(fileType, getPath(), bundle);
            } catch (Exception e) {
            }
        }
        return bundle;
    }

    @Override
    public boolean isDirectory() {
        return delegate != null ? delegate.isDirectory() : file != null && file.isDirectory();
    }

    @Override
    public InputStream openInputStream() {
        // Null is returned when neither source is set or the file cannot be opened; the caller
        // owns and must close any stream returned.
        InputStream is = null;
        if (delegate != null) {
            is = delegate.openInputStream();
        } else if (file != null) {
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return is;
    }

    @Override
    public OutputStream openOutputStream() {
        OutputStream os = null;
        if (delegate != null) {
            os = delegate.openOutputStream();
        } else if (file != null) {
            try {
                // FileOutputStream replaces any existing content of the file rather than appending
                // to it.
                os = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return os;
    }

    @Override
    public int create(boolean isDir) {
        // Without a delegate this returns 0 even if file is set, since there is no File fallback
        // for creation.
        int result = 0;
        if (delegate != null) {
            Log.e("abc","======create=======");
            result = delegate.create(isDir);
        }
        return result;
    }

    @Override
    public boolean rename(String newName) {
        boolean result = false;
        if (delegate != null) {
            Log.e("abc","======rename=======");
            result = delegate.rename(newName);
        } else if (file != null) {
            // newName is taken as the whole target path, so a bare name like "b.txt" resolves
            // against the process working directory, not the file's folder.
            result = file.renameTo(new File(newName));
        }
        return result;
    }

    @Override
    public boolean delete() {
        boolean result = false;
        if (delegate != null) {
            Log.e("abc","======delete=======");
            result = delegate.delete();
        } else if (file != null) {
            // File.delete returns false for a non-empty directory, so folders must be emptied
            // first.
            result = file.delete();
        }
        return result;
    }

}
