/*
 * Declares the callbacks a dialog reports to, a single dismiss operation, and a Builder that only
 * inherits DialogView.Builder so callers can build through this interface's name.
 */
package obbetra.filexpert.view.operation.dialog;

import android.content.Context;

/**
 * Description:dialog interface
 */
public interface OperationDialog {
    public interface OnButtonClickListener {
        /**
         * which is a DialogInterface button constant for button clicks, or the tapped row's
         * position for list items.
         */
        void onClick(OperationDialog dialog, int which);
    }

    public interface OnCancelListener {
        void onCancel(OperationDialog dialog);
    }

    void dismiss();

    /**
     * Builds the DialogView that implements this interface.
     */
    class Builder extends DialogView.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
