/*
 * Adds no state; its own type lets subscribers receive operation codes by class.
 */
package obbetra.filexpert.common.event;

import android.os.Bundle;

public class OperationEvent extends CodeBundleEvent {
    public OperationEvent(int code, Bundle extras) {
        super(code, extras);
    }
}
