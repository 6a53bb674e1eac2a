/*
 * Represents one remote file or folder of a stored FTP, FTPS or SFTP account, backed by an
 * FtpFileInfo record cached in the database. Listings come from that cache first and fall back to
 * the server; server entries become new records that are then inserted. protocolType 2 routes
 * operations through a fresh SFTP channel on the account's session, and other values through one
 * FTPClient held in a static field shared by every instance. refreshClient reloads that client and
 * reconnects through FtpConnectionManager when needed, so methods that skip it depend on an
 * earlier refresh. countChildren creates the entry on the server and canRead deletes it.
 */
package obbetra.filexpert.model.implement.net.ftp;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import java.io.ByteArrayOutputStream;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.SocketInputStream;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.orm.dao.FtpFileInfo;
import obbetra.filexpert.orm.dao.base.FtpFileInfoDao;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.view.activity.player.proxy.ProxyHelper;

public class FtpFileItem implements NetFileSystem {

	private int accountId;
	private FtpFileInfo info;
	/**
	 * Static, so every instance sees whichever client the most recent refreshClient call stored,
	 * whatever its account.
	 */
	private static FTPClient ftpClient;

	/**
	 * 2 selects SFTP; any other value uses the FTP client.
	 */
	private int protocolType = 0;

	public FtpFileItem(FtpFileInfo entity, int proctol) {
		this.accountId = entity.getAccountId();
		info = entity;
		protocolType = proctol;
	}

	/**
	 * The protocol argument is used as the account id, and the protocol type is looked up for that
	 * account. The root path gets a newly built and saved root record; any other path is looked up
	 * in the cache or synthesized.
	 */
	public FtpFileItem(String url, int protocol) {
		this.accountId = protocol;
		if ("/".equals(url)) {
			info = createRootInfo(protocol);
		} else {
			info = findOrCreateInfo(url, protocol);
		}
		protocolType = DaoManager.getSftpDao().getProtocolType(protocol);
	}

	/**
	 * The root record has id 0 and parent id -1. Its children are queried with parent id 0, which
	 * findOrCreateInfo also assigns when a parent is not cached. save is called each time a root
	 * item is built.
	 */
	private FtpFileInfo createRootInfo(int ftpId) {
		FtpFileInfo ftpFileInfo = new FtpFileInfo();
		ftpFileInfo.setId(0L);
		ftpFileInfo.setName(DaoManager.getSftpDao().getDisplayName(ftpId));
		ftpFileInfo.setPath("/");
		ftpFileInfo.setSize(0L);
		ftpFileInfo.setType("folder");
		ftpFileInfo.setModifiedTime(DateUtils.currentTimeMillis());
		ftpFileInfo.setIsDir(true);
		ftpFileInfo.setAccountId(ftpId);
		ftpFileInfo.setParentId(-1L);
		DaoManager.getFtpFileDao().save(ftpFileInfo);
		return ftpFileInfo;
	}

	private FtpFileInfo createSftpInfo(LsEntry lsEntry, String url, long parentId) {
		FtpFileInfo fileInfo = new FtpFileInfo();
		fileInfo.setId(null);
		String name = lsEntry.getFilename();
		fileInfo.setName(name);
		fileInfo.setPath(FileUtils.appendSeparator(url) + name);
		fileInfo.setType(FileUtils.getExtension(name));
		fileInfo.setSize(lsEntry.getAttrs().getSize());
		// SFTP reports modification time in seconds, while the record stores milliseconds; for
		// example, 90 becomes 90000.
		fileInfo.setModifiedTime(lsEntry.getAttrs().getMTime() * 1000L);
		fileInfo.setIsDir(lsEntry.getAttrs().isDir());
		fileInfo.setAccountId(info.getAccountId());
		fileInfo.setParentId(parentId);
		return fileInfo;
	}

