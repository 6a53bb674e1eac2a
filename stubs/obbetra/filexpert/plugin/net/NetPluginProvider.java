package obbetra.filexpert.plugin.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import jcifs.smb.SmbFile;

/**
 * Stand-in for the file provider of the FTP and SMB plug-in apps (separate APKs, not in this tree) that the MainClassActivity
 * account and file screens read through FeContentProviderClient, under the authorities
 * obbetra.filexpertcore.contentprovider.ftp and .smb. It keeps its accounts (title, url such as
 * ftp://user:password@host:port or smb://user:password@host/share/) in a table, answers the selection "account" with
 * them and lists a folder of an account's server (content://authority/accountId/path) live: FTP through
 * commons-net, SMB through jCIFS; it serves an FTP file's bytes (openFile). Provider ids: 4108 FTP (the id FtpFragment names), 4109 SMB.
 */
public class NetPluginProvider extends ContentProvider {
	private static final String[] COLUMNS = { "title", "uri", "_data", "is_file", "_size", "date_modified" };
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = getContext().openOrCreateDatabase("netplugin.db", 0, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS account (_id INTEGER PRIMARY KEY, kind TEXT, title TEXT, url TEXT)");
		return true;
	}

	private static boolean isSmb(Uri uri) {
		return uri.getAuthority().endsWith(".smb");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values.put("kind", isSmb(uri) ? "smb" : "ftp");
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("account", null, values)));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String kind = isSmb(uri) ? "smb" : "ftp";
		if ("content_provider_id".equals(selection)) {
			MatrixCursor id = new MatrixCursor(new String[] { selection });
			id.addRow(new Object[] { isSmb(uri) ? 4109 : 4108 });
			return id;
		}
		MatrixCursor rows = new MatrixCursor(COLUMNS);
		List<String> segments = uri.getPathSegments();
		Cursor accounts = "account".equals(selection)
				? db.rawQuery("SELECT _id, title, url FROM account WHERE kind = ?", new String[] { kind })
				: db.rawQuery("SELECT _id, title, url FROM account WHERE _id = ?", new String[] { segments.get(0) });
		try {
			while (accounts.moveToNext()) {
				String url = accounts.getString(2);
				if ("account".equals(selection)) {
					String root = "content://" + uri.getAuthority() + "/" + accounts.getString(0) + "/";
					rows.addRow(new Object[] { accounts.getString(1), root, url, 0, 0, 0 });
				} else {
					String path = TextUtils.join("/", segments.subList(1, segments.size()));
					list(uri, url, path, rows);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accounts.close();
		}
		return rows;
	}

	/** Adds a row for each entry of the folder path of the server at url. */
	private static void list(Uri folder, String url, String path, MatrixCursor rows) throws Exception {
		if (url.startsWith("smb:")) {
			for (SmbFile file : new SmbFile(url + (path.isEmpty() ? "" : path + "/")).listFiles()) {
				String name = file.getName().replaceAll("/$", "");
				addRow(rows, folder, name, file.isDirectory(), file.length(), file.lastModified());
			}
			return;
		}
		FTPClient ftp = login(url);
		try {
			for (FTPFile file : ftp.listFiles("/" + path)) {
				addRow(rows, folder, file.getName(), file.isDirectory(), file.getSize(), file.getTimestamp().getTimeInMillis());
			}
			ftp.logout();
		} finally {
			ftp.disconnect();
		}
	}

	/** A client logged in to the FTP server at url, in passive mode. */
	private static FTPClient login(String url) throws IOException {
		Uri server = Uri.parse(url);
		String[] login = server.getUserInfo() == null ? new String[] { "anonymous", "" } : server.getUserInfo().split(":", 2);
		FTPClient ftp = new FTPClient();
		ftp.connect(server.getHost(), server.getPort() > 0 ? server.getPort() : 21);
		ftp.login(login[0], login.length > 1 ? login[1] : "");
		ftp.enterLocalPassiveMode();
		return ftp;
	}

	/** Serves the bytes of an FTP account's file (content://authority/accountId/path), fetched into the cache. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		List<String> segments = uri.getPathSegments();
		File copy = new File(getContext().getCacheDir(), uri.getLastPathSegment());
		Cursor account = db.rawQuery("SELECT url FROM account WHERE _id = ?", new String[] { segments.get(0) });
		try {
			account.moveToFirst();
			FTPClient ftp = login(account.getString(0));
			OutputStream out = new FileOutputStream(copy);
			try {
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				if (!ftp.retrieveFile("/" + TextUtils.join("/", segments.subList(1, segments.size())), out)) {
					throw new FileNotFoundException(uri.toString());
				}
			} finally {
				out.close();
				ftp.disconnect();
			}
		} catch (IOException e) {
			throw new FileNotFoundException(e.toString());
		} finally {
			account.close();
		}
		return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static void addRow(MatrixCursor rows, Uri folder, String name, boolean directory, long size, long modified) {
		Uri uri = folder.buildUpon().appendPath(name).build();
		rows.addRow(new Object[] { name, uri.toString(), uri.toString(), directory ? 0 : 1, size, modified });
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
