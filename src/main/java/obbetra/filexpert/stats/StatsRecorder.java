package obbetra.filexpert.stats;

import java.util.Map;

import obbetra.filexpert.R;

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

	/** A menu item clicked on a page: its own event, else the item's table by page type. */
	public static void recordMenuClick(int menuItemId, int pageType, int eventId) {
		countActionOrCode(menuItemId, pageType, eventId);
	}

	/** A path entry picked from the path popup, counted by page type. */
	public static void countEventByCodeA(int pageType) {
		countPageAction(R.string.pa, pageType);
	}

	/** Details opened, counted by page type. */
	public static void countEventByCodeB(int pageType) {
		countPageAction(R.string.em, pageType);
	}

	/** Select all, counted by page type. */
	public static void countEventByCodeC(int pageType) {
		countPageAction(R.string.gw, pageType);
	}

	/** Delete, counted by page type. */
	public static void countEventByCodeD(int pageType) {
		countTrashIconEvent(pageType);
	}

	/** New item on a network page, counted by page type. */
	public static void countEventByCodeE(int pageType) {
		countPageAction(R.string.y9, pageType);
	}

	/** New item on a local page, counted by page type. */
	public static void countEventByCodeF(int pageType) {
		countActionOrCode(R.id.a0y, pageType, 0);
	}
}
