/*
 * A common contract for one entry that the models list and sort: it reports metadata, opens
 * streams, lists or counts its children with a flag for hidden files, and renames itself.
 */
package obbetra.filexpert.model.implement;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract interface FileInfo {
	boolean exists3();

	boolean canRead();

	long getSize2();

	long getModifiedTime();

	String getName();

	String getPath3();

	boolean isDirectory();

	InputStream openInputStream();

	OutputStream openOutputStream();

	String getMimeType();

	Bitmap getThumbnail(boolean isAccountItem);

	int countChildren(boolean pShowHiddenFile);

	List listChildren(boolean pShowHiddenFile);

	Bundle getProperties(String key);

	boolean renameTo2(String newPath);
}
