package obbetra.filexpert.common.event;

import android.os.Bundle;

/**
 * A list-scroll event for one list: the key is the receiving list's id (its fragment, loader or
 * session key), the action the kind of scroll (0: go to the bundle's scrollPosition and
 * scrollOffset), and the bundle its values.
 */
public class ScrollEvent extends CodeBundleEvent {

	private final int key;

	public ScrollEvent(int key, int action, Bundle extras) {
		super(action, extras);
		this.key = key;
	}

	public int getKey() {
		return key;
	}

	public int getFragmentId() {
		return key;
	}

	public int getLoaderId() {
		return key;
	}

	public int getAction() {
		return code;
	}

	public int getType() {
		return code;
	}

	public Bundle getData() {
		return extras;
	}

	public Bundle getBundle() {
		return extras;
	}
}
