package obbetra.filexpert.activity.wifisend;

/**
 * Whether the Wi-Fi send screen has already started looking for devices, so that coming back to
 * it does not start another search.
 */
public class WifiSendState {

    private static boolean handled;

    public static boolean isHandled() {
        return handled;
    }

    public static void setHandled(boolean value) {
        handled = value;
    }
}
