package com.mobclick.android;

import android.content.Context;

/** Stand-in for the old Umeng analytics agent: sessions are not reported. */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
