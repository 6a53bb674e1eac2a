package obbetra.filexpert.db.table.impl;

import android.content.Context;

import obbetra.filexpertcore.db.table.DataTableBase;

/** The devices found on the Wi-Fi to send files to. */
public class WifiSendDeviceTable extends DataTableBase {

	public WifiSendDeviceTable(Context context, boolean open) {
		super(context, "wifi_send_device", FILE_COLUMNS);
	}
}