	/**
	 * An uncached path yields an unsaved record marked as a file with size 0 and the current time.
	 * Its parent id comes from the cached parent path, or falls back to 0, the root's id.
	 */
	private FtpFileInfo findOrCreateInfo(String url, int protocol) {
		FtpFileInfo info = (FtpFileInfo) DaoManager
				.getFtpFileDao()
				.queryBuilder()
				.where(FtpFileInfoDao.Properties.Path.eq(url),
						FtpFileInfoDao.Properties.AccountId.eq(protocol)).unique();
		if (info == null) {
			info = new FtpFileInfo();
			String fileBaseName = FileUtils.getFileName(url);
			info.setName(fileBaseName);
			info.setType(FileUtils.getExtension(fileBaseName));
			info.setPath(url);
			info.setSize(0L);
			info.setModifiedTime(DateUtils.currentTimeMillis());
			info.setIsDir(false);
			info.setAccountId(protocol);
			String parentUrl = FileUtils.getParentPath(url);
			FtpFileInfo ftpFileInfo = (FtpFileInfo) DaoManager
					.getFtpFileDao()
					.queryBuilder()
					.where(FtpFileInfoDao.Properties.Path.eq(parentUrl),
							FtpFileInfoDao.Properties.AccountId.eq(protocol)).unique();
			info.setParentId(ftpFileInfo != null ? ftpFileInfo.getId() : 0L);
		}
		return info;
	}

	private FtpFileInfo createFtpInfo(FTPFile ftpFile, String url, long parentId) {
		FtpFileInfo fileInfo = new FtpFileInfo();
		fileInfo.setId(null);
		String name = ftpFile.getName();
		fileInfo.setName(name);
		fileInfo.setPath(FileUtils.appendSeparator(url) + name);
		fileInfo.setType(FileUtils.getExtension(name));
		fileInfo.setSize(ftpFile.getSize());
		Calendar timestamp = ftpFile.getTimestamp();
		// When the listing gives no timestamp, the current time is used.
		fileInfo.setModifiedTime(timestamp != null ? timestamp.getTimeInMillis() : DateUtils.currentTimeMillis());
		fileInfo.setIsDir(ftpFile.isDirectory());
		fileInfo.setAccountId(info.getAccountId());
		fileInfo.setParentId(parentId);
		return fileInfo;
	}

	private void addSftpItem(List<FtpFileItem> files, List<FtpFileInfo> fileInfos, LsEntry lsEntry,
			String url, long parentId) {
		FtpFileInfo info = createSftpInfo(lsEntry, url, parentId);
		FtpFileItem ftpFileItem = new FtpFileItem(info, protocolType);
		fileInfos.add(info);
		files.add(ftpFileItem);
	}

	private void addFtpItem(List<FtpFileItem> files, List<FtpFileInfo> fileInfos, FTPFile ftpFile, String url, long parentId) {
		FtpFileInfo info = createFtpInfo(ftpFile, url, parentId);
		FtpFileItem ftpFileItem = new FtpFileItem(info, protocolType);
		fileInfos.add(info);
		files.add(ftpFileItem);
	}

	/**
	 * Each call opens a new channel. On any failure the account state is set to 9 and null is
	 * returned, which listChildren treats as an empty listing.
	 */
	private Vector listSftp(String url) {
		Vector vector = null;
		try {
			vector = openSftpChannel().ls(url);
		} catch (Exception e) {
			e.printStackTrace();
			FtpConnectionManager.setState(accountId, 9);
		}
		return vector;
	}

	/**
	 * Replaces the static client only when a connection is confirmed or re-established; after a
	 * failed reconnect the previous value stays.
	 */
	private void refreshClient() {
		if (FtpConnectionManager.ensureConnected(accountId, protocolType)) {
			ftpClient = FtpConnectionManager.getClient(accountId);
		}
	}

	/**
	 * Opens and connects a new sftp channel on the session registered for this account; a
	 * JSchException yields null.
	 */
	private ChannelSftp openSftpChannel() {
		ChannelSftp sftpChannel = null;
		try {
			Session session = FtpConnectionManager.getSession(accountId);
			Channel channel = session.openChannel("sftp");
			channel.setInputStream(null);
			channel.connect();
			sftpChannel = (ChannelSftp) channel;
		} catch (JSchException e) {
			e.printStackTrace();
		}
		return sftpChannel;
	}

