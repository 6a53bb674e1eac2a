package com.d.a;

import android.util.Log;

import com.logkit.core.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the debug logging facade the code calls under its shrunk name (the shape of a
 * pretty-printing logger: a = debug, b = error, c = info or JSON, b(tag) = a one-off tag). Every
 * message goes through {@link Logger}, so logcat and any added printer get it.
 */
public final class e_2 {
    private static final String TAG = "PRETTYLOGGER";

    private e_2() {
    }

    /** A logger that writes under its own tag. */
    public static final class Printer {
        private final String mTag;

        Printer(String tag) {
            mTag = tag;
        }

        public void a(Object message) {
            Logger.getInstance().print(Log.DEBUG, mTag, String.valueOf(message));
        }
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public static void a(Object message) {
        Logger.getInstance().print(Log.DEBUG, TAG, String.valueOf(message));
    }

    public static void a(String message, Object... args) {
        Logger.getInstance().print(Log.DEBUG, TAG, format(message, args));
    }

    public static Printer b(String tag) {
        return new Printer(tag);
    }

    public static void b(String message, Object... args) {
        Logger.getInstance().print(Log.ERROR, TAG, format(message, args));
    }

    public static void c(String message, Object... args) {
        Logger.getInstance().print(Log.INFO, TAG, format(message, args));
    }

    /** Logs a JSON object or array, indented; other text as it is. */
    public static void c(String json) {
        String text = json;
        try {
            String trimmed = json == null ? "" : json.trim();
            if (trimmed.startsWith("{")) {
                text = new JSONObject(trimmed).toString(2);
            } else if (trimmed.startsWith("[")) {
                text = new JSONArray(trimmed).toString(2);
            }
        } catch (JSONException e) {
            text = json;
        }
        Logger.getInstance().print(Log.DEBUG, TAG, String.valueOf(text));
    }
}
