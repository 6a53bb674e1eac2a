package obbetra.filexpert;

/**
 * How a lister enters a directory: a new level (FORWARD), one level up (BACK), or the same one again
 * (REFRESH).
 */
public enum DIR_ENTER_MODE {
	FORWARD, BACK, REFRESH
}
