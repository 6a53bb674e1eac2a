/*
 * Callback for a result code with a Bundle, refresh requests, a start/end range with an operation
 * code, and access to an ArrayMap from its host.
 */
package obbetra.filexpert.view.callback;

import android.os.Bundle;

public interface SelectionCallback {

    void onResult(int resultCode, Bundle inData);

    void refresh();

    void setSelectionRange(int start, int end, int operation);

    android.support.v4.util.ArrayMap getSupportHost();
}
