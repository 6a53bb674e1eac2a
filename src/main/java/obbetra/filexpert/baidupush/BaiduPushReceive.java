/*
 * Declares a broadcast receiver that ignores every broadcast it receives, and holds three public
 * static, mutable collections of push items that any code in the process can read or change.
 */
package obbetra.filexpert.baidupush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.dataprovider.push.model.PushItem;
import obbetra.filexpert.util.PushEntry;

/**
 * 百度推送广播接收者.
 */
public class BaiduPushReceive extends BroadcastReceiver {

	public static List<PushItem> pushItems = new ArrayList<PushItem>();

	public static List<Map<String, PushEntry>> pushItemMaps = new ArrayList<Map<String, PushEntry>>();

	/**
	 * A HashMap, so storing a second entry under an existing key replaces the earlier one.
	 */
	public static Map<String, PushEntry> pushItemsByKey = new HashMap<String, PushEntry>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// 不处理任何广播
	}

}
