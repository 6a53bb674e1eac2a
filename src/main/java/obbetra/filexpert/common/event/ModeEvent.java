/*
 * A separately typed code-plus-Bundle event. getMode and getData only return the inherited code
 * and extras.
 */
package obbetra.filexpert.common.event;

import android.os.Bundle;

public class ModeEvent extends CodeBundleEvent {
    public ModeEvent(int code, Bundle extras) {
        super(code, extras);
    }

    public int getMode() {
        return code;
    }

    public Bundle getData() {
        return extras;
    }
}
