// Stand-in for ShareSDK (MobTech social sign-in and share SDK): no service is connected.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
