package obbetra.filexpert.plugutil;

import obbetra.filexpert.activity.smb.FtpAccountActivity;
import obbetra.filexpert.activity.smb.SmbAccountActivity;
import obbetra.filexpertcore.plugin.PlugUtilBase;
import obbetra.filexpertcore.utils.statistics.EventStatistics;

public class PlugActivityUtil extends PlugUtilBase {

	public static Class<?> getAccountActivity(int protocol) {
		Class<?> clazz = null;
		switch (protocol) {
		case 1:
			clazz = FtpAccountActivity.class;
			EventStatistics.logEvent(22);
			break;
		case 2:
			clazz = SmbAccountActivity.class;
			EventStatistics.logEvent(23);
			break;
		}
		return clazz;
	}

}
