/*
 * Holds a Dropbox token and secret pair by handing both to AccountBase.
 */
package obbetra.filexpert.model.implement.net.auth.token;

public final class DropboxSecondaryToken extends AccountBase {
	public DropboxSecondaryToken(String token, String secret) {
		super(token, secret);
	}
}
