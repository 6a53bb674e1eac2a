package obbetra.filexpert.model.implement.net.ftp;

import com.jcraft.jsch.UserInfo;

/**
 * The sign-in of one SFTP account, as JSch asks for it: the saved password, and yes to its
 * prompts (host keys are not checked).
 */
public class SessionUserInfo implements UserInfo {
	private final String user;
	private final String host;
	private final String password;
	private final int port;

	public SessionUserInfo(String user, String host, String password, Integer port) {
		this.user = user;
		this.host = host;
		this.password = password;
		this.port = (port == null || port <= 0) ? 22 : port;
	}

	public String getUser() {
		return user;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String getPassword() {
		return password;
	}

	@Override
	public String getPassphrase() {
		return null;
	}

	@Override
	public boolean promptPassword(String message) {
		return true;
	}

	@Override
	public boolean promptPassphrase(String message) {
		return false;
	}

	@Override
	public boolean promptYesNo(String message) {
		return true;
	}

	@Override
	public void showMessage(String message) {
	}
}
