package org.holoeverywhere.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import org.holoeverywhere.app.AlertDialog;

/**
 * Stand-in for HoloEverywhere 1.6's DialogPreference: a {@link Preference} that a click opens as
 * an AlertDialog, which subclasses fill in onPrepareDialogBuilder.
 */
public abstract class DialogPreference extends Preference implements DialogInterface.OnDismissListener {
    private AlertDialog mDialog;

    public DialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    }

    @Override
    protected void onClick() {
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(getTitle());
        onPrepareDialogBuilder(builder);
        builder.setOnDismissListener(this);
        mDialog = builder.create();
        mDialog.show();
    }

    public Dialog getDialog() {
        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mDialog = null;
    }
}
