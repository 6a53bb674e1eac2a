package obbetra.filexpert;

import android.text.TextUtils;

/**
 * Where a tab stands: the provider mode it runs, the folder it shows and the list position. Two
 * states are equal when mode and path are, so a tab's state stack holds each place once.
 */
public class FeRunningState {
	public int runningMode;
	public String path;
	public int position;

	public FeRunningState(int runningMode, String path) {
		this.runningMode = runningMode;
		this.path = path;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FeRunningState)) {
			return false;
		}
		FeRunningState other = (FeRunningState) o;
		return runningMode == other.runningMode && TextUtils.equals(path, other.path);
	}

	@Override
	public int hashCode() {
		return 31 * runningMode + (path == null ? 0 : path.hashCode());
	}
}
