package obbetra.filexpert.notificationbar;

import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.compressor.BaseCompressor;

/**
 * The compressors that run under a notification, by notification id, so a screen started from the
 * notification (the overwrite question) reaches the one that asked.
 */
public class NotificationTaskRegistry {
	public static final Map<Integer, BaseCompressor> tasks = new HashMap<Integer, BaseCompressor>();
}
