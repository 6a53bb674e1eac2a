/*
 * Adds overwrite handling to a progress task: when a target file exists, the background work calls
 * ask4Overwrite, which shows a warning dialog through a UiSyncTask. showSafe calls waitFor on that
 * UiSyncTask, and the dialog's dismiss listener later calls goOn on it. The dialog's buttons and
 * check box write the skip and apply-to-all flags into the task, and the caller reads them after
 * ask4Overwrite returns. Cancel also cancels the task. The flags are shared by all files of one
 * task, so a choice holds until the next prompt changes it.
 */
package com.valvolio.unrar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.CompoundButton;

import com.valvolio.java.task.ProgressTask;
import com.valvolio.java.task.UiSyncTask;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.CheckBox;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.R;

public abstract class OverwriteProgressTaskAct extends ProgressTask<Void, Void, Boolean> {

    /**
     * Defaults to true, so a file refused before any prompt is treated as skipped rather than
     * overwritten.
     */
    private boolean mSkip = true;
    /**
     * Once set, callers stop prompting and reuse the last skip value for every later existing
     * file.
     */
    private boolean mApply2All;
    private Activity context;

    public OverwriteProgressTaskAct(Activity lister) {
        // The passed activity must be a HoloEverywhere activity, or this cast throws
        // ClassCastException.
        super((org.holoeverywhere.app.Activity) lister);
        context = lister;
    }

    /**
     * Pairs with the dialog's dismiss listener: showSafe calls waitFor on a UiSyncTask, and the
     * listener calls goOn on that same object.
     */
    public void ask4Overwrite(String filename) {
        OverwriteAlertDialog.showSafe(context, this, filename);
    }

    public void setSkip(boolean skip) {
        mSkip = skip;
    }

    public boolean isSkip() {
        return mSkip;
    }

    public void setApply2All(boolean apply) {
        mApply2All = apply;
    }

    public boolean isApply2All() {
        return mApply2All;
    }

    public static class OverwriteAlertDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener {

        private Activity mActivity;
        OverwriteProgressTaskAct mTask;
        private String mFilename;
        UiSyncTask mUiSyncTask;

        public OverwriteAlertDialog(Activity activity, OverwriteProgressTaskAct task, String filename, UiSyncTask uiSyncTask) {
            super(activity);
            mActivity = activity;
            mTask = task;
            mFilename = filename;
            mUiSyncTask = uiSyncTask;
            initView();
        }

        public void initView() {
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.batch_alert_content, null);
            TextView tv = (TextView) ll.findViewById(R.id.tv_batch_alert_msg);
            tv.setText(mFilename + " " + mActivity.getString(R.string.already_exist));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.dialog_content_text_small_size));
            CheckBox cb = (CheckBox) ll.findViewById(R.id.cb_batch_alert);
            cb.setOnCheckedChangeListener(this);
            cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(R.dimen.dialog_content_text_small_size));
            DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button cancels the dialog, which runs the cancel listener and
                    // stops the task.
                    if (which == AlertDialog.BUTTON_POSITIVE) {
                        mTask.setSkip(true);
                    } else if (which == AlertDialog.BUTTON_NEUTRAL) {
                        mTask.setSkip(false);
                    } else if (which == AlertDialog.BUTTON_NEGATIVE) {
                        dialog.cancel();
                    }
                }
            };
            // Not cancelable by the back key or an outside touch, so only the Cancel button
            // reaches the cancel listener.
            this.setCancelable(false);
            this.setTitle(R.string.warning);
            this.setView(ll);
            this.setButton(AlertDialog.BUTTON_POSITIVE, mActivity.getString(R.string.skip), l);
            this.setButton(AlertDialog.BUTTON_NEUTRAL, mActivity.getString(R.string.overwrite), l);
            this.setButton(AlertDialog.BUTTON_NEGATIVE, mActivity.getString(R.string.cancel), l);
            // Cancel keeps skip true so the pending file is not written, then cancels the task so
            // the extraction loop stops.
            this.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mTask.setSkip(true);
                    mTask.cancel(true);
                }
            });
            // Runs after every button, including Cancel, so the UiSyncTask that showSafe waits on
            // always gets goOn.
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mUiSyncTask.goOn();
                }
            });

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // For example, ticking the box and choosing Overwrite makes every later existing file
            // be overwritten without a prompt.
            mTask.setApply2All(isChecked);
        }

        /**
         * Builds the dialog inside a runnable handed to the synchronizer and then calls waitFor;
         * the flags the user sets are in the task once the dismiss listener has called goOn.
         */
        public static void showSafe(final Activity activity, final OverwriteProgressTaskAct task, final String filename) {
            final UiSyncTask t = new UiSyncTask(activity);
            t.setRunnable(new Runnable() {

                @Override
                public void run() {
                    new OverwriteAlertDialog(activity, task, filename, t).show();
                }
            });
            t.waitFor();
        }
    }
}
