/*
 * Keeps one live connection per account id in static maps, FTP and FTPS clients in one and SFTP
 * sessions in the other, plus a state code per id. connectAccount picks the protocol from the
 * account's permission value, connects and logs in, sets the transfer mode, registers the result
 * and records state 1 or 9. ensureConnected reuses a connected entry, or reloads the account and
 * calls connectAccount again. transfer pumps a stream over an SFTP channel, and disconnectAll
 * tears everything down.
 */
package obbetra.filexpert.model.implement.net.ftp;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.TrustManagerUtils;

import obbetra.filexpert.model.implement.net.ProgressListener;
import obbetra.filexpert.orm.dao.ShareLink;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.orm.queries.FtpAccountQuery;

public class FtpConnectionManager {

	/**
	 * FTPS clients land here too, since FTPSClient extends FTPClient.
	 */
	private static SparseArray<FTPClient> clients = new SparseArray<FTPClient>();

	private static SparseArray<Session> sessions = new SparseArray<Session>();

	/**
	 * State per account id: 1 or 9, from connectAccount or from failed listings. An id that was
	 * never set reads back as 0 in getErrorCode.
	 */
	private static SparseIntArray errorCodes = new SparseIntArray();

	/**
	 * Copies in 20480-byte chunks and passes each chunk's length to the listener. Returns 1, or 2
	 * if a read, write or close throws. The finally block closes both streams and disconnects the
	 * channel in every case.
	 */
	public static int transfer(ChannelSftp sftpChannel,
											 InputStream inputStream, OutputStream outputStream,
											 ProgressListener listener) {
		int ret = 1;
		int c = 0;
		int size = 20480;
		byte[] buff = new byte[size];
		try {
			while (c != -1) {
				c = inputStream.read(buff, 0, size);
				// The final -1 from read must not reach write.
				if (c != -1) {
					outputStream.write(buff, 0, c);
					if (null != listener) {
						listener.onBytes(c);
					}
				}
			} // end while
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			ret = 2;
		} finally {
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			sftpChannel.disconnect();
		}
		return ret;
	}

	public static Session getSession(int id) {
		return sessions.get(id);
	}

	/**
	 * Any exception, connect errors included, yields null, which connectAccount counts as a
	 * failure.
	 */
	public static Session connectSftp(ShareLink account) {
		JSch jsch = new JSch();
		SessionUserInfo userInfo = new SessionUserInfo(account.getToken(), account.getUrl(),
				account.getOwnerName(), account.getExpiresIn());
		Session session = null;
		try {
			session = jsch.getSession(userInfo.getUser(), userInfo.getHost(), userInfo.getPort());
			session.setUserInfo(userInfo);
			Properties config = new Properties();
			// Unknown host keys are accepted without a known-hosts check, so connect does not stop
			// on them.
			config.setProperty("StrictHostKeyChecking", "no");
			session.setConfig(config);
			session.connect();
			Log.e("ftpdebug", session.isConnected()+"");
		} catch (JSchException e) {
			session = null;
		} catch (Exception e) {
			session = null;
		}
		return session;
	}

