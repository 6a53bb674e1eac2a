/*
 * Keeps a shared static list of logged-in session ids; doLoginProcess accepts a listed id or
 * checks the passcode and lists the id.
 */
package obbetra.filexpert.webserver;

import java.util.ArrayList;
import java.util.List;

public class LoginUtil {
	private static List<String> validSessionIds = new ArrayList<String>();
	
	public static synchronized boolean isSessionIdAuthAlready(String sessionId) {
		return validSessionIds.contains(sessionId);
	}
	
	/**
	 * A listed id yields false even with a correct passcode; doLoginProcess checks the list first.
	 */
	public static synchronized boolean isLoginSuccessful(String passcode, String userCode, String sessionId) {
		if (passcodeMatches(passcode, userCode)) {
			if (!validSessionIds.contains(sessionId)) {
				validSessionIds.add(sessionId);
				
				return true;
			}
		}
		
		return false;
	}
	
	
	private static boolean passcodeMatches(String passcode, String userCode) {
		int length = passcode.length();
		if (userCode == null) {
			return false;
		}
		int otherLength = userCode.length();
		// Differing lengths, e.g. 2 ^ 4 = 6, leave diff nonzero, so the result is false.
		int diff = length ^ otherLength;
		for (int i = 0; i < otherLength; i++) {
			// Modulo keeps the index in range; an empty passcode compares against char 0.
			char expected = length == 0 ? 0 : passcode.charAt(i % length);
			diff |= expected ^ userCode.charAt(i);
		}
		return diff == 0;
	}
	
	public static synchronized boolean doLoginProcess(String passcode, String userCode, String sessionId) {
		if (isSessionIdAuthAlready(sessionId)) {
			return true;
		} else {
			return isLoginSuccessful(passcode, userCode, sessionId);
		}
	}
	
}
