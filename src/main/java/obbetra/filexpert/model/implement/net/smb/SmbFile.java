/*
 * Represents one entry on an SMB share, combining a cached TransferTask row from the account DAO
 * with jcifs calls on a URL made of the account's stored root URL plus the entry path. The
 * constructors resolve the entry from the cache, or on a miss stat the remote file and build a
 * row. listChildren fills the cache from the remote folder when no cached children exist.
 * TransferTask fields are reused: priority holds the account id, completed the folder flag,
 * bytesDone the size, bytesTotal the modified time and startedAt the parent row id. Remote
 * operations rebuild the jcifs handle each time and mostly catch their exceptions, answering null,
 * false or status 2.
 */
package obbetra.filexpert.model.implement.net.smb;

import android.graphics.Bitmap;
import android.os.Bundle;

import jcifs.smb.SmbException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.orm.dao.SmbAccount;
import obbetra.filexpert.orm.dao.TransferTask;
import obbetra.filexpert.orm.dao.base.FeSmbFileDao;
import obbetra.filexpert.orm.dao.base.SmbAccountDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.view.activity.player.proxy.ProxyHelper;

public class SmbFile implements NetFileSystem {

	/**
	 * Cached row for this file; countChildren replaces it with the stored copy after a refresh.
	 */
	private TransferTask entry;

	/**
	 * ensureAuthorized runs first so the account has a stored URL before any lookup. "/" maps to
	 * the account's root row and other paths go to loadEntry, which returns null when the account
	 * has no URL.
	 */
	public SmbFile(String path, int index) {
		ensureAuthorized(index);
		entry = "/".equals(path) ? getRootEntry(index) : loadEntry(path, index);
	}

	public SmbFile(TransferTask entry) {
		this.entry = entry;
	}

	/**
	 * Strips strPre only when it leads src, otherwise returns src unchanged, e.g. ("abc/x", "abc")
	 * gives "/x" and ("x", "abc") gives "x".
	 */
	private String removePrefix(String src, String strPre) {
		String result = src;

		if (src.startsWith(strPre)) {
			result = src.substring(strPre.length());
		}

		return result;
	}

	/**
	 * Returns the cached "/" row for the account, inserting one on first use. That row is named
	 * after the account's IP, has startedAt -1 as its parent marker and size 0, and takes the
	 * current time as its modified time.
	 */
	private TransferTask getRootEntry(int index) {
		TransferTask result = (TransferTask) DaoManager.getAccountDao().createQueryBuilder()
				.where(FeSmbFileDao.Properties.Path.eq("/"), FeSmbFileDao.Properties.AccountId.eq(index)).unique();

		if (result == null) {
			SmbAccount smbAccount = (SmbAccount) DaoManager.getNoteDao().createQueryBuilder()
					.where(SmbAccountDao.Properties.Id.eq(index)).unique();

			result = new TransferTask();
			result.setPriority(index);
			result.setCompleted(true);
			result.setMimeType("folder");
			result.setName(smbAccount.getIp());
			result.setPath("/");
			result.setStartedAt(-1);
			result.setBytesDone(0);
			result.setBytesTotal(DateUtils.currentTimeMillis());
			DaoManager.getAccountDao().insert(result);
		}

		return result;
	}

