package obbetra.filexpert.model.implement.net.auth.token;

/**
 * The credentials of one net account: the app key and secret it was made with, and the tokens a
 * sign-in hands back.
 */
public class AccountBase {
	public String appKey;
	public String secret;
	public String token;
	public String accessToken;
	public String refreshToken;

	/**
	 * The pair's first value is read as appKey, token or accessToken and its second as secret or
	 * refreshToken, depending on the drive; each name holds it.
	 */
	public AccountBase(String appKey, String secret) {
		this.appKey = appKey;
		this.secret = secret;
		this.token = appKey;
		this.accessToken = appKey;
		this.refreshToken = secret;
	}
}
