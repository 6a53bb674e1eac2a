/*
 * Presents content shared into the app through an Intent as a read-only FeLogicFile. The
 * constructor runs refreshData, which opens a stream and fills name, path and size from either a
 * file URI or a content-provider query. getInputStream closes that stream and runs refreshData
 * again, so each call hands out a fresh stream from the start. Write and tree operations return
 * false or null, exists is always true, and getType returns 0.
 */
package obbetra.filexpert.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeLogicFile;

public class IntentFelogicFile implements FeLogicFile {
	
	private InputStream src;
	private String name;
	private String path;
	private Intent fileIntent;
	private Activity context;
	private long size;
	/**
	 * Prefers an EXTRA_STREAM URI. Without one it uses the intent data URI.
	 */
	private void refreshData() throws FileNotFoundException {
		

		Uri sendFileUri = null;
		// The extras Bundle can be absent, so it is checked before asking for EXTRA_STREAM.
		if (fileIntent.getExtras() != null) {
			sendFileUri = (Uri) fileIntent.getExtras().getParcelable(Intent.EXTRA_STREAM);
			if (sendFileUri != null) {
				getValue(sendFileUri);
			}
		}
		if (sendFileUri == null) {
			Uri data_uri = fileIntent.getData();
			if(data_uri!= null){
				// A non-file data URI is opened through the FileLister singleton's resolver and
				// described by querying its provider for display name and size.
				if (!data_uri.getScheme().equals("file")) {
					src = FileLister.getInstance().getContentResolver().openInputStream(data_uri);
					Cursor returnCursor = context.managedQuery(data_uri, null, null, null, null);
					returnCursor.moveToFirst();
					name = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
					size = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
					path = name;
				} else {
					getValue(data_uri);
				}
			}
		}
		// When neither URI produced a stream, EXTRA_STREAM is opened again through the Activity's
		// resolver.
		if (src == null)
			src = context.getContentResolver().openInputStream(
					(Uri) fileIntent.getExtras().getParcelable(Intent.EXTRA_STREAM));
		
	}
	public IntentFelogicFile(Intent intent, Activity context) throws Exception {
		this.context = context;
		fileIntent = intent;
		refreshData();
	}
	private void getValue(Uri sendFileUri) throws FileNotFoundException {
		src = context.getContentResolver().openInputStream(sendFileUri);

		// A file URI gives a real path, name and length from the file system. For any other
		// scheme, the display name also serves as the path.
		if (sendFileUri.getScheme().equals("file")) {
			File file = new File(sendFileUri.getPath());
			path = file.getPath();
			name = file.getName();
			size = file.length();
		} else {

			// managedQuery ties the cursor to the Activity, and the first row supplies
			// DISPLAY_NAME and SIZE.
			Cursor returnCursor = context.managedQuery(sendFileUri, null, null, null, null);
			returnCursor.moveToFirst();
			name = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
			size = returnCursor.getLong(returnCursor.getColumnIndex(OpenableColumns.SIZE));
			path = name;
		}
	}
	@Override
	public InputStream getInputStream() {
		InputStream fi =null;
		// Closing before refreshing leaves the object holding only the newest stream. Any failure,
		// such as a URI that can no longer be opened, returns null.
		try {
			src.close();
			refreshData();
			
			fi = src;
		} catch (Exception e) {
		}
		return fi;
	}

	@Override
	public OutputStream getOutputStream() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public String getHumanReadablePath() {
		return name;
	}

	@Override
	public boolean delete() {
		return false;
	}

	@Override
	public boolean renameTo(String newName) {
		return false;
	}

	@Override
	public boolean create(String name, int type) {
		return false;
	}

	@Override
	public boolean exists() {
		return true;
	}

	/**
	 * Type 0 is not the directory type 1 that SecurityUtil checks, so this content can be hashed.
	 */
	@Override
	public int getType() {
		return 0;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public long lastModified() {
		return 0;
	}

	@Override
	public long length() {

		return size;
	}

	@Override
	public boolean isSupported() {
		return false;
	}

	@Override
	public boolean mkdir() {
		return false;
	}
	@Override
	public FeLogicFile[] listFiles() {
		return null;
	}
	@Override
	public FeLogicFile getFile(FeLogicFile parentFile, String filename) {
		return null;
	}
	@Override
	public FeLogicFile getParentLogicFile() {
		return null;
	}
	@Override
	public FeDataProvider getAttachedDataProvider() {
		return null;
	}
	@Override
	public boolean isSupportFolderDelete() {
		return false;
	}
	public static FeLogicFile getFelogicFile(final Intent intent,
			Activity context) throws Exception {
		return new IntentFelogicFile(intent,context);
	}
}
