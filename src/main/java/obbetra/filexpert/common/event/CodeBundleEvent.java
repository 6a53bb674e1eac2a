/*
 * Pairs an integer code with a Bundle of extras. Both are set once in the constructor and read
 * through getters, and subclasses read the protected fields directly.
 */
package obbetra.filexpert.common.event;

import android.os.Bundle;

public class CodeBundleEvent {
    protected int code;
	protected Bundle extras;
	
	public CodeBundleEvent(int code, Bundle extras) {
		this.code = code;
		this.extras = extras;
	}
	
	public int getCode() {
		return code;
	}
	
	public Bundle getExtras() {
		return extras;
	}
}
