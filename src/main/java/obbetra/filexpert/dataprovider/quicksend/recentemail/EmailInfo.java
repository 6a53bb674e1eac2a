package obbetra.filexpert.dataprovider.quicksend.recentemail;

/**
 * A recent quick-send contact: e-mail address, nickname, the time of the last send and how many
 * sends there were.
 */
public class EmailInfo {
	private String email;
	private String nickName;
	private long lastSendTime;
	private int count;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public long getLastSendTime() {
		return lastSendTime;
	}

	public void setLastSendTime(long lastSendTime) {
		this.lastSendTime = lastSendTime;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
