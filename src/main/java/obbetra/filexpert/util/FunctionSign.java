package obbetra.filexpert.util;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;

/**
 * Checks the signature of the licence file the account server sends.
 */
public class FunctionSign {

	/**
	 * True when sign (Base64) is a SHA1withRSA signature of content made with the private half of
	 * the RSA key whose modulus and exponent are given in Base64. Anything malformed is false.
	 */
	public static boolean verifySignature(String modulus, String exponent, String content, String sign) {
		try {
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, Base64.decode(modulus, Base64.DEFAULT)),
					new BigInteger(1, Base64.decode(exponent, Base64.DEFAULT)));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(content.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}
}
