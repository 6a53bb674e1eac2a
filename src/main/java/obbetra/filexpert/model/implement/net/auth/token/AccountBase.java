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

	public AccountBase(String appKey, String secret) {
		this.appKey = appKey;
		this.secret = secret;
	}
}
