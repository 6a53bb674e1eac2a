/*
 * Holds a process-wide session token and an enabled flag in static fields. The token stays null
 * and the flag false until they are set, and each is set on its own.
 */
package obbetra.filexpert.session;

public class SessionHolder {

    private static String sessionToken;

    private static boolean enabled = false;

    public static String getSessionToken() {
        return sessionToken;
    }

    public static void setSessionToken(String token) {
        sessionToken = token;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
