/*
 * Offers a push-service start method whose body does nothing.
 */
package obbetra.filexpert.baidupush;

import android.content.Context;

public class BaiduPush {
	public static void startBaiduPush(Context context) {
	}
}
