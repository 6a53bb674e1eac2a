package obbetra.filexpert.stats;

import java.util.Map;

public class StatsRecorder extends StatsCollector {
	@SuppressWarnings("unchecked")
	public static void countPageAction(int pageCode, int eventCode) {
		
		Map labelMap = (Map) IconMapRegistry.getLabelTableMap().get(pageCode);
		if (labelMap != null) {
			Integer code = (Integer) labelMap.get(eventCode);
			if (code != null) {
				StatsCollector.countEvent(code);
			}
		} else {
			Integer integer = (Integer) IconMapRegistry.getStringLabelMap().get(pageCode);
			if (integer != null) {
				StatsCollector.countEvent(integer);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static void countActionOrCode(int pageCode, int viewCode,
			int specialEventCode) {
		if (specialEventCode > 0) {
			StatsCollector.countEvent(specialEventCode);
		} else {
			Map viewMap = (Map) IconMapRegistry.getViewTableMap().get(pageCode);
			if (viewMap != null) {
				Integer code = (Integer) viewMap.get(viewCode);
				if (code != null) {
					StatsCollector.countEvent(code);
				}
			}
		}
	}

	public static void countSmallIconEvent(int eventCode) {
		
		Integer code = (Integer) IconMapRegistry.getSmallIconMap().get(eventCode);
		if (code != null) {
			StatsCollector.countEvent(code);
		}
	}

	public static void countToolbarIconEvent(int eventCode) {
		
		Integer code = (Integer) IconMapRegistry.getToolbarIconMap().get(eventCode);
		if (code != null) {
			StatsCollector.countEvent(code);
		}
	}

	public static void countDialogIconEvent(int eventCode) {
		
		Integer code = (Integer) IconMapRegistry.getDialogIconMap().get(eventCode);
		if (code != null) {
			StatsCollector.countEvent(code);
		}
	}

	public static void countWideIconEvent(int eventCode) {
		Integer code = (Integer) IconMapRegistry.getWideIconMap().get(eventCode);
		if (code != null) {
			StatsCollector.countEvent(code);
		}
	}

	public static void countPositiveEvent(int eventCode) {
		if (eventCode > 0) {
			StatsCollector.countEvent(eventCode);
		}
	}
	
	public static void countShareIconEvent(int eventCode) {
		Integer code = (Integer) IconMapRegistry.getShareIconMap().get(eventCode);
		if (code != null) {
			StatsCollector.countEvent(code);
		}
	}
	
	public static void countTrashIconEvent(int eventCode) {
		Integer code = (Integer) IconMapRegistry.getTrashIconMap().get(eventCode);
		if (code != null) {
			StatsCollector.countEvent(code);
		}
	}
}