	/**
	 * Uploads: reads the given item and writes it to this item's path on the server, returning 1
	 * on success and 2 otherwise. The SFTP branch streams through FtpConnectionManager.transfer,
	 * which also closes both streams and the channel. The FTP branch changes into the parent of
	 * the re-encoded name, switches to binary mode and stores the stream, reporting each chunk's
	 * size to the listener.
	 */
	@Override
	public int copyTo(FileInfo targetFileItem,
			final ProgressListener listener) {
		int ret = 2;
		try {
			// re-encode the GBK path so the server receives the original bytes
			String filename = new String(info.getPath().getBytes("GBK"), "iso-8859-1");
			if (2 == protocolType) {
				ChannelSftp sftpChannel = openSftpChannel();
				// SFTP uses the path as it is, without the GBK re-encoding used for FTP.
				OutputStream outputStream = sftpChannel.put(info.getPath());
				ret = FtpConnectionManager.transfer(sftpChannel, targetFileItem.openInputStream(),
						outputStream, listener);
			} else {
				refreshClient();
				ftpClient.setCopyStreamListener(new CopyStreamListener() {

					@Override
					public void bytesTransferred(CopyStreamEvent event) {
					}

					@Override
					public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
						if (null != listener) {
							listener.onBytes(bytesTransferred);
						}
					}
				});
				ftpClient.cwd(FileUtils.getParentPath(filename));
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

				InputStream source = targetFileItem.openInputStream();
				try {
					if (ftpClient.storeFile(filename, source)) {
						ret = 1;
					}
				} finally {
					if (source != null) {
						source.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public String getName() {
		return info.getName();
	}

	/**
	 * Copies this item into targetDir on the same server and returns an item for targetDir/name,
	 * or null if an exception escapes. Uses the static client without refreshing it. A file whose
	 * path has no parent is not copied, yet an item for the target is still returned.
	 */
	@Override
	public NetFileSystem openFile(String targetDir, final ProgressListener listener) {
		FtpFileItem ftpCopyFtpFile = null;
		try {
			if (info.getIsDir()) {
				ftpClient.cwd(this.getPath3());
				copyFolder(info.getPath(), targetDir, listener);
			} else {
				String parentDir = FileUtils.getParentPath(info.getPath());
				if (null != parentDir) {
					ftpClient.cwd(parentDir);
					copyFile(info.getName(), parentDir, targetDir, listener);
				}
			}
			String fileName = targetDir + File.separator + info.getName();
			ftpCopyFtpFile = new FtpFileItem(fileName, info.getAccountId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ftpCopyFtpFile;
	}

	/**
	 * FTP服务器文件拷贝
	 */
	public void copyFile(String fileName, String srcDir,
			final String dstDir,
			final ProgressListener listener)
			throws IOException {
		// Every byte passes the client twice, down and then up, so the listener gets half of each
		// chunk and the total roughly matches the file size. For example, a 2048-byte chunk
		// reports 1024 on each pass. listener is called without a null check, so callers must pass
		// one.
		ftpClient.setCopyStreamListener(new CopyStreamListener() {

			@Override
			public void bytesTransferred(CopyStreamEvent event) {
			}

			@Override
			public void bytesTransferred(long totalBytesTransferred, int bytesTransferred, long streamSize) {
				int progress = bytesTransferred / 2;
				listener.onBytes(progress);
			}
		});
		// The whole file is held in memory between download and upload, because the single client
		// runs one transfer at a time.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ByteArrayInputStream inputStream = null;
		try {
			ftpClient.setBufferSize(1024 * 2);
			ftpClient.changeWorkingDirectory(srcDir);
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			ftpClient.retrieveFile(fileName, outputStream);
			inputStream = new ByteArrayInputStream(outputStream.toByteArray());
			// The copy keeps the source name, and dstDir must already exist.
			ftpClient.changeWorkingDirectory(dstDir);
			ftpClient.storeFile(fileName, inputStream);

		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * FTP服务器文件夹拷贝
	 */
	public void copyFolder(String srcDir, String dstDir,
			final ProgressListener listener)
			throws IOException {
		// Creates dstDir/name first and copies only when MKD succeeds, so an already existing
		// target folder leaves nothing copied. Files are copied one by one, and subfolders recurse
		// with the new folder as their destination. Entries that are neither a file nor a
		// directory are skipped.
		String folderName = FileUtils.getFileName(srcDir);
		String folderPath = dstDir + File.separator + folderName;
		boolean success = FTPReply.isPositiveCompletion(ftpClient
				.mkd(folderPath));
		if (success) {
			FTPFile[] fs = ftpClient.listFiles(srcDir);
			for (int i = 0; i < fs.length; ++i) {
				FTPFile f = fs[i];
				String ff = f.getName();
				if (ff.equals(".") || ff.equals("..")) {
					continue;
				}
				if (f.isFile()) {
					copyFile(ff, srcDir, folderPath, listener);
				} else {
					if (f.isDirectory()) {
						copyFolder(srcDir + File.separator + ff, folderPath, listener);
					}
				}
			}
		}
	}

	@Override
	public String getPath3() {
		return info.getPath();
	}

	/**
	 * Returns cached child records when any exist for this item and account, without asking the
	 * server. Only when none are cached is the server listed; each entry becomes a record with
	 * this item as parent, and the batch is inserted. An empty folder is therefore listed from the
	 * server every time. Only entries that passed the hidden filter are stored, so later calls see
	 * the cache as filtered by the first call's showHidden.
	 */
	@Override
	public List<FtpFileItem> listChildren(boolean showHidden) {
		refreshClient();
		List<FtpFileItem> files = new ArrayList<FtpFileItem>();
		List<FtpFileInfo> fileInfos;
		try {
			fileInfos = DaoManager.getFtpFileDao().queryBuilder()
					.where(FtpFileInfoDao.Properties.ParentId
							.eq(info.getId()), FtpFileInfoDao.Properties.AccountId.eq(info
							.getAccountId())).list();
		} catch (Exception e) {
			e.printStackTrace();
			fileInfos = new ArrayList<FtpFileInfo>();
		}
		if (fileInfos.size() > 0) {
			for (FtpFileInfo fileInfo : fileInfos) {
				String name = fileInfo.getName();
				if (name.equals(".") || name.equals("..")) {
					continue;
				}
				if (showHidden || !name.startsWith(".")) {
					FtpFileItem fileItem = new FtpFileItem(fileInfo, protocolType);
					files.add(fileItem);
				}
			}
		} else {
			if (2 == protocolType) {
				Vector list = listSftp(info.getPath());
				if (list != null) {
					for (LsEntry lsEntry : (Vector<LsEntry>) list) {
						String name = lsEntry.getFilename();
						if (name.equals(".") || name.equals("..")) {
							continue;
						}
						if (showHidden || !name.startsWith(".")) {
							addSftpItem(files, fileInfos, lsEntry, info
									.getPath(), info.getId());
						}
					}
				}
				DaoManager.getFtpFileDao().insertAll(fileInfos);
			} else {
				try {
					if (info.getIsDir()) {
						// A null client means no connection was made; the result is then empty and
						// nothing is cached.
						if (ftpClient != null) {
							ftpClient.cwd(info.getPath());
							FTPFile[] ftpFiles = ftpClient.listFiles(info.getPath());
							if (ftpFiles != null) {
								for (FTPFile ftpFile : ftpFiles) {
									String name = ftpFile.getName();
									if (name.equals(".") || name.equals("..")) {
										continue;
									}
									if (showHidden || !name.startsWith(".")) {
										addFtpItem(files, fileInfos, ftpFile,
												info.getPath(), info
														.getId());
									}
								}
							}
							DaoManager.getFtpFileDao().insertAll(fileInfos);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					FtpConnectionManager.setState(accountId, 9);
				}
			}
		}
		return files;
	}

	/**
	 * newName is passed straight to the server as the target. FTP success requires reply 250 to
	 * RNTO, while SFTP counts as success unless rename throws.
	 */
	@Override
	public boolean renameTo2(String newName) {
		boolean ret = true;
		try {
			if (protocolType == 2) {
				ChannelSftp sftpChannel = openSftpChannel();
				sftpChannel.rename(info.getPath(), newName);
			} else {
				refreshClient();
				ftpClient.rnfr(info.getPath());
				if (250 != ftpClient.rnto(newName)) {
					ret = false;
				}
			}
		} catch (SftpException e) {
			e.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * Creates this item on the server: a directory when isDirectory is true, otherwise an empty
	 * file. The record is saved only on success. Returns 1 on success, 3 when FTP MKD is refused
	 * with 550, and 2 otherwise, including on any exception.
	 */
	@Override
	public int countChildren(boolean isDirectory) {
		int result = 2;
		try {
			if (protocolType == 2) {
				ChannelSftp sftpChannel = openSftpChannel();
				info.setIsDir(isDirectory);
				if (isDirectory) {
					sftpChannel.mkdir(info.getPath());
				} else {
					// Opening and closing the put stream with nothing written leaves a zero-length
					// file.
					sftpChannel.put(info.getPath()).close();
				}
				result = 1;
			} else {
				refreshClient();
				String filename = new String(info.getPath().getBytes("GBK"),
						"iso-8859-1");
				if (isDirectory) {
					info.setIsDir(true);
					int resId = ftpClient.mkd(filename);

					if (FTPReply.isPositiveCompletion(resId)) {
						result = 1;
					} else {
						if (resId == 550) {
							result = 3;
						}
					}
				} else {
					info.setIsDir(false);
					if (ftpClient.storeFile(filename, new ByteArrayInputStream(new byte[0]))) {
						result = 1;
					}
				}
			}
			if (result == 1) {
				DaoManager.getFtpFileDao().save(info);
			}
		} catch (IOException|SftpException e) {
			e.printStackTrace();
			result = 2;
		}
		return result;
	}

	@Override
	public long getModifiedTime() {
		return info.getModifiedTime();
	}

	@Override
	public long getSize2() {
		return info.getSize();
	}

	@Override
	public String getMimeType() {
		return info.getIsDir() ? "folder"
				: info.getType();
	}

	@Override
	public boolean isDirectory() {
		return info.getIsDir();
	}

	/**
	 * Returns null on any failure, a failed cast included. The FTP branch uses the static client
	 * without refreshing it, so an earlier refresh must have set it.
	 */
	@Override
	public InputStream openInputStream() {
		InputStream is = null;
		if (protocolType == 2) {
			try {
				ChannelSftp sftpChannel = openSftpChannel();
				is = sftpChannel.get(info.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				ftpClient.setBufferSize(8192);
				ftpClient.cwd(FileUtils.getParentPath(info.getPath()));
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
				SocketInputStream inputStream = (SocketInputStream) ftpClient
						.retrieveFileStream(info.getPath());
				// the client takes its next command once the transfer's reply is read, on close
				final FTPClient client = ftpClient;
				return new FilterInputStream(inputStream) {
					@Override
					public void close() throws IOException {
						super.close();
						client.completePendingCommand();
					}
				};
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return is;
	}

	@Override
	public OutputStream openOutputStream() {
		return null;
	}

	/**
	 * Deletes this item on the server, choosing rmdir/rm over SFTP or RMD/DELE over FTP by the
	 * cached directory flag. FTP success needs reply 250, and any exception gives false.
	 */
	@Override
	public boolean canRead() {
		boolean success = true;
		try {
			int reply = 0;
			if (protocolType == 2) {
				ChannelSftp sftpChannel = openSftpChannel();
				if (info.getIsDir()) {
					sftpChannel.rmdir(info.getPath());
				} else {
					sftpChannel.rm(info.getPath());
				}
			} else {
				refreshClient();
				if (info.getIsDir()) {
					reply = ftpClient.rmd(info.getPath());
				} else {
					reply = ftpClient.dele(info.getPath());
				}
				if (250 != reply) {
					success = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	@Override
	public boolean exists3() {
		return true;
	}

	@Override
	public String getRoot() {
		// Plain concatenation of the local proxy url and the remote path.
		return ProxyHelper.getLocalUrl() + info.getPath();
	}

	@Override
	public String[] getSegments() {
		return null;
	}

	@Override
	public Bitmap getThumbnail(boolean allowDefault) {
		return null;
	}

	/**
	 * The bundle holds only the requested key; an unknown key gives an empty bundle.
	 * operation_permission has the same fixed value for every item.
	 */
	@Override
	public Bundle getProperties(String key) {
		Bundle bundle = new Bundle();
		switch (key) {
		case "account_id":
			bundle.putInt(key, this.info.getAccountId());
			break;
		case "parent_id":
			bundle.putLong(key, this.info.getParentId());
			break;
		case "operation_permission":
			bundle.putString(key, "111");
			break;
		}
		return bundle;
	}
}
