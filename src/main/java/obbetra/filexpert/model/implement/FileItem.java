package obbetra.filexpert.model.implement;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * A file as the operation presenters see it: listing, streams, create, rename and delete.
 */
public interface FileItem {
	boolean exists();

	String getName();

	String getPath();

	long getLastModified();

	long getSize();

	String getFileType();

	boolean isDirectory();

	Bitmap getThumbnail(boolean generate);

	Bundle getMetadata(String fileType);

	List listFiles(boolean showHidden);

	InputStream openInputStream();

	OutputStream openOutputStream();

	/** Creates the file or, with isDirectory, the folder; returns a status code. */
	int create(boolean isDirectory);

	boolean rename(String newName);

	boolean delete();
}
