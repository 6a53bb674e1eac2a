/*
 * Picks the update server URL from the app's language resource: the exact value "SimpChinese"
 * selects the China server, and anything else selects the foreign one.
 */
package obbetra.filexpert.utils;

import android.content.Context;

import obbetra.filexpert.R;

public class ServerAddress {
    // 更新升级URL地址
    private static final String SERVER_FOREIN = "http://www.update-server.example:8866/update.ashx";

    private static final String SERVER_CHINA = "http://www.update-server-cn.example:8866/update.ashx";

    public static String getServerAddress(Context context) {
        return context.getString(R.string.language).equals("SimpChinese") ? SERVER_CHINA
                : SERVER_FOREIN;
    }

}