	/**
	 * Runs on its own thread so that logout round-trips do not block the caller. Each client is
	 * disconnected even when logout throws. Both maps are emptied afterwards, while errorCodes is
	 * kept.
	 */
	public static void disconnectAll() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < FtpConnectionManager.clients.size(); ++i) {
					FTPClient client = FtpConnectionManager.clients.valueAt(i);
					if (null != client && client.isConnected()) {
						try {
							client.logout();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								client.disconnect();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				for (int i = 0; i < FtpConnectionManager.sessions.size(); ++i) {
					Session session = FtpConnectionManager.sessions.valueAt(i);
					if (null != session && session.isConnected()) {
						session.disconnect();
					}
				}
				FtpConnectionManager.sessions.clear();
				FtpConnectionManager.clients.clear();
			}
		}).start();
	}

	public static void setState(int id, int code) {
		errorCodes.put(id, code);
	}

	public static void putSession(int id, Session session) {
		sessions.put(id, session);
	}

	public static void putClient(int id, FTPClient client) {
		clients.put(id, client);
	}

	public static void registerSession(ShareLink account, Session session) {
		int id = account.getId().intValue();
		putSession(id, session);
	}

	/**
	 * A maxDownloads of 0 selects passive mode and any other value active mode. For FTPS, PBSZ 0
	 * and PROT P protect the data channel; there client and sslClient are the same object. For
	 * plain FTP, sslClient is null and is left untouched.
	 */
	public static void configureMode(ShareLink account, FTPClient client, FTPSClient sslClient) {
		switch (account.getPermission()) {
			case 0:
				if (account.getMaxDownloads() == 0) {
					client.enterLocalPassiveMode();
				} else {
					client.enterLocalActiveMode();
				}
				break;
			case 1:
				try {
					if (account.getMaxDownloads() == 0) {
						client.enterLocalPassiveMode();
						sslClient.execPBSZ(0);
						sslClient.execPROT("P");
					} else {
						client.enterLocalActiveMode();
						sslClient.execPBSZ(0);
						sslClient.execPROT("P");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Permission 0 is plain FTP, 1 is implicit FTPS and 2 is SFTP; any other value leaves ret
	 * false. The account's password field is used as the control encoding.
	 */
	public static boolean connectAccount(ShareLink account, int dbType) {
		FTPClient client = null;
		FTPSClient sslClient = null;
		Session session = null;
		boolean ret = false;
		switch (account.getPermission()) {
			case 0:
				client = new FTPClient();
				client.setControlEncoding(account.getPassword());
				client.setListHiddenFiles(true);
				client.setConnectTimeout(5000);
				ret = connectAndLogin(account, client);
				break;
			case 1:
				sslClient = new FTPSClient(true);
				try {
					sslClient.setTrustManager(TrustManagerUtils
							.getDefaultTrustManager(null));
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
					// Breaking here leaves ret false, so the account is marked 9.
					break;
				}
				sslClient.setControlEncoding(account.getPassword());
				sslClient.setConnectTimeout(5000);
				ret = connectAndLogin(account, sslClient);
				// client must refer to the FTPS client so that configureMode and registerClient
				// act on it.
				client = sslClient;
				break;
			case 2:
				session = connectSftp(account);
				ret = (session != null);
				break;
		}
		// state 1: connected, state 9: connection failed
		if (ret) {
			if (2 == account.getPermission()) {
				registerSession(account, session);
			} else {
				configureMode(account, client, sslClient);
				registerClient(account, client);
			}
			setState(account.getId().intValue(), 1);
		} else {
			setState(account.getId().intValue(), 9);
		}
		return ret;
	}

	/**
	 * Uses expiresIn as the port when it is positive, otherwise the default port. Logs in with the
	 * token as user and the owner name as password. A non-2xx greeting, or any failure, ends with
	 * the client disconnected.
	 */
	public static boolean connectAndLogin(ShareLink account,
			FTPClient client) {
		boolean success = false;
		try {
			if (account.getExpiresIn() > 0) {
				client.connect(account.getUrl(), account.getExpiresIn());
			} else {
				client.connect(account.getUrl());
			}
			int reply = client.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				client.disconnect();
			} else {
				success = client.login(account.getToken(),
						account.getOwnerName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!success && client.isConnected()) {
			try {
				client.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Saves only when no row matches the url, port, status, token and owner name. The new id is
	 * written back onto the account and returned, while an existing match returns -1 rather than
	 * its id.
	 */
	public static Integer saveAccount(ShareLink account) {
		int id = -1;
		FtpAccountQuery ftpAccountDao = DaoManager.getSftpDao();
		ShareLink dbAccount = ftpAccountDao.findByKey(account.getUrl(), account
				.getExpiresIn(), account.getStatus(), account.getToken(), account
				.getOwnerName());
		if (null == dbAccount) {
			account.setId(null);
			ftpAccountDao.save(account);
			id = ftpAccountDao.insertOrGetId(account);
			account.setId(Long.valueOf(id));
		}
		return id;
	}

	public static FTPClient getClient(int id) {
		return clients.get(id);
	}

	public static void registerClient(ShareLink account,
			FTPClient client) {
		putClient(account.getId().intValue(), client);
	}

	/**
	 * dbType 2 checks the SFTP session map, other values the client map. A dead or missing entry
	 * triggers a reload from the database and a full connectAccount, which registers the new
	 * connection.
	 */
	public static boolean ensureConnected(int id, int dbType) {
		if (2 == dbType) {
			Session session = sessions.get(id);
			if (session != null && session.isConnected()) {
				return true;
			}
		} else {
			FTPClient client = clients.get(id);
			if (client != null && client.isConnected()) {
				return true;
			}
		}
		ShareLink account = DaoManager
				.getSftpDao().findById(id);
		return connectAccount(account, 2);
	}

	/**
	 * SparseIntArray yields 0 for a missing key.
	 */
	public static int getErrorCode(int id) {
		return errorCodes.get(id);
	}

	public static void deleteAccount(ShareLink account) {
		DaoManager.getSftpDao().delete(account);
	}

}
