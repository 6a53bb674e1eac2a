package obbetra.filexpert.socialshare.oauth1;

import android.util.Base64;

/**
 * Base64 text of a signature, one line with no line breaks, as the OAuth 1 signatures need.
 */
public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
