/* Stand-in for the Dropbox SDK v1 (com.dropbox.client2): that API is retired, so no sign-in succeeds and every call fails with DropboxException. */
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.InputStream;
import java.util.List;

public class DropboxAPI<SESS_T extends Session> {
	private final SESS_T session;

	public DropboxAPI(SESS_T session) {
		this.session = session;
	}

	public SESS_T getSession() {
		return session;
	}

	public static class Entry {
		public long bytes;
		public String hash;
		public boolean isDir;
		public String modified;
		public String path;
		public String rev;
		public List<Entry> contents;

		public String fileName() {
			int i = path.lastIndexOf('/');
			return i < 0 ? path : path.substring(i + 1);
		}

		public String parentPath() {
			int i = path.lastIndexOf('/');
			return i <= 0 ? "/" : path.substring(0, i);
		}
	}

	public static class DropboxLink {
		public String url;
	}

	public static class Account {
		public String displayName;
	}

	private static DropboxException unavailable() {
		return new DropboxException("Dropbox API v1 is not available");
	}

	public Account accountInfo() throws DropboxException {
		throw unavailable();
	}

	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
		throw unavailable();
	}

	public InputStream getFileStream(String path, String rev) throws DropboxException {
		throw unavailable();
	}

	public Entry putFileOverwrite(String path, InputStream is, long length, ProgressListener listener)
			throws DropboxException {
		throw unavailable();
	}

	public void delete(String path) throws DropboxException {
		throw unavailable();
	}

	public Entry move(String fromPath, String toPath) throws DropboxException {
		throw unavailable();
	}

	public Entry copy(String fromPath, String toPath) throws DropboxException {
		throw unavailable();
	}

	public Entry createFolder(String path) throws DropboxException {
		throw unavailable();
	}

	public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
			throws DropboxException {
		throw unavailable();
	}

	public DropboxLink share(String path) throws DropboxException {
		throw unavailable();
	}
}
