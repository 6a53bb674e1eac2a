/*
 * Static lookup tables and time helpers for sync: fixed code-to-value maps plus functions that
 * format the current time with a SimpleDateFormat pattern.
 */
package obbetra.filexpert.presenter.sync;

import android.util.SparseArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obbetra.filexpert.util2.DateUtils;

public class SyncUtils {

    /**
     * Index-to-interval table, e.g. index 2 gives 30 * 60 * 1000 = 1,800,000 ms and index 8 gives
     * 86,400,000 ms; the l suffix makes each product a long, so it boxes to Long as
     * SparseArray<Long> requires.
     */
    private static final SparseArray intervals = new SparseArray<Long>() {
        { // sync intervals in milliseconds
            put(0, 5 * 60 * 1000l);
            put(1, 15 * 60 * 1000l);
            put(2, 30 * 60 * 1000l);
            put(3, 60 * 60 * 1000l);
            put(4, 120 * 60 * 1000l);
            put(5, 240 * 60 * 1000l);
            put(6, 360 * 60 * 1000l);
            put(7, 720 * 60 * 1000l);
            put(8, 1440 * 60 * 1000l);
        }
    };

    /**
     * Raw map filled with boxed Integer keys and values, so lookups need Integer keys; a Long key
     * of the same number does not match.
     */
    private static final android.support.v4.util.ArrayMap percentLevels = new android.support.v4.util.ArrayMap() {
        {
            put(0, 75);
            put(1, 50);
            put(2, 25);
            put(3, 10);
            put(4, 0);
        }
    };

    public static final int[] stages = new int[]{1, 3, 5, 7};

    /**
     * Built at each call, so each conflict gets the time it happened. The HH field is the 24-hour
     * hour.
     */
    public static String conflictSuffix() {
        return "(conflict " + formatTime("yyyy-MM-dd-HH-mm-ss") + ")";
    }

    /**
     * Returns the shared table itself, so a change made by one caller is seen by every other
     * caller.
     */
    public static SparseArray getIntervals() {
        return intervals;
    }

    /**
     * Public and not final, keyed by codes 1 to 17 and 19; code 18 has no entry, so get returns
     * null for it.
     */
    public static android.support.v4.util.ArrayMap logMessages = new android.support.v4.util.ArrayMap() {
        {
            put(1, "start sync");
            put(2, "stop sync");
            put(3, "stop service");
            put(4, "start monitor local");
            put(5, "stop monitor local");
            put(6, "keep service live");
            put(7, "upload file");
            put(8, "download file");
            put(9, "delete net file");
            put(10, "delete local file");
            put(11, "rename file");
            put(12, "start period task");
            put(13, "stop period task");
            put(14, "start time timer");
            put(15, "stop time timer ");
            put(16, "add file observer");
            put(17, "show error notify");
            put(19, "backup");
        }
    };

    /**
     * Formats the moment of the call; a fresh SimpleDateFormat per call avoids sharing that class,
     * which is not thread-safe, between callers.
     */
    public static String formatTime(String pattern) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        String time = sdf.format(date);
        return time;
    }

    public static android.support.v4.util.ArrayMap getPercentLevels() {
        return percentLevels;
    }


    public static String currentTimeString() {
        // HH gives the 24-hour hour, as in conflictSuffix.
        return formatTime("yyyy-MM-dd HH:mm:ss");
    }

    public static long currentMillis() {
        return DateUtils.currentTimeMillis();
    }
}