	/**
	 * Normalizes the path and looks it up in the cache. On a miss it stats the remote file through
	 * jcifs and builds a row without inserting it; listChildren inserts such rows in bulk. If a
	 * remote call throws, the row built so far is returned with its later fields unset.
	 */
	private TransferTask loadEntry(String path, int index) {
		TransferTask result = null;
		String validPath = FileUtils.normalizePath(path);
		result = (TransferTask) DaoManager.getAccountDao().createQueryBuilder()
				.where(FeSmbFileDao.Properties.Path.eq(validPath), FeSmbFileDao.Properties.AccountId.eq(index)).unique();

		if (result == null) {
			try {
				String urlRoot = getAccountUrl(index);

				if (urlRoot == null) {
					return null;
				}

				String urlPath = urlRoot + validPath;
				jcifs.smb.SmbFile item = new jcifs.smb.SmbFile(urlPath);
				result = new TransferTask();
				result.setPriority(index);
				String fileName = item.getName();

				// jcifs names folders with a trailing slash, so "docs/" becomes "docs".
				if (fileName.endsWith("/")) {
					fileName = fileName.substring(0, fileName.length() - 1);
				}

				result.setName(fileName);
				// Anything that is not a plain file, such as a folder or share, is stored as a
				// folder.
				boolean folder = !item.isFile();
				result.setCompleted(folder);
				if (folder) {
					result.setMimeType("folder");
				} else {
					result.setMimeType(FileUtils.getMimeTypeFromName(fileName));
				}
				long size;
				// A failing length call falls back to size 0 so the row is still built.
				try {
					size = item.length();
				} catch (Exception e) {
					size = 0;
					e.printStackTrace();
				}
				result.setBytesDone(size);
				result.setBytesTotal(item.lastModified());
				
				result.setPath(validPath);
				
				// The parent URL minus the account root gives the parent's cached path. The parent
				// row's id goes into startedAt, or 0 when the parent is not cached.
				String parentPath = item.getParent();
				parentPath = removePrefix(parentPath, urlRoot);
				TransferTask parentItem = (TransferTask) DaoManager.getAccountDao().createQueryBuilder()
						.where(FeSmbFileDao.Properties.Path.eq(parentPath),
						FeSmbFileDao.Properties.AccountId.eq(index)).unique();
				if (parentItem != null) {
					result.setStartedAt(parentItem.getId());
				} else {
					result.setStartedAt(0);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Copies this remote file, via jcifs copyTo on the same account, to the normalized parent path
	 * with this entry's name appended. It then returns a SmbFile loaded for the copy, or null if
	 * any step throws.
	 */
	@Override
	public NetFileSystem openFile(String parent, ProgressListener listener) {
		SmbFile result = null;

		try {
			String urlRoot = getAccountUrl(entry.getPriority());
			String urlPath = urlRoot + entry.getPath();
			urlPath = FileUtils.normalizePath(urlPath);
			jcifs.smb.SmbFile remoteFile = new jcifs.smb.SmbFile(urlPath);
			parent = FileUtils.normalizePath(parent) + entry.getName();
			String copyRoot = getAccountUrl(entry.getPriority());
			String copyUrlPath = copyRoot + parent;
			jcifs.smb.SmbFile copyUrl = new jcifs.smb.SmbFile(copyUrlPath);
			remoteFile.copyTo(copyUrl);
			result = new SmbFile(parent, entry.getPriority());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Opens a jcifs read stream on the entry's URL, or returns null on failure; the caller must
	 * close the stream.
	 */
	@Override
	public InputStream openInputStream() {
		InputStream result = null;

		try {
			String root = getAccountUrl(entry.getPriority());
			String path = root + entry.getPath();
			path = FileUtils.normalizePath(path);
			jcifs.smb.SmbFile remoteFile = new jcifs.smb.SmbFile(path);
			result = remoteFile.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Opens a jcifs write stream on the entry's URL. Exceptions are swallowed without a trace and
	 * null is returned.
	 */
	@Override
	public OutputStream openOutputStream() {
		OutputStream result = null;

		try {
			String root = getAccountUrl(entry.getPriority());
			String path = root + entry.getPath();
			path = FileUtils.normalizePath(path);
			jcifs.smb.SmbFile remoteFile = new jcifs.smb.SmbFile(path);
			result = remoteFile.getOutputStream();
		} catch (Exception e) {
		}

		return result;
	}

	@Override
	public String getName() {
		return entry.getName();
	}

	/**
	 * Deletes the remote file at this entry's URL and returns true only when the delete finishes
	 * without throwing.
	 */
	@Override
	public boolean canRead() {
		boolean result = false;

		try {
			String root = getAccountUrl(entry.getPriority());
			String path = root + entry.getPath();
			path = FileUtils.normalizePath(path);
			jcifs.smb.SmbFile remoteFile = new jcifs.smb.SmbFile(path);
			remoteFile.delete();

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * newName is joined to the account root as a path, not used as a bare name. The result is true
	 * only if neither a MalformedURLException nor an SmbException occurs. The cached entry keeps
	 * its old path.
	 */
	@Override
	public boolean renameTo2(String newName) {
		boolean result = false;

		try {
			String root = getAccountUrl(entry.getPriority());
			String path = root + newName;
			path = FileUtils.normalizePath(path);
			jcifs.smb.SmbFile dest = new jcifs.smb.SmbFile(path);

			root = getAccountUrl(entry.getPriority());
			path = root + entry.getPath();
			path = FileUtils.normalizePath(path);
			jcifs.smb.SmbFile remoteFile = new jcifs.smb.SmbFile(path);
			remoteFile.renameTo(dest);

			result = true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SmbException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public Bitmap getThumbnail(boolean icon) {
		return null;
	}

	@Override
	public String getRoot() {
		return ProxyHelper.getLocalUrl() + entry.getPath();
	}

	/**
	 * The completed flag carries the folder flag set by loadEntry or getRootEntry.
	 */
	@Override
	public boolean isDirectory() {
		return entry.getCompleted();
	}

	/**
	 * Any error also yields false, so an unreachable server reads as a missing file.
	 */
	@Override
	public boolean exists3() {
		boolean result = false;

		try {
			String root = getAccountUrl(entry.getPriority());
			String path = root + entry.getPath();
			path = FileUtils.normalizePath(path);
			jcifs.smb.SmbFile remoteFile = new jcifs.smb.SmbFile(path);
			result = remoteFile.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Copies dest's input stream into a jcifs output stream on this entry's URL, so data flows
	 * from dest into this remote file. Returns 1 when copyStream succeeds and 2 otherwise,
	 * including on IOException.
	 */
	@Override
	public int copyTo(FileInfo dest, ProgressListener listener) {
		int result = 2;

		try {
			String root = getAccountUrl(entry.getPriority());
			String path = root + entry.getPath();
			path = FileUtils.normalizePath(path);
			jcifs.smb.SmbFile remoteFile = new jcifs.smb.SmbFile(path);
			OutputStream os = remoteFile.getOutputStream();

			InputStream is = dest.openInputStream();
			if (copyStream(is, os, listener)) {
				result = 1;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
	/**
	 * bytesTotal holds the modified time. A value of 0, or a null entry, falls back to the current
	 * time.
	 */
	@Override
	public long getModifiedTime() {
		long result = 0;
		
		if (entry != null) {
			if (entry.getBytesTotal() == 0) {
				result = DateUtils.currentTimeMillis();
			} else {
				result = entry.getBytesTotal();
			}
		} else {
			result = DateUtils.currentTimeMillis();
		}
		
		return result;
	}

	/**
	 * bytesDone holds the size stored by loadEntry, or 0 for the root row.
	 */
	@Override
	public long getSize2() {
		return entry.getBytesDone();
	}

	@Override
	public String getMimeType() {
		return entry.getMimeType();
	}

	/**
	 * Drops one trailing slash except on a one-character path, e.g. "/a/b/" gives "/a/b" and "/"
	 * stays "/". A null path becomes "".
	 */
	@Override
	public String getPath3() {
		String path = entry.getPath();
		path = path == null ? "" : path;

		if (path.length() != 1) {
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
		}

		return path;
	}

	@Override
	public String[] getSegments() {
		return null;
	}
	

	/**
	 * Works only for entries with a stored id. Cached rows whose parent id matches are each
	 * re-resolved through the path constructor, which repeats ensureAuthorized and a lookup per
	 * child.
	 */
	@Override
	public List listChildren(boolean flush) {
		List<SmbFile> result = new ArrayList<SmbFile>();

		if (entry.getId() != null) {
			List<TransferTask> list = null;
			list = DaoManager.getAccountDao().createQueryBuilder()
					.where(FeSmbFileDao.Properties.ParentId.eq(entry.getId()), FeSmbFileDao.Properties.AccountId.eq(entry.getPriority())).list();

			// When the cache is empty, the empty query result is reused to collect the new rows
			// for insertAll.
			if (list.size() > 0) {
				for (TransferTask item : list) {
					SmbFile smbFile = new SmbFile(item.getPath(), item.getPriority());
					result.add(smbFile);
				}
			} else {
				// Nothing cached: list the remote folder and cache its entries
				try {
					String root = getAccountUrl(entry.getPriority());
					String path = root + entry.getPath();
					path = FileUtils.normalizePath(path);
					jcifs.smb.SmbFile remoteFile = new jcifs.smb.SmbFile(path);
					jcifs.smb.SmbFile[] remoteChildFiles = remoteFile.listFiles();

					int index = entry.getPriority();
					for (jcifs.smb.SmbFile childFile : remoteChildFiles) {
						String urlPath = childFile.getPath();
						// childFile.getPath is a full URL; stripping the account root leaves the
						// account-relative path that loadEntry expects.
						urlPath = removePrefix(urlPath, root);
						addChild(result, list, urlPath, index);
					}

					// Inserting gives the new rows ids, so the next call finds them in the cache.
					// SmbManager.reloadSorted is told status 1 here and 9 on failure.
					DaoManager.getAccountDao().insertAll(list);
					obbetra.filexpert.model.implement.net.smb2.SmbManager.reloadSorted(entry.getPriority(), 1);
				} catch (MalformedURLException | SmbException e) {
					e.printStackTrace();
					obbetra.filexpert.model.implement.net.smb2.SmbManager.reloadSorted(entry.getPriority(), 9);
				}
			}
		}

		return result;
	}

	/**
	 * Keeps both lists in step: the row goes to data for the bulk insert and its wrapper goes to
	 * results.
	 */
	private void addChild(List<SmbFile> results, List<TransferTask> data, String urlPath, int index) {
		TransferTask item = loadEntry(urlPath, index);
		SmbFile child = new SmbFile(item);
		data.add(item);
		results.add(child);
	}

	/**
	 * With refresh set, creates a remote folder at the entry URL with mkdir and saves the entry
	 * with insertOrReplace. It then re-reads the row by path and account to pick up the stored
	 * copy. Returns 1 on success, and 2 when refresh is false or any step throws.
	 */
	@Override
	public int countChildren(boolean refresh) {
		if (refresh) {
			// Deletes the remote file, then refreshes the cached entry
			try {
				String root = getAccountUrl(entry.getPriority());
				String path = root + entry.getPath();
				path = FileUtils.normalizePath(path);
				jcifs.smb.SmbFile remoteRoot = new jcifs.smb.SmbFile(path);
				remoteRoot.mkdir();
				DaoManager.getAccountDao().insertOrReplace(entry);
				TransferTask updatedItem = (TransferTask) DaoManager.getAccountDao().createQueryBuilder()
						.where(FeSmbFileDao.Properties.Path.eq(entry.getPath()), FeSmbFileDao.Properties.AccountId.eq(entry.getPriority()))
						.unique();

				if (updatedItem != null) {
					entry = updatedItem;
				}

				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return 2;
	}

	/**
	 * Answers three keys, and any other key yields an empty Bundle. parent_id comes from startedAt
	 * and operation_permission is always "111".
	 */
	@Override
	public Bundle getProperties(String propKey) {
		Bundle result = new Bundle();
		
		switch (propKey) {
			case "parent_id":
				result.putLong(propKey, entry.getStartedAt());
				break;
				
			case "operation_permission":
				result.putString(propKey, "111");
				break;
				
			case "account_id":
				result.putInt(propKey, entry.getPriority());
				break;
		}
		
		return result;
	}
	
	
	/**
	 * Copies in 8192-byte chunks, reporting each chunk's byte count to the listener when one is
	 * given. Both streams are closed again in finally. The result is true only when the loop,
	 * flush and closes finish, and a close failing in finally resets it to false.
	 */
	private boolean copyStream(InputStream is, OutputStream os, ProgressListener listener) {
		boolean result = false;
		int count = 0;
		byte[] bytes = new byte[8192];

		try {
			do {
				count = is.read(bytes, 0, 8192);
				if (count != -1) {
					os.write(bytes, 0, count);
					
					if (listener != null) {
						listener.onBytes(count);
					}
				}
			} while (count != -1);

			os.flush();
			os.close();
			is.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				os.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	/**
	 * Returns the stored URL of the account with this id, or null when the account is missing or
	 * the query throws.
	 */
	private String getAccountUrl(int index) {
		String result = null;

		try {
			SmbAccount smbAccount = (SmbAccount) DaoManager.getNoteDao().createQueryBuilder()
					.where(SmbAccountDao.Properties.Id.eq(index)).unique();
			result = smbAccount.getUrl();
		} catch (Exception e) {
		}

		return result;
	}
	
	
	/**
	 * Must run before anything that calls getAccountUrl. When the connection test returns any
	 * status but 1, the account is left unchanged and URL lookups for it stay empty.
	 */
	private void ensureAuthorized(int index) {
		SmbAccount smbAccount = (SmbAccount) DaoManager.getNoteDao().createQueryBuilder()
				.where(SmbAccountDao.Properties.Id.eq(index)).unique();

		// No stored URL yet: build one and keep it if the connection test succeeds
		if (smbAccount.getUrl() == null || smbAccount.getUrl().length() <= 0) {
			String urlRoot = obbetra.filexpert.model.implement.net.smb2.SmbManager.buildSmbUrl(smbAccount.getDomain(),
					smbAccount.getUsername(), smbAccount.getPassword(), smbAccount.getIp(), smbAccount.getAnonymous());
			final int STATUS = obbetra.filexpert.model.implement.net.smb2.SmbManager.testConnection(smbAccount.getAnonymous(), smbAccount.getIp(),
					smbAccount.getDomain(), smbAccount.getUsername(), smbAccount.getPassword(), urlRoot);

			if (STATUS == 1) {
				smbAccount.setConnected("true");
				smbAccount.setUrl(urlRoot);
				smbAccount.setLastAccessTime(DateUtils.currentTimeMillis());
				DaoManager.getNoteDao().update(smbAccount);
			}
		}
	}
}
