package obbetra.filexpert.activity.safebox;

/** The safe box while the app runs: it is locked again when the main screen closes. */
public class SafeBoxManager {
	private static SafeBoxManager instance;
	private boolean unlocked;

	public static synchronized SafeBoxManager getInstance() {
		if (instance == null) {
			instance = new SafeBoxManager();
		}
		return instance;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	/** Locks the safe box. */
	public void release() {
		unlocked = false;
	}
}
