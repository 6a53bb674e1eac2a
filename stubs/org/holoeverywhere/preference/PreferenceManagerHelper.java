package org.holoeverywhere.preference;

import android.content.Context;

/** Stand-in for HoloEverywhere 1.6's PreferenceManagerHelper: the default preferences. */
public final class PreferenceManagerHelper {
    private PreferenceManagerHelper() {
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
