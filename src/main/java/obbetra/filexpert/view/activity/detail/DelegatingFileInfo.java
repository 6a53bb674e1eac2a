/*
 * Wraps either another FileInfo or a plain java.io.File behind the FileInfo interface. Each method
 * first forwards to the delegate when one is set. Most methods otherwise answer from the File, and
 * return a fallback such as null, 0, false or "folder" when neither is set. Both sources are fixed
 * in the constructor and never reassigned, so a given instance always takes the same path.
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

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.ThumbnailLoader;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.media.MediaMetadataReader;

public class DelegatingFileInfo implements FileInfo {
    private FileInfo delegate;
    private File file;
    private Context context;

    /**
     * Either delegate or file may be null. In every method that checks both, a non-null delegate
     * wins and the File is then ignored.
     */
    public DelegatingFileInfo(Context context, FileInfo delegate, File file) {
        this.context = context;
        this.delegate = delegate;
        this.file = file;
    }

    @Override
    public Bitmap getThumbnail(boolean allhq) {
        if (delegate != null) {
            return delegate.getThumbnail(allhq);
        }
        if (file != null) {
            // The MIME type passed to the loader is worked out from the file name alone, together
            // with the full path and the quality flag.
            return ThumbnailLoader.loadThumbnail(context, FileUtils.getMimeType(file.getName()), file.getPath(), allhq);
        }
        return null;
    }

    @Override
    public Bundle getProperties(String type) {
        if (delegate != null) {
            return delegate.getProperties(type);
        }

        Bundle bundle = null;
        if (file != null) {
            bundle = new Bundle();
            try {
                // getPath3 is called on this object, and with no delegate it returns
                // file.getPath(), so the reader sees the backing File's path. Any exception is
                // swallowed, so the bundle keeps whatever entries were added before the failure
                // and may be empty.
                MediaMetadataReader.getInstance().readMetadataByType(type, getPath3(), bundle);
            } catch (Exception e) {
                // the bundle is returned with whatever was read
            }
        }
        // This is null only when neither a delegate nor a file is set, and a non-null but possibly
        // empty Bundle otherwise.
        return bundle;
    }

    @Override
    public String getName() {
        if (delegate != null) {
            return delegate.getName();
        }
        if (file != null) {
            return file.getName();
        }
        return null;
    }

    @Override
    public String getPath3() {
        if (delegate != null) {
            return delegate.getPath3();
        }
        if (file != null) {
            return file.getPath();
        }
        return null;
    }

    @Override
    public List listChildren(boolean showHidden) {
        List fileInfos = null;
        if (delegate != null) {
            fileInfos = delegate.listChildren(showHidden);
        } else if (file != null) {

        }
        return fileInfos;
    }

    @Override
    public boolean renameTo2(String newName) {
        if (delegate != null) {
            Log.e("abc","======rename=======");
            return delegate.renameTo2(newName);
        }

        if (file != null) {
            return file.renameTo(new File(newName));
        }

        return false;
    }

    @Override
    public int countChildren(boolean showHidden) {
        if (delegate != null) {
            Log.e("abc","======create=======");
            return delegate.countChildren(showHidden);
        }
        // Without a delegate the count is 0, even when the backing File is a directory.
        return 0;
    }

    @Override
    public long getModifiedTime() {
        if (delegate != null) {
            return delegate.getModifiedTime();
        }
        if (file != null) {
            // File.lastModified returns 0 when the file does not exist, so callers see the same
            // value as the no-source fallback.
            return file.lastModified();
        }
        return 0;
    }

    @Override
    public long getSize2() {
        if (delegate != null) {
            return delegate.getSize2();
        }
        if (file != null) {
            // File.length returns 0 for a missing file, which again matches the fallback.
            return file.length();
        }
        return 0;
    }

    @Override
    public String getMimeType() {
        if (delegate != null) {
            return delegate.getMimeType();
        }
        if (file != null) {
            return FileUtils.getMimeType(file.getName());
        }
        // When neither source is set this returns "folder", unlike the other getters, which fall
        // back to null, 0 or false.
        return "folder";
    }

    @Override
    public boolean isDirectory() {
        if (delegate != null) {
            return delegate.isDirectory();
        }
        if (file != null) {
            return file.isDirectory();
        }
        return false;
    }


    @Override
    public InputStream openInputStream() {
        if (delegate != null) {
            return delegate.openInputStream();
        }
        if (file != null) {
            try {
                // A FileNotFoundException is logged and null is returned, so callers must
                // null-check. The caller owns and must close a stream it gets back.
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public OutputStream openOutputStream() {
        if (delegate != null) {
            return delegate.openOutputStream();
        }
        if (file != null) {
            try {
                // A FileOutputStream creates the file, or truncates an existing one, as soon as it
                // is opened.
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public boolean canRead() {
        if (delegate != null) {
            Log.e("abc","======delete=======");
            return delegate.canRead();
        }
        if (file != null) {
            return file.delete();
        }
        return false;
    }

    @Override
    public boolean exists3() {
        if (delegate != null) {
            return delegate.exists3();
        }
        if (file != null) {
            return file.exists();
        }
        return false;
    }
}
